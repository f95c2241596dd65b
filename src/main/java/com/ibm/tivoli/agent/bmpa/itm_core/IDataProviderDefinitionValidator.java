/*
 * Validates a data provider definition, throwing ApplicationException on failure; bound by default
 * to DataProviderDefinitionValidator.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataProviderDefinitionValidator.class)
public interface IDataProviderDefinitionValidator {
	void validate(IDataProviderDefinition dataProviderDefinition) throws ApplicationException;
}
