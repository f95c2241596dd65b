package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

import java.util.Properties;

/** Saves the product code and the configuration variables found in the agent's environment into the application configuration. */
public class ConfigurationSaver implements IConfigurationSaver {

	private final IApplicationConfiguration applicationConfiguration;

	@Inject
	public ConfigurationSaver(IApplicationConfiguration applicationConfiguration) {
		this.applicationConfiguration = applicationConfiguration;
	}

	@Override
	public void saveProductCode(String productCode) {
		this.applicationConfiguration.setProductCode(productCode);
	}

	/**
	 * Reads <product code>[_<subnode>]_<name> from the environment properties and saves it under [<subnode>_]<name>.
	 * A variable that is not set is left out.
	 */
	@Override
	public void saveVariable(String subnodeName, IConfigurationVariable configurationVariable, Properties targetProperties)
			throws ApplicationException {
		String key = configurationVariable.getName();
		if (subnodeName != null && !subnodeName.isEmpty()) {
			key = subnodeName + "_" + key;
		}
		String environmentName = this.applicationConfiguration.getProductCode() + "_" + key;
		String value = targetProperties.getProperty(environmentName);
		if (value == null) {
			ApplicationLogger.debug("The configuration variable [" + environmentName + "] is not set.");
			return;
		}
		this.applicationConfiguration.setVariable(key, value);
	}
}
