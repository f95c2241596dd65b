/*
 * Checks that a data provider definition supplies its four parts: configuration variables,
 * initializer, attribute groups and task handlers. It throws ApplicationException for the first
 * part that is null, and then passes the configuration variables to the injected validator for
 * deeper checks.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

public class DataProviderDefinitionValidator implements IDataProviderDefinitionValidator {

	private IDataProviderConfigurationVariablesValidator dataProviderConfigurationVariablesValidator;

	@Inject
	public DataProviderDefinitionValidator(IDataProviderConfigurationVariablesValidator dataProviderConfigurationVariablesValidator) {
		this.dataProviderConfigurationVariablesValidator = dataProviderConfigurationVariablesValidator;
	}

	@Override
	public void validate(IDataProviderDefinition dataProviderDefinition) throws ApplicationException {
		IDataProviderConfigurationVariables dataProviderConfigurationVariables = dataProviderDefinition.getConfigurationVariables();
		// The variables are fetched once and checked first, so the delegate call at the end never
		// receives null.
		if (dataProviderConfigurationVariables == null) throw new ApplicationException("The given data provider configuration variables object was null.");
		if (dataProviderDefinition.getDataProviderInitializer() == null) throw new ApplicationException("The given data provider initializer object was null.");
		if (dataProviderDefinition.getAttributeGroups() == null) throw new ApplicationException("The given data gatherer list was null.");
		if (dataProviderDefinition.getTaskHandlers() == null) throw new ApplicationException("The given task handler list was null.");
		// Reached only after every null check passes; empty attribute group or task handler lists
		// are accepted here.
		dataProviderConfigurationVariablesValidator.validate(dataProviderConfigurationVariables);
	}

}
