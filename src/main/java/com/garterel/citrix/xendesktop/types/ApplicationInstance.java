/*
 * Immutable holder for one application-instance record: the constructor stores seven values and
 * the getters return them unchanged, with the numeric id offered both as a Long and as text.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class ApplicationInstance extends ODataResource {
    //Raw fields
    private final Long id;
    private final String applicationId;
    private final String sessionKey;
    private final DateTime startDate;
    private final DateTime endDate;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    // Default Constructor
    public ApplicationInstance(Long id, String applicationId, String sessionKey, DateTime startDate, DateTime endDate, DateTime createdDate, DateTime modifiedDate) {
        this.id = id;
        this.applicationId = applicationId;
        this.sessionKey = sessionKey;
        this.startDate = startDate;
        this.endDate = endDate;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    // Getters
    public Long getLongId() {
        return id;
    }
    /**
     * Builds the text by string concatenation, so an id of 42 gives "42" and a null id gives
     * "null" instead of throwing. getLongId returns the same value unconverted.
     */
    public String getId() {
        return ""+id;
    }
    public String getApplicationId() {
        return applicationId;
    }
    public String getSessionKey() {
        return sessionKey;
    }
    public DateTime getStartDate() {
        return startDate;
    }
    public DateTime getEndDate() {
        return endDate;
    }
    public DateTime getCreatedDate() {
        return createdDate;
    }
    public DateTime getModifiedDate() {
        return modifiedDate;
    }

}
