/*
 * Declares the loader, bound to DataProviderDefinitionLoader by default, that produces a data
 * provider definition from environment properties.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

import java.util.Properties;

@ImplementedBy(DataProviderDefinitionLoader.class)
public interface IDataProviderDefinitionLoader {

    IDataProviderDefinition load(Properties environmentProperties)
            throws ApplicationException;
}
