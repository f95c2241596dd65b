package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

/**
 * Standard application implementation.  Executes the steps required to start the data collector.
 */
public class Application implements IApplication {

	private IEnvironmentLogger environmentLogger;
	private IDataProvider dataProvider;
	private IAttributeGroupsHolder attributeGroupsHolder;
	private IDataProviderDefinitionValidator dataProviderDefinitionValidator;
	private IDataProviderDefinitionBuilder dataProviderDefinitionBuilder;
	private IBuildNumberLogger buildNumberLogger;
	private final ITaskHandlerHolder taskHandlerHolder;
	private IOverriddenConfigurationHolder overriddenConfigurationHolder;
	private DiscoveryAttributeGroupsHolder discoveryAttributeGroupsHolder;

	/**
	 * Creates the Application.
	 * 
	 * @param dataProviderDefinitionBuilder 		Builds the data provider definition.
	 * @param dataProviderDefinitionValidator		Validates the incoming data provider definition.
	 * @param environmentLogger						Writes the environment variable values to the log file.
	 * @param dataProvider							Controls data gathering and event reporting to the server.
	 * @param attributeGroupsHolder					A holder of all the product attribute groups.
	 * @param buildNumberLogger						Writes the data provider build number to the log file.
	 * @param taskHandlerHolder						A holder of the task handlers associated with the data provider.
	 * @param overriddenConfigurationHolder			A holder for any overridden configuration variables.
	 * @param discoveryAttributeGroupsHolder		A holder of all the product discovery attribute groups.
	 */
	@Inject
	public Application(
			IDataProviderDefinitionBuilder dataProviderDefinitionBuilder, IDataProviderDefinitionValidator dataProviderDefinitionValidator, 
			IEnvironmentLogger environmentLogger, IDataProvider dataProvider, IAttributeGroupsHolder attributeGroupsHolder,
			IBuildNumberLogger buildNumberLogger, ITaskHandlerHolder taskHandlerHolder, IOverriddenConfigurationHolder overriddenConfigurationHolder,
			DiscoveryAttributeGroupsHolder discoveryAttributeGroupsHolder) {
		
		this.dataProviderDefinitionBuilder = dataProviderDefinitionBuilder;
		this.dataProviderDefinitionValidator = dataProviderDefinitionValidator;
		this.environmentLogger = environmentLogger;
		this.dataProvider = dataProvider;
		this.attributeGroupsHolder = attributeGroupsHolder;
		this.buildNumberLogger = buildNumberLogger;
		this.taskHandlerHolder = taskHandlerHolder;
		this.overriddenConfigurationHolder = overriddenConfigurationHolder;
		this.discoveryAttributeGroupsHolder = discoveryAttributeGroupsHolder;
	}

	@Override
	public void run() throws Throwable {
		IDataProviderDefinition dataProviderDefinition = dataProviderDefinitionBuilder.build();
		dataProviderDefinitionValidator.validate(dataProviderDefinition);

		// set up subcomponents dependent on result of the dataProviderDefinition builder and validator
		attributeGroupsHolder.set(dataProviderDefinition.getAttributeGroups());
		discoveryAttributeGroupsHolder.set(dataProviderDefinition.getDiscoveryAttributeGroups());
		taskHandlerHolder.set(dataProviderDefinition.getTaskHandlers());

		buildNumberLogger.logBuildNumber();
		environmentLogger.dumpEnvironment(dataProviderDefinition.getConfigurationVariables());
		dataProviderDefinition.getDataProviderInitializer().initialize();
		overriddenConfigurationHolder.set(dataProviderDefinition.getOverriddenConfigurationVariables());
		dataProvider.run();
	}
}
