/*
 * Builds per-session detail metrics from one result set, all stamped with a single capture time.
 * The constructor fixes that time in two forms: a Joda DateTime for duration arithmetic and a
 * java.util.Date for the metric timestamp. getSessionAndActiveConnectionMetrics walks every
 * session and joins it by id to its machine, its current connection, its user and its application
 * or desktop, adding a metric for each match it finds. The result maps each session key to its own
 * list of metrics.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;
import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.Connection;
import com.garterel.citrix.xendesktop.types.Desktop;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.citrix.xendesktop.types.User;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A helper that determines session and active connection metrics
 */
public class SessionHelper {

    /**
     * The timestamp we are using for the Metrics
     */
    private final Date timestampForMetric;

    /**
     * The result set we are getting information from
     */
    private final ResultSet resultSet;

    /**
     * A date time for computing the time differences
     */
    private final DateTime timestampForCalculations;

    /**
     * Constructor
     * @param resultSet - The result set to read sessions, connections and users from
     * @param currentTimeMilliseconds - The timestamp
     */
    public SessionHelper(ResultSet resultSet, long currentTimeMilliseconds) {
        // The result set is only read, and only when the metrics are asked for, so what it holds
        // at that call is what gets reported.
        this.resultSet = resultSet;
        // Both time fields come from the same millisecond value, so an open session's duration is
        // measured up to exactly the instant its metrics are stamped with.
        this.timestampForCalculations = new DateTime(currentTimeMilliseconds);
        this.timestampForMetric = new Date(currentTimeMilliseconds);
    }

    /**
     * Gets the session and active connection metrics for every session
     * @return - The metrics of each session, keyed by sessionKey
     */
    public HashMap<String, ArrayList<IMetric>> getSessionAndActiveConnectionMetrics() {

        // A new map is built on each call, and sessions come from a map keyed by session key, so
        // each session gets exactly one entry here.
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        // Metric Names
            // Session Metrics
        String sessionDuration = "session_duration_seconds";
        // machine_name is only emitted when the session's machine id is found among the non-DDC
        // machines.
        String machineName = "machine_name";

            // Connection Metrics
        String clientName = "client_name";
        // The connection metric names below are emitted together, all ten or none, depending on
        // whether the session's current connection is found.
        String clientAddress = "client_address";
        String clientVersion = "client_version";
        String protocol = "protocol";
        String connectedViaHostName = "connected_via_host_name";
        String connectedViaIPAddress = "connected_via_ip_address";
        String launchedViaHostName = "launched_via_host_name";
        String launchedViaIPAddress = "launched_via_ip_address";
        String isReconnect = "is_reconnect";
        String isSecureICA = "is_secure_ica";

            // User Metrics
        String userUPN = "user_upn";

            // Application Metrics
        String applicationName = "application_name";

        // Gather Session & Connection metrics
        for (Map.Entry<String, Session> entry : resultSet.getSessions().entrySet()) {

            // We'll track all metrics in this variable
            ArrayList<IMetric> metrics = new ArrayList<>();

            // Determine the end date to use for session duration calculations
            DateTime endDate = entry.getValue().getEndDate().getMillis() == XenDesktopConstants.DATE_TIME_MIN.getMillis() ?
                    timestampForCalculations : entry.getValue().getEndDate();

            // Determine Session Metrics
                // Session Duration
            Double sessionDurationSeconds = (endDate.getMillis() - entry.getValue().getStartDate().getMillis()) / 1000.0d;
            // Every metric this method builds, from two per session up to fourteen, goes into this
            // one metric group.
            String SESSION_DETAILS_METRIC_GROUP = "mg_session_details";
            // A session always gets a duration metric. For example, start 1,000,000 ms and an end
            // date equal to DATE_TIME_MIN with capture time 1,090,500 ms gives (1,090,500 −
            // 1,000,000) / 1000.0 = 90.5. Dividing by a double keeps the fractional seconds, and
            // the value is sent as text with the FLOAT type.
            metrics.add(new Metric(
                    sessionDuration,
                    ResourceInformationHelper.prettifySnakeCasedString(sessionDuration),
                    ("" + sessionDurationSeconds),
                    false,
                    null,
                    ExUnoDataType.FLOAT,
                    timestampForMetric,
                    Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
            ));

                // Machine Name
            if (resultSet.getNonDdcMachines().containsKey(entry.getValue().getMachineId())) {
                // The lookup is guarded by containsKey just above, so machine is not null here
                // unless the map holds a null value.
                Machine machine = resultSet.getNonDdcMachines().get(entry.getValue().getMachineId());
                    // If the machine id is not found, no machine_name metric is added at all. This
                    // differs from application_name, which falls back to "N/A".
                    metrics.add(new Metric(machineName,
                            ResourceInformationHelper.prettifySnakeCasedString(machineName),
                            machine.getName(),
                            false, null,
                            ExUnoDataType.STRING, timestampForMetric,
                            Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                    ));
            }

            // Add related Connection/ActiveConnection metrics
            if (resultSet.getStringKeyToConnections().containsKey(("" + entry.getValue().getCurrentConnectionId()))) {
                // Connections are keyed by String, so the current connection id is turned into
                // text by concatenation. A null id becomes the text "null" and is looked up under
                // that key.
                Connection connection = resultSet.getStringKeyToConnections().get(("" + entry.getValue().getCurrentConnectionId()));
                // Each value is passed straight from the connection's getter. The two flags are
                // rendered as text by concatenation but keep the BOOLEAN data type.
                metrics.addAll(Arrays.asList(
                        new Metric(clientName,
                        ResourceInformationHelper.prettifySnakeCasedString(clientName),
                        connection.getClientName(),
                        false, null,
                        ExUnoDataType.STRING, timestampForMetric,
                        Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                ),
                        new Metric(clientAddress,
                                ResourceInformationHelper.prettifySnakeCasedString(clientAddress),
                                connection.getClientAddress(),
                                false, null,
                                ExUnoDataType.STRING, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ),
                        new Metric(clientVersion,
                                ResourceInformationHelper.prettifySnakeCasedString(clientVersion),
                                connection.getClientVersion(),
                                false, null,
                                ExUnoDataType.STRING, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ),
                        new Metric(protocol,
                                ResourceInformationHelper.prettifySnakeCasedString(protocol),
                                connection.getProtocol(),
                                false, null,
                                ExUnoDataType.STRING, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ),
                        new Metric(connectedViaHostName,
                                ResourceInformationHelper.prettifySnakeCasedString(connectedViaHostName),
                                connection.getConnectedViaHostName(),
                                false, null,
                                ExUnoDataType.STRING, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ),
                        new Metric(connectedViaIPAddress,
                                ResourceInformationHelper.prettifySnakeCasedString(connectedViaIPAddress),
                                connection.getConnectedViaIPAddress(),
                                false, null,
                                ExUnoDataType.STRING, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ),
                        new Metric(launchedViaHostName,
                                ResourceInformationHelper.prettifySnakeCasedString(launchedViaHostName),
                                connection.getLaunchedViaHostName(),
                                false, null,
                                ExUnoDataType.STRING, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ),
                        new Metric(launchedViaIPAddress,
                                ResourceInformationHelper.prettifySnakeCasedString(launchedViaIPAddress),
                                connection.getLaunchedViaIPAddress(),
                                false, null,
                                ExUnoDataType.STRING, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ),
                        new Metric(isReconnect,
                                ResourceInformationHelper.prettifySnakeCasedString(isReconnect),
                                ("" + connection.isReconnect()),
                                false, null,
                                ExUnoDataType.BOOLEAN, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ),
                        new Metric(isSecureICA,
                                ResourceInformationHelper.prettifySnakeCasedString(isSecureICA),
                                ("" + connection.isSecureIca()),
                                false, null,
                                ExUnoDataType.BOOLEAN, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        ))
                );
            }

            // Add user_upn metric
            if (resultSet.getStringKeyToUsers().containsKey(("" + entry.getValue().getUserId()))) {
                // Users are also keyed by String, so the user id goes through the same
                // concatenation as the connection id.
                User user = resultSet.getStringKeyToUsers().get(("" + entry.getValue().getUserId()));
                // Concatenation turns a null UPN into the text "null" instead of passing null on.
                metrics.addAll(Collections.singletonList(
                        new Metric(userUPN,
                                ResourceInformationHelper.prettifySnakeCasedString(userUPN),
                                ("" + user.getUpn()),
                                false, null,
                                ExUnoDataType.STRING, timestampForMetric,
                                Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                        )));
            }

            // Add application_name metric
            String theApplicationName = "N/A";
            // If the session is an 'Application' session, get the application name
            if(entry.getValue().getSessionTypeEnum().equalsIgnoreCase("Application")){
                // The name comes from the result set's sessionKey-to-application map, keyed by the
                // outer entry's key, and not from the session's own fields.
                if(resultSet.getSessionKeyToApplication().containsKey(entry.getKey())) {
                    Application application = resultSet.getSessionKeyToApplication().get(entry.getKey());
                    // An Application session with no entry in that map keeps the "N/A" default.
                    theApplicationName = application.getName();
                }
            }
            // If the session is a 'Desktop' session, get the desktop name
            else if(entry.getValue().getSessionTypeEnum().equalsIgnoreCase("Desktop")){
                // Desktop sessions take the desktop's name from the sessionKey-to-desktop map, but
                // it is still reported under the application_name metric.
                if(resultSet.getSessionKeyToDesktop().containsKey(entry.getKey())) {
                    Desktop desktop = resultSet.getSessionKeyToDesktop().get(entry.getKey());
                    // As with applications, a Desktop session with no entry in the map keeps
                    // "N/A".
                    theApplicationName = desktop.getName();
                }
            } else{
                // A session type other than these two is only logged. The session still gets an
                // application_name metric with the value "N/A".
                ExUnoLogger.error("Encountered a SessionTypeEnum that was neither an Application or Desktop with value <" + entry.getValue().getSessionTypeEnum() + ">.");
            }

            // This metric is added for every session, whatever its type or lookups, so each
            // session's list ends with application_name.
            metrics.addAll(Collections.singletonList(
                    new Metric(applicationName,
                            ResourceInformationHelper.prettifySnakeCasedString(applicationName),
                            theApplicationName,
                            false, null,
                            ExUnoDataType.STRING, timestampForMetric,
                            Sets.newHashSet(SESSION_DETAILS_METRIC_GROUP)
                    )));

            // The list is stored under the session map's key, which is the same key used above for
            // the application and desktop lookups.
            output.put(entry.getKey(), metrics);
        }

        // A result set with no sessions gives an empty map, not null.
        return output;
    }
}
