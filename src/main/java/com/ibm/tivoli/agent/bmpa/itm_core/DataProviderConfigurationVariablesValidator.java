/*
 * Rejects a definition before use: the product code must be present and not blank, the variable
 * list not null, and each required variable must already have a value in the application
 * configuration.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

/** Checks that the definition names its product code and that each variable it requires is configured. */
public class DataProviderConfigurationVariablesValidator implements IDataProviderConfigurationVariablesValidator {

	private final IApplicationConfiguration applicationConfiguration;

	@Inject
	public DataProviderConfigurationVariablesValidator(IApplicationConfiguration applicationConfiguration) {
		this.applicationConfiguration = applicationConfiguration;
	}

	@Override
	public void validate(IDataProviderConfigurationVariables dataProviderConfigurationVariables) throws ApplicationException {
		String productCode = dataProviderConfigurationVariables.getProductCode();
		// Whitespace-only codes fail too, through trim.
		if (productCode == null || productCode.trim().isEmpty()) throw new ApplicationException("The data provider definition has no product code.");
		if (dataProviderConfigurationVariables.getVariables() == null) throw new ApplicationException("The given configuration variable list was null.");
		for (IConfigurationVariable variable : dataProviderConfigurationVariables.getVariables()) {
			// Optional and conditional variables are never checked here.
			boolean required = !variable.isOptional() && !variable.isConditional();
			if (required && this.applicationConfiguration.getOptional(variable.getName()) == null) {
				// For product code XD and variable HOST the message names [XD_HOST], the
				// environment name the value would have come from.
				throw new ApplicationException("The required configuration variable [" + productCode + "_" + variable.getName() + "] is not set.");
			}
		}
	}
}
