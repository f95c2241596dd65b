package com.garterel.exuno.result;

import java.util.Date;

/**
 * An IResourceEvent is an immutable event for a Resource, which may be a reportable or significant event such as Cpu
 * Utilization above a threshold or the death of a process. Events have a type, typeLabel, title, message, severity
 * rating, and a timestamp.
 */
public interface IResourceEvent {

    /**
     * Severity rating for a FATAL alert or event.
     */
    public static final int FATAL = 100;

    /**
     * Severity rating for a CRITICAL alert or event.
     */
    public static final int CRITICAL = 80;

    /**
     * Severity rating for a SERIOUS alert or event.
     */
    public static final int SERIOUS = 60;

    /**
     * Severity rating for a WARNING alert or event.
     */
    public static final int WARNING = 40;

    /**
     * Severity rating for an INFO alert or event.
     */
    public static final int INFO = 20;

    /**
     * Severity rating for a DEBUG alert or event. May be used for additional information during troubleshooting.
     */
    public static final int DEBUG = 0;

    /**
     * Returns the type, or name, of this IResourceEvent.
     *
     * @return Type, or name, of this IResourceEvent.
     */
    String getType();

    /**
     * Returns the type label of this IResourceEvent.
     *
     * @return Type Label of this IResourceEvent.
     */
    String getTypeLabel();

    /**
     * Returns the title of this IResourceEvent to be used for display purposes.
     *
     * @return Title of this IResourceEvent.
     */
    String getTitle();

    /**
     * Returns the message of this IResourceEvent to be used for display purposes.
     *
     * @return Message of this IResourceEvent.
     */
    String getMessage();

    /**
     * Returns the severity rating of this IResourceEvent specified by ExUno.
     *
     * @return Severity rating of this IResourceEvent specified by ExUno.
     */
    int getSeverity();

    /**
     * Returns the timestamp of this IResourceEvent.
     *
     * @return Timestamp of this IResourceEvent.
     */
    Date getTimestamp();

    /**
     * Returns a String representation of this IResourceEvent.
     *
     * @return String representation of this IResourceEvent.
     * @see Object#toString()
     */
    @Override
    String toString();

    /**
     * Returns a String representation of this IResourceEvent, with the provided indentation level for the display block.
     *
     * @param indent Number of spaces to indent the String representation.
     * @return String representation of this IResourceEvent, with the provided indentation level for the display block.
     * @see #toString()
     */
    String toString(int indent);

    /**
     * Returns a ResourceEvent with all of the same values as this IResourceEvent.
     *
     * @return New ResourceEvent with all of the same values as this IResourceEvent.
     * @see #equals(IResourceEvent)
     */
    ResourceEvent toResourceEvent();

    /**
     * Returns true if this IResourceEvent matches the provided IResourceEvent.
     *
     * @param other IResourceEvent to compare against.
     * @return True if this IResourceEvent matches the provided IResourceEvent.
     */
    boolean equals(IResourceEvent other);

}
