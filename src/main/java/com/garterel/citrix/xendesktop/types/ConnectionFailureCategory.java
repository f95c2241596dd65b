/*
 * Immutable holder pairing a connection-failure code with a category number, plus creation and
 * modification timestamps; all five values are stored and returned unchanged.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class ConnectionFailureCategory extends ODataResource {
    //Raw fields
    private final Long id;
    private final Integer connectionFailureEnumValue;
    private final Integer category;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    //Default Constructor
    public ConnectionFailureCategory(Long id, Integer connectionFailureEnumValue, Integer category, DateTime createdDate, DateTime modifiedDate) {
        this.id = id;
        this.connectionFailureEnumValue = connectionFailureEnumValue;
        this.category = category;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    // Getters
    public Long getId() {
        return id;
    }
    public Integer getConnectionFailureEnumValue() {
        return connectionFailureEnumValue;
    }
    /**
     * Returned as the raw integer with no name lookup; nothing in this class relates it to the 0
     * to 5 type that ConnectionFailureLog.getConnectionFailureType computes.
     */
    public Integer getCategory() {
        return category;
    }
    public DateTime getCreatedDate() {
        return createdDate;
    }
    public DateTime getModifiedDate() {
        return modifiedDate;
    }
}
