/*
 * Loads configuration at startup: the product code is saved first, then the ITM core's own
 * variables and after them the definition's variables are each looked up in the environment
 * properties, fetched once, and stored.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

import java.util.Properties;

/** Reads the ITM core's and the data provider definition's configuration variables from the agent's environment. */
public class ConfigurationBuilder implements IConfigurationBuilder {

	private final IConfigurationSaver configurationSaver;
	private final IITMCoreConfigurationVariables itmCoreConfigurationVariables;
	private final IClientInterface clientInterface;

	@Inject
	public ConfigurationBuilder(IConfigurationSaver configurationSaver,
			IITMCoreConfigurationVariables itmCoreConfigurationVariables, IClientInterface clientInterface) {
		this.configurationSaver = configurationSaver;
		this.itmCoreConfigurationVariables = itmCoreConfigurationVariables;
		this.clientInterface = clientInterface;
	}

	@Override
	public void setupDataProviderConfigurationVariables(IDataProviderConfigurationVariables configurationVariables)
			throws ApplicationException {
		// Must precede the variable loops, since the saver builds each environment name from the
		// stored product code.
		this.configurationSaver.saveProductCode(configurationVariables.getProductCode());
		Properties environment = this.clientInterface.getEnvironment();
		for (IConfigurationVariable variable : this.itmCoreConfigurationVariables.get()) {
			// A null subnode means the plain <product code>_<name> key is used.
			this.configurationSaver.saveVariable(null, variable, environment);
		}
		for (IConfigurationVariable variable : configurationVariables.getVariables()) {
			this.configurationSaver.saveVariable(null, variable, environment);
		}
	}
}
