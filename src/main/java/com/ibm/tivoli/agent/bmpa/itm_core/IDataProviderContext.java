/*
 * Gives access to the data provider's definition factory.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IDataProviderContext {
	IDataProviderDefinitionFactoryEx getDefinitionFactory();
}
