/*
 * Keeps one shared, immutable snapshot of overridden configuration values, which each set replaces
 * as a whole.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;

@Singleton
public class OverriddenConfigurationHolder implements IOverriddenConfigurationHolder {
    private ImmutableMap<IConfigurationVariable, String> map;

    @Inject
    public OverriddenConfigurationHolder() {
        // Starts empty, so readers get a map even before set is called.
        this.map = ImmutableMap.of();
    }

    @Override
    public void set(Map<IConfigurationVariable, String> overriddenConfigurationVariables) {
        // copyOf takes a snapshot, so later changes to the caller's map are not seen; Guava
        // rejects a null map, null keys and null values here.
        this.map = ImmutableMap.copyOf(overriddenConfigurationVariables);
    }

    @Override
    public Map<IConfigurationVariable, String> getOverriddenConfigurationVariables() {
        return map;
    }
}
