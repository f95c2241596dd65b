/*
 * Registers attribute groups, with a separate call for discovery groups; bound to
 * AttributeGroupRegistrar by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(AttributeGroupRegistrar.class)
public interface IAttributeGroupRegistrar {
	void register() throws ApplicationException;
	void registerDiscoveryAttributeGroups() throws ApplicationException;
}
