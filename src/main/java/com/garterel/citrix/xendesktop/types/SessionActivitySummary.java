/*
 * Immutable aggregate row of session activity, holding connected and disconnected session counts
 * plus total logon duration and logon count, tied to a summary date, a desktop group id and a
 * granularity value. Values are stored as passed and returned by plain getters. Unlike Session it
 * extends ODataResource, so it has no String getId or getName and no code-to-text lookups.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class SessionActivitySummary extends ODataResource
{
    private final Long id;
    private final DateTime summaryDate;
    private final String desktopGroupId;
    private final Integer connectedSessionCount;
    private final Integer disconnectedSessionCount;
    private final Double totalLogOnDuration; // Decimal
    private final Integer totalLogOnCount;
    private final Integer granularity;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    /**
     * Arguments are boxed and unchecked, so any of them may be null. Unboxing a null count or
     * duration into a primitive throws NullPointerException, so callers should test before doing
     * arithmetic.
     */
    public SessionActivitySummary(final Long id,
                                  final DateTime summaryDate,
                                  final String desktopGroupId,
                                  final Integer connectedSessionCount,
                                  final Integer disconnectedSessionCount,
                                  final Double totalLogOnDuration,
                                  final Integer totalLogOnCount,
                                  final Integer granularity,
                                  final DateTime createdDate,
                                  final DateTime modifiedDate)
    {
        this.id = id;
        this.summaryDate = summaryDate;
        this.desktopGroupId = desktopGroupId;
        this.connectedSessionCount = connectedSessionCount;
        this.disconnectedSessionCount = disconnectedSessionCount;
        this.totalLogOnDuration = totalLogOnDuration;
        this.totalLogOnCount = totalLogOnCount;
        this.granularity = granularity;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    /**
     * Returns the Long id directly; no String form is produced here.
     */
    public Long getId() { return id; }

    public DateTime getSummaryDate() { return summaryDate; }

    public String getDesktopGroupId() { return desktopGroupId; }

    public Integer getConnectedSessionCount() { return connectedSessionCount; }

    public Integer getDisconnectedSessionCount() { return disconnectedSessionCount; }

    public Double getTotalLogOnDuration() { return totalLogOnDuration; }

    public Integer getTotalLogOnCount() { return totalLogOnCount; }

    public Integer getGranularity() { return granularity; }

    public DateTime getCreatedDate() { return createdDate; }

    public DateTime getModifiedDate() { return modifiedDate; }
}
