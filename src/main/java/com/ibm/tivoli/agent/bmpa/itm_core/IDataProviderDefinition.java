/*
 * Describes a whole data provider: the configuration variables that shape it, its initializer,
 * overridden variable values, attribute and discovery attribute groups and task handlers. A
 * factory can be set on it and read back. The build call hands it the application configuration,
 * the event notifier and the run state. The overridden values it returns have the same map shape
 * that IOverriddenConfigurationHolder stores and OverrideConfigurationUpdater applies.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.List;
import java.util.Map;

public interface IDataProviderDefinition {
    /**
     * Get the definition of the configuration that controls the definition (available attributes,
     * source, etc.)
     * @return List of configuration variables.
     */
    IDataProviderConfigurationVariables getConfigurationVariables()
            throws ApplicationException;

    IDataProviderInitializer getDataProviderInitializer()
            throws ApplicationException;

    Map<IConfigurationVariable, String> getOverriddenConfigurationVariables()
            throws ApplicationException;

    List<IAttributeGroup> getAttributeGroups()
            throws ApplicationException;

    IDataProviderDefinitionFactory getDataProviderDefinitionFactory()
            throws ApplicationException;

    void setDataProviderDefinitionFactory(IDataProviderDefinitionFactory dataProviderDefinitionFactory);

    /**
     * Takes the notifier that attribute group records are fired through, and the run state that is
     * also passed to request handling.
     */
    void build(IApplicationConfiguration applicationConfiguration, IEventNotifier eventNotifier,
               IDataGatheringRunState dataGatheringRunState)
            throws ApplicationException;

    List<ITaskHandler> getTaskHandlers()
            throws ApplicationException;

    List<IDiscoveryAttributeGroup> getDiscoveryAttributeGroups() throws ApplicationException;
}
