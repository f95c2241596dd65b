/*
 * Declares a per-variable property update; OverrideConfigurationUpdater treats a true result as a
 * reason to refresh the configuration.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(ConfigurationUpdater.class)
public interface IConfigurationUpdater {
    boolean updateProperty(IConfigurationVariable configurationVariable, String value);
}
