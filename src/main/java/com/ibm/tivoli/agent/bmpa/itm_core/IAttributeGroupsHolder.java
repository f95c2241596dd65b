/*
 * Holds the attribute group list given to set, which can be read back whole or looked up by name
 * through getDataGatherer.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(AttributeGroupsHolder.class)
public interface IAttributeGroupsHolder {
	void set(List<IAttributeGroup> attributeGroups);
	List<IAttributeGroup> get();
	IAttributeGroup getDataGatherer(String attributeGroupName);
}
