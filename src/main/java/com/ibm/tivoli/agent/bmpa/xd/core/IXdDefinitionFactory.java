/*
 * Declares the factory that XdDefinition delegates its work to. build receives the agent's
 * configuration, event notifier and run state. The getters supply the initializer, the data
 * gatherers, the overridden configuration variables and the discovery attribute groups, and each
 * may throw ApplicationException.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.google.inject.ImplementedBy;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.IConfigurationVariable;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderDefinitionFactory;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderInitializer;
import com.ibm.tivoli.agent.bmpa.itm_core.IDiscoveryAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.IEventNotifier;

import java.util.List;
import java.util.Map;

/**
 * Guice falls back to XdDefinitionFactory when this interface is injected without an explicit
 * binding, and XdModule declares none for it.
 */
@ImplementedBy(XdDefinitionFactory.class)
public interface IXdDefinitionFactory extends IDataProviderDefinitionFactory {

	void build(IApplicationConfiguration applicationConfiguration,
			IEventNotifier eventNotifier, IDataGatheringRunState runState);
	
	IDataProviderInitializer getDataProviderInitializer()
			throws ApplicationException;

	List<IAttributeGroup> getDataGatherers() throws ApplicationException;

	Map<IConfigurationVariable, String> getOverriddenConfigurationVariables()
			throws ApplicationException;

	List<IDiscoveryAttributeGroup> getDiscoveryAttributeGroups()
			throws ApplicationException;

}
