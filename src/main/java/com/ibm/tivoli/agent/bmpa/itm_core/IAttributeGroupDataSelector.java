/*
 * Answers true or false for each record, with or without a subnode, as the argument to
 * IAttributeGroupData.select.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IAttributeGroupDataSelector {

	boolean visit(IAttributeGroupRecord record) throws ApplicationException;

	boolean visit(IAttributeGroupRecord record, String subnode) throws ApplicationException;

}
