/*
 * Maps one record to the record to use in its place; it may throw application or gathering errors.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IAttributeGroupDataMapper {

	IAttributeGroupRecord visit(IAttributeGroupRecord record) throws ApplicationException, DataGatheringException;

}
