/*
 * Singleton that keeps the current attribute group list in an atomic reference, so a list set on
 * one thread is visible to readers on others.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@Singleton
public class AttributeGroupsHolder implements IAttributeGroupsHolder {

	private AtomicReference<List<IAttributeGroup>> attributeGroups;
	
	@Inject
	public AttributeGroupsHolder(AtomicReference<List<IAttributeGroup>> attributeGroups) {
		this.attributeGroups = attributeGroups;
	}
	
	@Override
	public void set(List<IAttributeGroup> attributeGroups) {
		this.attributeGroups.set(attributeGroups);
	}

	@Override
	public List<IAttributeGroup> get() {
		return this.attributeGroups.get();
	}

	@Override
	public IAttributeGroup getDataGatherer(String attributeGroupName) {
		// Returns the first group whose name matches exactly and that implements IDataGatherer;
		// same-named groups of other types are skipped, and null means no match.
		for (IAttributeGroup group : this.attributeGroups.get()) {
			if (group.getName().equals(attributeGroupName)) {
				if (group instanceof IDataGatherer) { 
					return group;
				}
			}
		}
		// didn't find one
		return null;
	}
}
