/*
 * Shares one list of discovery attribute groups per Guice injector; set and get swap and read the
 * reference under the instance lock.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Singleton;

import java.util.List;

/** Holds the current list of discovery attribute groups */
@Singleton
public class DiscoveryAttributeGroupsHolder {

	List<IDiscoveryAttributeGroup> discoveryAttributeGroups;

	public void set(List<IDiscoveryAttributeGroup> discoveryAttributeGroupsList) {
		synchronized(this) {
			discoveryAttributeGroups = discoveryAttributeGroupsList;
		}
	}

	/**
	 * Returns null until set has been called.
	 */
	public List<IDiscoveryAttributeGroup> get() {
		synchronized(this) {
			return discoveryAttributeGroups;
		}
	}

}
