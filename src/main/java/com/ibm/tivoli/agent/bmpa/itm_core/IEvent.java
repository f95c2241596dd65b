/*
 * An event: one attribute group record, its group, and an optional subnode key.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IEvent {
	IAttributeGroupRecord getAttributeGroupRecord();

	IAttributeGroup getAttributeGroup();

	String getSubnodeKey();

	boolean isSubnode();
}
