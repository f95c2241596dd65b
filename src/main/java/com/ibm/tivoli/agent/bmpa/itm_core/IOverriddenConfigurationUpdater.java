/*
 * Applies the held overridden configuration values to the configuration; Guice binds it to
 * OverrideConfigurationUpdater by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(OverrideConfigurationUpdater.class)
public interface IOverriddenConfigurationUpdater {
    void updateVariables();
}
