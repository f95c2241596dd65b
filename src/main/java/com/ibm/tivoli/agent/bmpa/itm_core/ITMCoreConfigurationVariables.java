/*
 * Supplies the core configuration variables as an immutable two-element list, built fresh on each
 * call.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class ITMCoreConfigurationVariables implements IITMCoreConfigurationVariables {
    @Override
    public List<IConfigurationVariable> get() {
        // Only RecordLimit and InstanceName are built and DataCollectionInterval is left out; each
        // builder is given nothing but the type before build.
        IConfigurationVariable RecordLimit = builder(ITMCoreConfiguration.RecordLimit).build();
        IConfigurationVariable InstanceName = builder(ITMCoreConfiguration.InstanceName).build();
        return ImmutableList.of(RecordLimit, InstanceName);
    }

    private ConfigurationVariable.Builder builder(IConfiguration type) {
        return new ConfigurationVariable.Builder(type);
    }
}
