/*
 * Visits one record and returns the record to use in its place.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IAttributeGroupDataVisitor {

	IAttributeGroupRecord visit(IAttributeGroupRecord record) throws ApplicationException, DataGatheringException;
}
