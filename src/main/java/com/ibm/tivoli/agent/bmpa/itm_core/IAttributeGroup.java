/*
 * Named attribute group; the event notifier includes this name when it logs queue failures.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IAttributeGroup {
	public String getName();
}
