/*
 * Produces the data provider definition; DataProviderDefinitionBuilder is Guice's default binding.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataProviderDefinitionBuilder.class)
public interface IDataProviderDefinitionBuilder {
	IDataProviderDefinition build() throws ApplicationException;
}
