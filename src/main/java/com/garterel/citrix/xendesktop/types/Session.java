/*
 * Immutable holder for one session's fields: the constructor stores each value as passed, plain
 * getters return them, and four getters turn stored numeric codes into text through lookup maps in
 * XenDesktopConstants. The session key is both the identifier and the display name for the
 * ODataResourceKind contract, so two sessions with the same key look identical through getId and
 * getName.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class Session  extends ODataResourceKind
{
    /**
     * The only identity field; getId and getName both return it.
     */
    private final String sessionKey;
    private final DateTime startDate;
    private final Integer logOnDuration;
    private final DateTime endDate;
    private final Integer exitCode;
    private final DateTime failureDate;
    private final Integer connectionState;
    private final DateTime connectionStateChangeDate;
    private final Integer lifecycleState;
    private final Long currentConnectionId;
    private final Long userId;
    private final String machineId;
    private final Integer sessionType;
    private final Boolean isAnonymous;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    /**
     * No validation or defaulting happens here, so any field may be null and later reads get
     * exactly what was passed.
     */
    public Session(final String sessionKey,
                   final DateTime startDate,
                   final Integer logOnDuration,
                   final DateTime endDate,
                   final Integer exitCode,
                   final DateTime failureDate,
                   final Integer connectionState,
                   final DateTime connectionStateChangeDate,
                   final Integer lifecycleState,
                   final Long currentConnectionId,
                   final Long userId,
                   final String machineId,
                   final Integer sessionType,
                   final Boolean isAnonymous,
                   final DateTime createdDate,
                   final DateTime modifiedDate)
    {
        this.sessionKey = sessionKey;
        this.startDate = startDate;
        this.logOnDuration = logOnDuration;
        this.endDate = endDate;
        this.exitCode = exitCode;
        this.failureDate = failureDate;
        this.connectionState = connectionState;
        this.connectionStateChangeDate = connectionStateChangeDate;
        this.lifecycleState = lifecycleState;
        this.currentConnectionId = currentConnectionId;
        this.userId = userId;
        this.machineId = machineId;
        this.sessionType = sessionType;
        this.isAnonymous = isAnonymous;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    public String getSessionKey() { return sessionKey; }

    public DateTime getStartDate() { return startDate; }

    public Integer getLogOnDuration() { return logOnDuration; }

    public DateTime getEndDate() { return endDate; }

    /**
     * Maps exitCode through ENUM_SESSION_DISCONNECT_CODE. A code the map has no text for gives the
     * fixed text "Unknown value encountered." instead of null, so callers can print the result
     * directly.
     */
    public String getExitCodeEnum()
    {
        String enumString = XenDesktopConstants.ENUM_SESSION_DISCONNECT_CODE.get(exitCode);
        if (enumString == null)
        {
            return "Unknown value encountered.";
        }
        return enumString;
    }

    /**
     * The raw code stays available next to getExitCodeEnum for numeric comparisons.
     */
    public Integer getExitCode() { return exitCode; }

    public DateTime getFailureDate() { return failureDate; }

    /**
     * Uses the same lookup-and-fallback pattern as getExitCodeEnum, but over ENUM_CONNECTION_STATE
     * with connectionState.
     */
    public String getConnectionStateEnum()
    {
        String enumString = XenDesktopConstants.ENUM_CONNECTION_STATE.get(connectionState);
        if (enumString == null)
        {
            return "Unknown value encountered.";
        }
        return enumString;
    }

    public DateTime getConnectionStateChangeDate() { return connectionStateChangeDate; }

    /**
     * Uses the same lookup-and-fallback pattern over ENUM_LIFECYCLE_STATE. There is no raw getter
     * for lifecycleState, so this is the only way to read it.
     */
    public String getLifecycleStateEnum()
    {
        String enumString = XenDesktopConstants.ENUM_LIFECYCLE_STATE.get(lifecycleState);
        if (enumString == null)
        {
            return "Unknown value encountered.";
        }
        return enumString;
    }

    public Long getCurrentConnectionId() { return currentConnectionId; }

    public Long getUserId() { return userId; }

    public String getMachineId() { return machineId; }

    /**
     * Uses the same lookup-and-fallback pattern over ENUM_SESSION_TYPE. Like lifecycleState,
     * sessionType has no raw getter.
     */
    public String getSessionTypeEnum()
    {
        String enumString = XenDesktopConstants.ENUM_SESSION_TYPE.get(sessionType);
        if (enumString == null)
        {
            return "Unknown value encountered.";
        }
        return enumString;
    }

    public Boolean getIsAnonymous() { return isAnonymous; }

    public DateTime getCreatedDate() { return createdDate; }

    public DateTime getModifiedDate() { return modifiedDate; }

    /**
     * Goes through getSessionKey rather than the field, so a subclass overriding that getter
     * changes the id as well.
     */
    @Override
    public String getId() { return this.getSessionKey(); }

    /**
     * The name is the key too; this type has no human-readable name.
     */
    @Override
    public String getName() { return this.getSessionKey(); }
}
