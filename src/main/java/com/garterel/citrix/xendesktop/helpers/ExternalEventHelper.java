package com.garterel.citrix.xendesktop.helpers;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.IResourceEvent;
import com.garterel.exuno.result.ResourceEvent;

import java.util.Date;
import java.util.regex.Pattern;

public class ExternalEventHelper {
    private static final String KEY_SEPARATOR = "|";

    /**
     * Parses the failure log type, the failure type, and the failure reason to create a legible description of what
     * occurred.  This information is then mapped to an IResourceEvent with the appropriate description.  Null is returned
     * if invalid information is passed to this method.
     *
     * @param logType the name of the failure type the event is being created from.
     * @param failureType the number representing the type of failure that occurred.
     * @param failureReason the number representing the reason the failure occurred.
     * @param resourceName Name of the resource the event is for.
     * @param failureDate the date the failure event occurred.
     *
     * @return IResourceEvent, null if invalid input is given.
     */
    public static IResourceEvent getEventForLog(String logType, Integer failureType, Integer failureReason, String resourceName, DateTime failureDate) {
        if (logType == null || logType.isEmpty() || failureType == null || failureReason == null || resourceName == null || failureDate == null || failureDate == XenDesktopConstants.DATE_TIME_MIN) {
            return null;
        }

        // Check log type and numeric codes.  If any are not valid then null is returned.
        if (!(logType.equalsIgnoreCase("Connection")) && !(logType.equalsIgnoreCase("Machine"))){
            return null;
        }
        if (logType.equalsIgnoreCase("Connection") && !XenDesktopConstants.ENUM_CONNECTION_FAILURE_TYPE.containsKey(failureType)) {
            return null;
        }

        if (logType.equalsIgnoreCase("Connection") && !XenDesktopConstants.ENUM_SESSION_FAILURE_CODE.containsKey(failureReason)) {
            return null;
        }

        if (logType.equalsIgnoreCase("Machine") && !XenDesktopConstants.ENUM_MACHINE_FAULT_STATE_CODE.containsKey(failureType)) {
            return null;
        }
        if (logType.equalsIgnoreCase("Machine") && !XenDesktopConstants.ENUM_DEREGISTRATION_REASON_CODE.containsKey(failureReason)) {
            return null;
        }

        String failureTypeEnum;
        String failureReasonEnum;
        if (logType.equalsIgnoreCase("Connection")){
            failureTypeEnum = XenDesktopConstants.ENUM_CONNECTION_FAILURE_TYPE.get(failureType);
            failureReasonEnum = XenDesktopConstants.ENUM_SESSION_FAILURE_CODE.get(failureReason);
        }
        else{
            assert logType.equalsIgnoreCase("Machine");

            failureTypeEnum = XenDesktopConstants.ENUM_MACHINE_FAULT_STATE_CODE.get(failureType);
            failureReasonEnum = XenDesktopConstants.ENUM_DEREGISTRATION_REASON_CODE.get(failureReason);
        }

        String key = getKey(logType, failureTypeEnum, failureReasonEnum);
        String logPrefix = key + " - ";
        String logSuffix = "  Not returning an event to vROps.";
        String message = logType + " failure: " + ResourceInformationHelper.prettifyCamelCasedString(failureTypeEnum) + " - " + ResourceInformationHelper.prettifyCamelCasedString(failureReasonEnum);
        ExUnoLogger.warn(message);
        if (!XenDesktopConstants.EVENT_KEY_TO_CRITICALITY.containsKey(key)){
            ExUnoLogger.warn(logPrefix + "An unexpected log type and failure reason was encountered." + logSuffix);
            return null;
        }
        Integer criticality = XenDesktopConstants.EVENT_KEY_TO_CRITICALITY.get(key);

        ExUnoLogger.info("A " + logType + "FailureLog entry was encountered for <" + resourceName + "> at <" + failureDate +">.  Key: <" + key + ">, criticality: <" + criticality + ">.");
        return new ResourceEvent(key, key, message, message, criticality, new Date(failureDate.getMillis()));
    }

    /**
     * Create a key identifying a failure event.  The key is used in the following locations:
     *
     * <ol>
     *     <li>The {@link XenDesktopConstants#EVENT_KEY_TO_CRITICALITY} map will generate a criticality for the event.</li>
     *     <li>{@link ResourceEvent#ResourceEvent(String, String, String, String, Integer, Date)} for the event identifier.</li>
     * </ol>
     *
     * <p>
     *     <u>Example:</u> <code>String key = getKey("Connection", "ConfigurationError", "BrokerUnavailable")</code><br />
     *     results in the following value:<br />
     *     <code><b>key</b></code> = <code>ConnectionFailureLog|ConfigurationError|BrokerUnavailable</code><br />
     * </p>
     *
     * @param logType the log type the key is built from.
     * @param failureCodeEnum the enum associated to the failureType.
     * @param failureReasonEnum the enum associated to the failureReason.
     *
     * @return unique key for the failure event.
     */
    private static String getKey(String logType, String failureCodeEnum, String failureReasonEnum){
        return logType + "FailureLog" + KEY_SEPARATOR + failureCodeEnum + KEY_SEPARATOR + failureReasonEnum;
    }

    public static String getFailureCodeFromKey(String key) {
        if (key.contains(KEY_SEPARATOR)) {
            return key.split(Pattern.quote(KEY_SEPARATOR))[1];
        }
        ExUnoLogger.warn("The key provided, <" + key + ">, does not contain the separator used by the getKey() method, " + KEY_SEPARATOR + ">.  Please verify that the provided string was output from said method.");
        return key;
    }

    public static String getFailureReasonFromKey(String key) {
        if (key.contains(KEY_SEPARATOR)) {
            return key.split(Pattern.quote(KEY_SEPARATOR))[2];
        }
        ExUnoLogger.warn("The key provided, <" + key + ">, does not contain the separator used by the getKey() method, " + KEY_SEPARATOR + ">.  Please verify that the provided string was output from said method.");
        return key;
    }


}
