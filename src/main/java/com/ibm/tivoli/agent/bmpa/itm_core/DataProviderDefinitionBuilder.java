/*
 * Produces a ready data provider definition in three steps. The finder locates it, then it is
 * built with the application configuration, event notifier and run state. Its configuration
 * variables are then handed to the configuration builder. Because the variables are read only
 * after build, anything build sets up is included. Any ApplicationException from these steps
 * propagates to the caller.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

public class DataProviderDefinitionBuilder
    implements IDataProviderDefinitionBuilder
{
    private final IDataProviderDefinitionFinder dataProviderDefinitionFinder;
    private final IConfigurationBuilder configurationBuilder;
		private final IApplicationConfiguration applicationConfiguration;
		private final IEventNotifier eventNotifier;
    private final IDataGatheringRunState runState;

    @Inject
    public DataProviderDefinitionBuilder( IDataProviderDefinitionFinder dataProviderDefinitionFinder,
				IConfigurationBuilder configurationBuilder,
				IApplicationConfiguration applicationConfiguration,
				IEventNotifier eventNotifier,
				IDataGatheringRunState runState )
    {
	    this.dataProviderDefinitionFinder = dataProviderDefinitionFinder;
	    this.configurationBuilder = configurationBuilder;
	    this.applicationConfiguration = applicationConfiguration;
	    this.eventNotifier = eventNotifier;
	    this.runState = runState;
    }

    @Override
    public IDataProviderDefinition build()
	    throws ApplicationException
    {
        IDataProviderDefinition dataProviderDefinition = this.dataProviderDefinitionFinder.find();

	    setupDataProviderDefinitionFactory(dataProviderDefinition);

        dataProviderDefinition.build(this.applicationConfiguration, this.eventNotifier, this.runState);

        this.configurationBuilder.setupDataProviderConfigurationVariables( dataProviderDefinition.getConfigurationVariables() );

        return dataProviderDefinition;
    }

	private void setupDataProviderDefinitionFactory(IDataProviderDefinition dataProviderDefinition)
		throws ApplicationException {
		// Passes the factory returned by the definition's own getter back into its setter, before
		// build runs.
		dataProviderDefinition.setDataProviderDefinitionFactory(
			dataProviderDefinition.getDataProviderDefinitionFactory());
	}
}
