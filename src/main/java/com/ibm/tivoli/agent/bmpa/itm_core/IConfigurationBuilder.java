/*
 * Declares the one step that sets up a data provider's configuration variables; Guice binds it to
 * ConfigurationBuilder by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(ConfigurationBuilder.class)
public interface IConfigurationBuilder {
    void setupDataProviderConfigurationVariables(IDataProviderConfigurationVariables configurationVariables)
            throws ApplicationException;
}
