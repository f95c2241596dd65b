package com.garterel.exuno.result;

import com.garterel.exuno.logging.ExUnoLogger;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents an ExUno ResourceEvent associated with a Resource.
 *
 * @see IResourceEvent
 */
public class ResourceEvent implements IResourceEvent, Serializable {

    protected String type;
    protected String typeLabel;
    protected String title;
    protected String message;
    protected int severity;
    protected Date timestamp;

    /**
     * Creates an ExUno ResourceEvent.
     * @param type System type of the Event
     * @param typeLabel Label for Event Type
     * @param title Title of the Event
     * @param message Descriptive message of the Event
     * @param severity Severity Level (0 minor to 100 severe)
     * @param timestamp Timestamp for the Event
     */
    public ResourceEvent(String type, String typeLabel, String title, String message, int severity, Date timestamp) {

        ExUnoLogger.trace("Initializing ResourceEvent");

        if (   type == null
            || typeLabel == null
            || title == null
            || message == null) {

            throw new IllegalArgumentException("Constructor must include a type, typeLabel, title, and message.");
        }

        // Both bounds are inclusive, so DEBUG and FATAL themselves are accepted. Anything outside
        // them is rejected before any field is set.
        if (severity < DEBUG || severity > FATAL) {
            throw new IllegalArgumentException("Severity must be between 0 (DEBUG) to 100 (FATAL), inclusive.");
        }

        this.type = type;
        this.typeLabel = typeLabel;
        this.title = title;
        this.message = message;
        this.severity = severity;
        // The timestamp is optional and stays null if not given. Otherwise a copy is stored, since
        // Date is mutable, so a caller changing its Date afterwards does not change this event.
        if (timestamp != null) {
            this.timestamp = new Date(timestamp.getTime());
        }

        // Every field is assigned above, so toString sees a fully built event. A null timestamp
        // prints as "null".
        ExUnoLogger.trace("Initialized Event: " + toString());
    }

    /**
     * Returns the type of Event in system terms.
     * @return System type of this Event
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the label for this Event type.
     * @return Type Label for this Event type
     */
    public String getTypeLabel() {
        return typeLabel;
    }

    /**
     * Returns the Title for this Event.
     * @return Title for this Event
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the detailed message of the Event.
     * @return Descriptive message of this Event
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the severity level of this Event.
     * @return Severity level (0 minor to 100 severe)
     */
    public int getSeverity() {
        return severity;
    }

    /**
     * Returns the timestamp for this Event.
     * @return Date of this Event, or null if none was given
     */
    public Date getTimestamp() {
        if (timestamp == null) {
            return null;
        }
        // This returns a fresh copy for the same reason. Changing the returned Date never changes
        // the stored timestamp.
        return new Date(timestamp.getTime());
    }

    /**
     * Outputs a text-formatted representation of this Event.
     * @return String representation of this Event
     */
    public String toString() {
        return toString(0);
    }

    /**
     * Outputs a text-formatted representation of this Event with indentation.
     * @param indent Level of indentation (i.e. 2)
     * @return String representation of this Event
     */
    public String toString(int indent) {
        ExUnoLogger.trace("Stringifying ResourceEvent");

        String padding = "";
        for (int j=0; j<indent; j++) {
            padding += " ";
        }

        String returnString = padding + typeLabel;
        returnString += "\n" + padding + "  Type:      " + type;
        returnString += "\n" + padding + "  Title:     " + title;
        returnString += "\n" + padding + "  Message:   " + message;
        returnString += "\n" + padding + "  Severity:  " + severity;
        // This is Date's default text, or "null" when no timestamp was given.
        returnString += "\n" + padding + "  Timestamp: " + timestamp;

        return returnString;
    }

    /**
     * Converts an IResourceEvent to a ResourceEvent, the simplest implementation of IResourceEvent.
     * <br><br>
     * Useful if you have a custom implementation of IResourceEvent that you wish to convert to a native one.
     *
     * @return ResourceEvent copy of this instance
     */
    public ResourceEvent toResourceEvent() {
        ExUnoLogger.trace("Converting to ResourceEvent");
        // The constructor validates again and copies the timestamp, so the new event shares no
        // Date with this one.
        return new ResourceEvent(type, typeLabel, title, message, severity, timestamp);
    }

    /**
     * Compares this IResourceEvent with another. Only Event type, type label, title, message, and severity are compared.
     * @param event Other IResourceEvent to be compared
     * @return True if both IResourceEvents are the same, false otherwise
     */
    public boolean equals(IResourceEvent event) {

        // Fields are checked in this order, and only the first difference is traced. If the other
        // event returns null for a string field, the comparison gives false rather than throwing.
        // The timestamp is never compared, so events at different times can be equal.
        if (!type.equals(event.getType())) {
            ExUnoLogger.trace("Other Event has different type: " + event.getType());
            return false;
        }

        if (!typeLabel.equals(event.getTypeLabel())) {
            ExUnoLogger.trace("Other Event has different type label: " + event.getTypeLabel());
            return false;
        }

        if (!title.equals(event.getTitle())) {
            ExUnoLogger.trace("Other Event has different title: " + event.getTitle());
            return false;
        }

        if (!message.equals(event.getMessage())) {
            ExUnoLogger.trace("Other Event has different message: " + event.getMessage());
            return false;
        }

        if (severity != event.getSeverity()) {
            ExUnoLogger.trace("Other Event has different severity: " + event.getSeverity());
            return false;
        }

        ExUnoLogger.trace("Events are the same!");
        return true;
    }
}
