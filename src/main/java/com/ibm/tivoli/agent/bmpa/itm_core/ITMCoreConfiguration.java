/*
 * Names the core configuration entries; value() returns each entry's upper-case key, so
 * RecordLimit maps to RECORD_LIMIT and InstanceName maps to INSTANCE_NAME.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public enum ITMCoreConfiguration implements IConfiguration {
    DataCollectionInterval("DATA_COLLECTION_INTERVAL"),
    RecordLimit("RECORD_LIMIT"),
    InstanceName("INSTANCE_NAME");

    private final String value;

    ITMCoreConfiguration(String value) {
        this.value = value;
    }

    @Override
    public String value() {
        return this.value;
    }
}
