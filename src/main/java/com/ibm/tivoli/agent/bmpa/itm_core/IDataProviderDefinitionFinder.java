/*
 * Locates the data provider definition; Guice binds DataProviderDefinitionFinder by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataProviderDefinitionFinder.class)
public interface IDataProviderDefinitionFinder {
	IDataProviderDefinition find() throws ApplicationException;
}
