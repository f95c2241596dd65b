/*
 * Registers the data provider's attribute groups, and the subnode configuration properties of its
 * discovery attribute groups, through the injected client interface. register walks every group in
 * the attribute groups holder, registering each under its name, then signals that registration is
 * complete. registerDiscoveryAttributeGroups adds one subnode property per node of each discovery
 * group. Both methods read whatever the holders contain when called. Any CpciException is wrapped
 * in an ApplicationException, which ends the loop at the first failure.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;

import java.util.List;
import java.util.logging.Level;

public class AttributeGroupRegistrar implements IAttributeGroupRegistrar {

	private IClientInterface clientInterface;
	private IAttributeGroupsHolder attributeGroupsHolder;
	private DiscoveryAttributeGroupsHolder discoveryAttributeGroupsHolder;
	
	@Inject
	public AttributeGroupRegistrar(IClientInterface clientInterface, IAttributeGroupsHolder attributeGroupsHolder,
			DiscoveryAttributeGroupsHolder discoveryAttributeGroupsHolder) {
		this.discoveryAttributeGroupsHolder = discoveryAttributeGroupsHolder;
		this.clientInterface = clientInterface;
		this.attributeGroupsHolder = attributeGroupsHolder;
	}

	@Override
	public void register() throws ApplicationException {
		// register all of the attribute groups with the server
		for (IAttributeGroup attributeGroup : this.attributeGroupsHolder.get()) {
			String groupName = attributeGroup.getName();
			try {
				this.clientInterface.registerAttributeGroup(groupName, attributeGroup);
				ApplicationLogger.debug("Registered the attribute group [" + groupName + "].");
			} catch (CpciException e) {
				throw new ApplicationException("Caught a CpciException while trying to register the group [" + groupName + "].", e);
			}
		}
		
		// tell the client interface that registration is complete
		try {
			// Reached only after every group registered without error. A failure here is logged at
			// SEVERE before being rethrown, while a failure on a single group is only wrapped.
			this.clientInterface.registrationComplete();
		} catch (CpciException e) {
			ApplicationLogger.exception(e.getMessage(), Level.SEVERE, e);
			throw new ApplicationException("Caught a CpciException while trying to complete registration.", e);
		}
	}

	@Override
	public void registerDiscoveryAttributeGroups() throws ApplicationException {
		
		// add a subnode config property for every node of each discovery attribute group
		List<IDiscoveryAttributeGroup> discoveryAttributeGroups = this.discoveryAttributeGroupsHolder.get();
		for (IDiscoveryAttributeGroup discoveryAttributeGroup : discoveryAttributeGroups ) {
			for(String node : discoveryAttributeGroup.getNodes()) {
				try {
					// The node name is passed as both the second and fourth arguments, with an
					// empty string first and the group's type third.
					this.clientInterface.addSubnodeConfigProperty("", node, discoveryAttributeGroup.getType(), node);
					ApplicationLogger.debug("adding subnode config property: " + node + " - " + discoveryAttributeGroup.getType());
				} catch (CpciException e) {
					throw new ApplicationException("Caught a CpciException while trying to add subnode config properties for the " +
							"discovery attribute group [" + discoveryAttributeGroup.getName() + "].", e);
				}
			}
		}
	}

}
