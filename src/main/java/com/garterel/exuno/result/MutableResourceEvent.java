/*
 * Extends ResourceEvent with setters for severity and timestamp; constructors either default to
 * INFO severity and the current time, or copy the fields of any IResourceEvent.
 */
package com.garterel.exuno.result;

import java.util.Date;

public final class MutableResourceEvent extends ResourceEvent {

    public MutableResourceEvent(String type, String typeLabel, String title, String message) {
        this(type, typeLabel, title, message, IResourceEvent.INFO, new Date());
    }

    public MutableResourceEvent(String type, String typeLabel, String title, String message, int severity, Date timestamp) {
        super(type, typeLabel, title, message, severity, timestamp);
    }

    public MutableResourceEvent(IResourceEvent resourceEvent) {
        this(resourceEvent.getType(), resourceEvent.getTypeLabel(), resourceEvent.getTitle(), resourceEvent.getMessage(),
                resourceEvent.getSeverity(), resourceEvent.getTimestamp());
    }

    public void setSeverity(int severity) {
        // Values outside DEBUG (0) to FATAL (100) are ignored, so setSeverity(120) leaves the
        // current severity unchanged.
        if (severity >= DEBUG && severity <= FATAL) {
            this.severity = severity;
        }
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

}
