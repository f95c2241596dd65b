/*
 * Stores the map of overridden configuration variable values, which OverrideConfigurationUpdater
 * reads so that it can push each value into the configuration.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

import java.util.Map;

@ImplementedBy(OverriddenConfigurationHolder.class)
public interface IOverriddenConfigurationHolder {
    void set(Map<IConfigurationVariable, String> overriddenConfigurationVariables);

    Map<IConfigurationVariable, String> getOverriddenConfigurationVariables();
}
