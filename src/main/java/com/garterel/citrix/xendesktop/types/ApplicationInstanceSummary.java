/*
 * Immutable holder for one per-application summary row of eleven values: counts, a usage total, a
 * summary date and a granularity code. The constructor stores them and the getters return them
 * with no lookup or arithmetic. Unlike ApplicationInstance, getId here returns the Long itself
 * rather than text.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class ApplicationInstanceSummary extends ODataResource {
    //Raw fields
    private final Long id;
    private final DateTime summaryDate;
    private final String applicationId;
    private final String desktopGroupId;
    private final Integer peakConcurrentInstanceCount;
    /**
     * Kept as a Double while the counts are Integer; no unit conversion is applied anywhere in
     * this class.
     */
    private final Double totalUsageDuration;
    private final Integer totalLaunchesCount;
    private final Integer startingInstanceCount;
    /**
     * Stored and returned as a raw integer; it is not translated through any constants table,
     * unlike the coded fields of Application and Catalog.
     */
    private final Integer granularity;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    // Default Constructor
    public ApplicationInstanceSummary(Long id, DateTime summaryDate, String applicationId, String desktopGroupId, Integer peakConcurrentInstanceCount, Double totalUsageDuration, Integer totalLaunchesCount, Integer startingInstanceCount, Integer granularity, DateTime createdDate, DateTime modifiedDate) {
        // Arguments are matched only by position and several share a type, so swapping two Integer
        // or DateTime arguments still compiles but stores each value under the wrong name.
        this.id = id;
        this.summaryDate = summaryDate;
        this.applicationId = applicationId;
        this.desktopGroupId = desktopGroupId;
        this.peakConcurrentInstanceCount = peakConcurrentInstanceCount;
        this.totalUsageDuration = totalUsageDuration;
        this.totalLaunchesCount = totalLaunchesCount;
        this.startingInstanceCount = startingInstanceCount;
        this.granularity = granularity;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    public Long getId() {
        return id;
    }
    public DateTime getSummaryDate() {
        return summaryDate;
    }
    public String getApplicationId() {
        return applicationId;
    }
    public String getDesktopGroupId() {
        return desktopGroupId;
    }
    public Integer getPeakConcurrentInstanceCount() {
        return peakConcurrentInstanceCount;
    }
    public Double getTotalUsageDuration() {
        return totalUsageDuration;
    }
    public Integer getTotalLaunchesCount() {
        return totalLaunchesCount;
    }
    public Integer getStartingInstanceCount() {
        return startingInstanceCount;
    }
    public Integer getGranularity() {
        return granularity;
    }
    public DateTime getCreatedDate() {
        return createdDate;
    }
    public DateTime getModifiedDate() {
        return modifiedDate;
    }
}
