/*
 * Checks a definition's configuration variables, failing with ApplicationException;
 * DataProviderConfigurationVariablesValidator is Guice's default binding.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataProviderConfigurationVariablesValidator.class)
public interface IDataProviderConfigurationVariablesValidator {
	void validate(IDataProviderConfigurationVariables dataProviderConfigurationVariables) throws ApplicationException;
}
