/*
 * Immutable record of one resource fetch: its URI, an elapsed count, when it was submitted and
 * whether data could not be retrieved. The constructor stores the four values and the getters
 * return them.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class CollectionPerformance {
    private final String resourceUri;
    private final long elapsed;
    private final DateTime submissionTime;
    private final boolean unableToRetrieveData;

    public CollectionPerformance(String resourceUri, long elapsed, DateTime submissionTime, boolean unableToRetrieveData) {
        this.resourceUri = resourceUri;
        this.elapsed = elapsed;
        this.submissionTime = submissionTime;
        this.unableToRetrieveData = unableToRetrieveData;
    }

    public long getElapsed() {
        return elapsed;
    }

    public DateTime getSubmissionTime() {
        return submissionTime;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    /**
     * Named after the field, with no get or is prefix.
     */
    public boolean unableToRetrieveData() {
        return unableToRetrieveData;
    }

}
