/*
 * Builds connection-summary metrics from one collected result set: connection counts plus average
 * durations of each connection phase, grouped per machine, catalog, delivery group, hypervisor,
 * application, desktop, user, session and the whole site. The constructor walks sessions and
 * application instances once to fill index maps from each grouping key to a sorted set of
 * connection IDs. Each public getter resolves those IDs against the result set's connections,
 * dropping IDs with no connection, then feeds the group through getConnectionCountSummary and
 * getConnectionDurationSummary. getMetricData wraps both summaries into metrics stamped with the
 * constructor's timestamp. The index maps are written only during construction, while connections
 * and sessions are read again on each getter call.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

import com.garterel.citrix.xendesktop.XenDesktopConstants;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.Connection;
import com.garterel.citrix.xendesktop.types.Desktop;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.citrix.xendesktop.types.User;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class ConnectionSummaryHelper
{
    /**
     * Keyed by the Machine object rather than its ID, so the per-machine getter finds entries only
     * when Machine equality matches between getAllMachines and getNonDdcMachines entries. TreeSet
     * keeps connection IDs unique and in ascending order.
     */
    private final HashMap<Machine, TreeSet<Long>> machineToConnections;
    /**
     * Keyed by the hypervisor ID of the machine each session runs on; machines with an empty
     * hypervisor ID add nothing here.
     */
    private final HashMap<String, TreeSet<Long>> hypervisorIdToConnections;
    /**
     * Keyed by the catalog ID of the session's machine; empty catalog IDs are not indexed.
     */
    private final HashMap<String, TreeSet<Long>> catalogIdToConnections;
    /**
     * Keyed by the session machine's desktop group ID; shared by both the delivery-group and the
     * per-desktop getters.
     */
    private final HashMap<String, TreeSet<Long>> desktopGroupIdToConnections;
    /**
     * Keyed by application ID and filled from application instances through their session's
     * current connection, so a session running several instances of one application contributes
     * its connection once.
     */
    private final HashMap<String, TreeSet<Long>> applicationIdToConnections;
    /**
     * Keyed by the session's numeric user ID; sessions whose user ID is Long.MIN_VALUE are left
     * out.
     */
    private final HashMap<Long, TreeSet<Long>> userIdToConnections;

    private final ResultSet resultSet;

    /**
     * Single timestamp attached to every metric this helper produces, whatever getter produced it;
     * it is not used when measuring open phases, which use the wall clock instead.
     */
    private final Date timestamp;

    /**
     * Constructor that takes a result set object filled with metric data along with the current timestamp to be used in the generated metrics
     * @param resultSet Object with an instance of the data collected using the XenDesktop SDK
     * @param currentTimeMilliseconds Timestamp to be used in the metrics generated
     */
    public ConnectionSummaryHelper(final ResultSet resultSet, final long currentTimeMilliseconds)
    {
        this.resultSet = resultSet;
        this.userIdToConnections = new HashMap<>();
        this.machineToConnections = new HashMap<>();
        this.hypervisorIdToConnections = new HashMap<>();
        this.catalogIdToConnections = new HashMap<>();
        this.desktopGroupIdToConnections = new HashMap<>();
        this.applicationIdToConnections = new HashMap<>();
        this.timestamp = new Date(currentTimeMilliseconds);

        // Both index builders read resultSet and write the maps initialised above, so they must
        // run after those assignments and before any getter is called.
        setMachineIdToConnections();
        setApplicationIdToConnections();
    }


    /**
     * Returns one metric list per non-DDC machine keyed by machine ID. A machine with no indexed
     * connections still gets an entry: the empty collection yields three integer metrics with
     * value 0 and no duration metrics.
     */
    public HashMap<String, ArrayList<IMetric>> getConnectionSummaryMetricsByMachine()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<Long, Connection> connections = resultSet.getConnections();

        for (Machine machine : resultSet.getNonDdcMachines().values())
        {
            ArrayList<Connection> connectionCollection = new ArrayList<>();

            if (machineToConnections.containsKey(machine))
            {
                for (Long connectionId : machineToConnections.get(machine))
                {
                    // The index may hold IDs that have no entry in the connections map; skipping
                    // them keeps nulls out of the summaries.
                    if (!connections.containsKey(connectionId))
                    {
                        continue;
                    }

                    connectionCollection.add(connections.get(connectionId));
                }
            }

            output.put(machine.getId(), getMetricData("machine", getConnectionCountSummary(connectionCollection), getConnectionDurationSummary(connectionCollection)));
        }

        return output;
    }

    /**
     * Same shape as the machine getter, keyed by catalog ID; every catalog in the result set gets
     * an entry, zero-valued when no session's machine belongs to it.
     */
    public HashMap<String, ArrayList<IMetric>> getConnectionSummaryMetricsByCatalog()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<Long, Connection> connections = resultSet.getConnections();

        for (Catalog catalog : resultSet.getCatalogs().values())
        {
            ArrayList<Connection> connectionCollection = new ArrayList<>();

            if (catalogIdToConnections.containsKey(catalog.getId()))
            {
                for (Long connectionId : catalogIdToConnections.get(catalog.getId()))
                {
                    if (!connections.containsKey(connectionId))
                    {
                        continue;
                    }

                    connectionCollection.add(connections.get(connectionId));
                }
            }

            output.put(catalog.getId(), getMetricData("catalog", getConnectionCountSummary(connectionCollection), getConnectionDurationSummary(connectionCollection)));
        }

        return output;
    }

    /**
     * Delivery groups are the desktop groups of the result set, looked up through the
     * desktop-group index and tagged with the kind "delivery_group".
     */
    public HashMap<String, ArrayList<IMetric>> getConnectionSummaryMetricsByDeliveryGroup()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<Long, Connection> connections = resultSet.getConnections();

        for (DesktopGroup desktopGroup : resultSet.getDesktopGroups().values())
        {
            ArrayList<Connection> connectionCollection = new ArrayList<>();

            if (desktopGroupIdToConnections.containsKey(desktopGroup.getId()))
            {
                for (Long connectionId : desktopGroupIdToConnections.get(desktopGroup.getId()))
                {
                    if (!connections.containsKey(connectionId))
                    {
                        continue;
                    }

                    connectionCollection.add(connections.get(connectionId));
                }
            }

            output.put(desktopGroup.getId(), getMetricData("delivery_group", getConnectionCountSummary(connectionCollection), getConnectionDurationSummary(connectionCollection)));
        }

        return  output;
    }

    /**
     * Per-hypervisor summary; connections reach a hypervisor only through the hypervisor ID of the
     * machine their session runs on.
     */
    public HashMap<String, ArrayList<IMetric>> getConnectionSummaryMetricsByHypervisor()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<Long, Connection> connections = resultSet.getConnections();

        for (Hypervisor hypervisor : resultSet.getHypervisors().values())
        {
            ArrayList<Connection> connectionCollection = new ArrayList<>();

            if (hypervisorIdToConnections.containsKey(hypervisor.getId()))
            {
                for (Long connectionId : hypervisorIdToConnections.get(hypervisor.getId()))
                {
                    if (!connections.containsKey(connectionId))
                    {
                        continue;
                    }

                    connectionCollection.add(connections.get(connectionId));
                }
            }

            output.put(hypervisor.getId(), getMetricData("hypervisor", getConnectionCountSummary(connectionCollection), getConnectionDurationSummary(connectionCollection)));
        }

        return output;
    }

    /**
     * Per-application summary over the connections of sessions hosting at least one instance of
     * that application; applications with no running instance get zero counts.
     */
    public HashMap<String, ArrayList<IMetric>> getConnectionSummaryMetricsByApplication()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<Long, Connection> connections = resultSet.getConnections();

        for (Application application : resultSet.getApplications().values())
        {
            ArrayList<Connection> connectionCollection = new ArrayList<>();

            if (applicationIdToConnections.containsKey(application.getId()))
            {

                for (Long connectionId : applicationIdToConnections.get(application.getId()))
                {
                    if (!connections.containsKey(connectionId))
                    {
                        continue;
                    }

                    connectionCollection.add(connections.get(connectionId));
                }
            }

            output.put(application.getId(), getMetricData("application", getConnectionCountSummary(connectionCollection), getConnectionDurationSummary(connectionCollection)));
        }

        return  output;
    }

    /**
     * Each desktop takes the connections of its whole desktop group, so two desktops in the same
     * group report the same figures. The result is keyed by desktop identifier ID, not by group
     * ID.
     */
    public HashMap<String, ArrayList<IMetric>> getConnectionSummaryMetricsByDesktopId()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<Long, Connection> connections = resultSet.getConnections();

        for (Desktop desktop: resultSet.getDesktops().values())
        {
            ArrayList<Connection> connectionCollection = new ArrayList<>();

            if (desktopGroupIdToConnections.containsKey(desktop.getDesktopGroupId()))
            {
                for (Long connectionId : desktopGroupIdToConnections.get(desktop.getDesktopGroupId())){
                    if (! connections.containsKey(connectionId)){
                        continue;
                    }

                    // The session is found through the connection's session key; only connections
                    // whose session type equals "Desktop", ignoring case, are counted, so
                    // application sessions in the same group are left out.
                    String sessionType = resultSet.getSessions().get(connections.get(connectionId).getSessionKey()).getSessionTypeEnum();
                    
                    if (! sessionType.equalsIgnoreCase("Desktop")){
                        continue;
                    }

                    connectionCollection.add(connections.get(connectionId));
                }
            }

            output.put(desktop.getDesktopIdentifierId(), getMetricData("desktop", getConnectionCountSummary(connectionCollection), getConnectionDurationSummary(connectionCollection)));
        }

        return output;
    }

    /**
     * Summarises every connection in the result set, including ones no session or machine index
     * refers to, so site totals can exceed the sum over machines.
     */
    public ArrayList<IMetric> getConnectionSummaryMetricsForSite()
    {
        return getMetricData("site", getConnectionCountSummary(resultSet.getConnections().values()), getConnectionDurationSummary(resultSet.getConnections().values()));
    }

    /**
     * Reports only duration metrics for each session's current connection, keyed by session ID;
     * sessions without a resolvable current connection get no entry at all rather than an empty
     * one.
     */
    public HashMap<String, ArrayList<IMetric>> getConnectionSummaryMetricsBySession()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<String, Connection> connections = resultSet.getStringKeyToConnections();

        for (Session session : resultSet.getSessions().values())
        {
            if (session.getCurrentConnectionId() == Long.MIN_VALUE)
            {
                // Do not include sessions with null connection IDs
                continue;
            }

            // The numeric connection ID is turned into its decimal string to match the
            // string-keyed connection map, e.g. 42 becomes "42".
            if (!connections.containsKey(session.getCurrentConnectionId() + ""))
            {
                // Do not include sessions with mismatched connection IDs, or no valid connection to match the connection ID
                continue;
            }

            Collection<Connection> connectionCollection = Collections.singletonList(connections.get(session.getCurrentConnectionId()+""));

            HashMap<String, Double> connectionDurationSummary = new HashMap<>();

            // With a single connection the average equals the value itself, so the prefix is
            // dropped: "AverageLogOnDurationSeconds" becomes "LogOnDurationSeconds". replaceFirst
            // treats its argument as a regex, which is harmless here as the word has no special
            // characters.
            for (HashMap.Entry<String, Double> metric : getConnectionDurationSummary(connectionCollection).entrySet()){
                connectionDurationSummary.put(metric.getKey().replaceFirst("Average", ""), metric.getValue());
            }

            // An empty count map is passed so no connection-count metrics are emitted for
            // sessions.
            output.put(session.getId(), getMetricData("session", new HashMap<>(), connectionDurationSummary));
        }

        return output;    
    }

    /**
     * Users are matched through the numeric ID used in the index, while the output is keyed by the
     * user's string ID; like the desktop getter, only connections of "Desktop" sessions are
     * counted.
     */
    public HashMap<String, ArrayList<IMetric>> getConnectionSummaryMetricsByUserId(){
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<Long, Connection> connections = resultSet.getConnections();

        for (User user : resultSet.getUsers().values())
        {
            ArrayList<Connection> connectionCollection = new ArrayList<>();

            if (userIdToConnections.containsKey(user.getLongId()))
            {
                for (Long connectionId : userIdToConnections.get(user.getLongId())){
                    if (! connections.containsKey(connectionId)){
                        continue;
                    }

                    String sessionType = resultSet.getSessions().get(connections.get(connectionId).getSessionKey()).getSessionTypeEnum();
                    
                    if (! sessionType.equalsIgnoreCase("Desktop")){
                        continue;
                    }

                    connectionCollection.add(connections.get(connectionId));
                }
            }

            output.put(user.getId(), getMetricData("user", getConnectionCountSummary(connectionCollection), getConnectionDurationSummary(connectionCollection)));
        }

        return output;
    }

    /**
     * A null reconnect or secure-ICA flag counts as false. New connections are the total minus
     * reconnects: five connections of which two reconnect give ConnectionCount 5,
     * NewConnectionCount 3. An empty collection yields all three keys with value 0.
     */
    private HashMap<String, Integer> getConnectionCountSummary(final Collection<Connection> connections)
    {
        int totalConnections = 0;
        int reconnect = 0;
        int secureIca = 0;

        for (Connection connection : connections)
        {
            totalConnections++;
            if(connection.isReconnect() != null && connection.isReconnect())
            {
                reconnect++;
            }

            if(connection.isSecureIca() != null && connection.isSecureIca())
            {
                secureIca++;
            }

        }

        HashMap<String, Integer> output = new HashMap<>();

        output.put("NewConnectionCount", totalConnections - reconnect);
        output.put("SecureICAConnectionCount", secureIca);
        output.put("ConnectionCount", totalConnections);

        return output;
    }

    /**
     * DATE_TIME_MIN marks an absent date; comparing milliseconds rather than DateTime objects
     * makes the test independent of the zone attached to either value.
     */
    private boolean isDateTimeMinimum(final DateTime input)
    {
        return input.getMillis() == XenDesktopConstants.DATE_TIME_MIN.getMillis();
    }

    /**
     * For each date-based phase, a connection counts only when its start is set; its duration is
     * end minus start, or now minus start while the end is still unset. Brokering and
     * authentication arrive as ready durations with MIN_VALUE meaning absent. Each phase is
     * averaged over the connections that had it, and a phase with no samples produces no keys, so
     * the map can be empty.
     */
    private HashMap<String, Double> getConnectionDurationSummary(final Collection<Connection> connections)
    {
        int authenticationCount = 0;
        int brokeringCount = 0;
        int logOnCount = 0;
        int vmStartCount = 0;
        int hdxCount = 0;
        int gpoCount = 0;
        int logOnScriptsCount = 0;
        int profileLoadCount = 0;
        int interactiveCount = 0;

        long authenticationDurationMillis = 0;
        long brokeringDurationMillis= 0;
        long logOnDurationMillis = 0;
        long vmDurationMillis= 0;
        long hdxDurationMillis= 0;
        long gpoDurationMillis = 0;
        long logOnScriptsDurationMillis = 0;
        long profileLoadDurationMillis = 0;
        long interactiveDurationMillis = 0;

        // Taken once per call so every still-open phase in this call is measured against the same
        // instant.
        DateTime currentTimeInUTC = new DateTime(DateTimeZone.UTC);

        HashMap<String, Double> output = new HashMap<>();

        for (Connection connection : connections)
        {
            if (!isDateTimeMinimum(connection.getLogOnStartDate()))
            {
                // Example: a logon started at 10:00:00.000 with no end, evaluated at 10:00:05.500,
                // contributes 5500 ms and one sample.
                Long toSubtractFrom = (isDateTimeMinimum(connection.getLogOnEndDate())) ?
                        currentTimeInUTC.getMillis() :
                        connection.getLogOnEndDate().getMillis();

                logOnDurationMillis += (toSubtractFrom - connection.getLogOnStartDate().getMillis());
                logOnCount++;
            }

            if (!isDateTimeMinimum(connection.getVMStartStartDate()))
            {
                Long toSubtractFrom = (isDateTimeMinimum(connection.getVMStartEndDate())) ?
                        currentTimeInUTC.getMillis() :
                        connection.getVMStartEndDate().getMillis();

                vmDurationMillis += (toSubtractFrom - connection.getVMStartStartDate().getMillis());
                vmStartCount++;
            }

            if (!isDateTimeMinimum(connection.getHdxStartDate()))
            {
                Long toSubtractFrom = (isDateTimeMinimum(connection.getHdxEndDate())) ?
                        currentTimeInUTC.getMillis() :
                        connection.getHdxEndDate().getMillis();

                hdxDurationMillis += (toSubtractFrom - connection.getHdxStartDate().getMillis());
                hdxCount++;
            }

            // Long.MIN_VALUE is the absent marker for brokering duration; any other value,
            // including zero, is summed as milliseconds.
            if (connection.getBrokeringDuration() != Long.MIN_VALUE)
            {
                brokeringDurationMillis += connection.getBrokeringDuration();
                brokeringCount++;
            }

            // Authentication duration is an int, so its absent marker is Integer.MIN_VALUE; the
            // value is widened into the long sum.
            if (connection.getAuthenticationDuration() != Integer.MIN_VALUE)
            {
                authenticationDurationMillis += connection.getAuthenticationDuration();
                authenticationCount++;
            }

            if (!isDateTimeMinimum(connection.getGpoStartDate()))
            {
                Long toSubtractFrom = (isDateTimeMinimum(connection.getGpoEndDate())) ?
                        currentTimeInUTC.getMillis() :
                        connection.getGpoEndDate().getMillis();

                gpoDurationMillis += (toSubtractFrom - connection.getGpoStartDate().getMillis());
                gpoCount++;
            }

            if (!isDateTimeMinimum(connection.getLogOnScriptsStartDate()))
            {
                Long toSubtractFrom = (isDateTimeMinimum(connection.getLogOnScriptsEndDate())) ?
                        currentTimeInUTC.getMillis() :
                        connection.getLogOnScriptsEndDate().getMillis();

                logOnScriptsDurationMillis += (toSubtractFrom - connection.getLogOnScriptsStartDate().getMillis());
                logOnScriptsCount++;
            }

            if (!isDateTimeMinimum(connection.getProfileLoadStartDate()))
            {
                Long toSubtractFrom = (isDateTimeMinimum(connection.getProfileLoadEndDate())) ?
                        currentTimeInUTC.getMillis() :
                        connection.getProfileLoadEndDate().getMillis();

                profileLoadDurationMillis += (toSubtractFrom - connection.getProfileLoadStartDate().getMillis());
                profileLoadCount++;
            }

            if (!isDateTimeMinimum(connection.getInteractiveStartDate()))
            {
                Long toSubtractFrom = (isDateTimeMinimum(connection.getInteractiveEndDate())) ?
                        currentTimeInUTC.getMillis() :
                        connection.getInteractiveEndDate().getMillis();

                interactiveDurationMillis += (toSubtractFrom - connection.getInteractiveStartDate().getMillis());
                interactiveCount++;
            }


        }

        // Each average is the sum divided by the sample count in integer arithmetic, so fractions
        // of a millisecond are dropped: 1000 ms over 3 samples gives 333.
        if (brokeringCount > 0)
        {
            // The averaged milliseconds become a time-only Period added to the current UTC
            // instant, and the instant is subtracted again; in UTC this yields the same
            // millisecond count. Seconds are that value over 1000, e.g. 333 ms gives 0.333.
            Long brokeringAverageMillis = currentTimeInUTC.plus(new Period(brokeringDurationMillis / brokeringCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageBrokeringDurationSeconds", brokeringAverageMillis / (double) 1000);
            output.put("AverageBrokeringDurationMilliseconds", brokeringAverageMillis * (double) 1);
        }

        // Same averaging as brokering, applied to the authentication samples.
        if (authenticationCount > 0)
        {
            Long authenticationAverageMillis = currentTimeInUTC.plus(new Period(authenticationDurationMillis / authenticationCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageAuthenticationDurationSeconds", authenticationAverageMillis / (double) 1000);
            output.put("AverageAuthenticationDurationMilliseconds", authenticationAverageMillis * (double) 1);
        }

        // Logon average also includes still-running logons measured up to the current time, so it
        // can grow between calls.
        if (logOnCount > 0)
        {
            Long logOnAverageMillis = currentTimeInUTC.plus(new Period(logOnDurationMillis / logOnCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageLogOnDurationSeconds", logOnAverageMillis / (double) 1000);
            output.put("AverageLogOnDurationMilliseconds", logOnAverageMillis * (double) 1);
        }

        if (vmStartCount > 0)
        {
            Long vmStartAverageMillis =  currentTimeInUTC.plus(new Period(vmDurationMillis / vmStartCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageVMStartDurationSeconds", vmStartAverageMillis / (double)1000);
            output.put("AverageVMStartDurationMilliseconds", vmStartAverageMillis * (double)1);

        }

        if (hdxCount > 0)
        {
            Long hdxAverageMillis =  currentTimeInUTC.plus(new Period(hdxDurationMillis/ hdxCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageHDXDurationSeconds", hdxAverageMillis / (double)1000);
            output.put("AverageHDXDurationMilliseconds", hdxAverageMillis * (double)1);
        }

        if (gpoCount > 0)
        {
            Long gpoAverageMillis =  currentTimeInUTC.plus(new Period(gpoDurationMillis / gpoCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageGroupPolicyDurationSeconds", gpoAverageMillis / (double)1000);
            output.put("AverageGroupPolicyDurationMilliseconds", gpoAverageMillis * (double)1);

        }

        if (logOnScriptsCount > 0)
        {
            Long logOnScriptsAverageMillis =  currentTimeInUTC.plus(new Period(logOnScriptsDurationMillis / logOnScriptsCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageLogOnScriptsDurationSeconds", logOnScriptsAverageMillis / (double)1000);
            output.put("AverageLogOnScriptsDurationMilliseconds", logOnScriptsAverageMillis * (double)1);

        }

        if (profileLoadCount > 0)
        {
            Long profileLoadAverageMillis =  currentTimeInUTC.plus(new Period(profileLoadDurationMillis / profileLoadCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageProfileLoadDurationSeconds", profileLoadAverageMillis / (double)1000);
            output.put("AverageProfileLoadDurationMilliseconds", profileLoadAverageMillis * (double)1);
        }

        if (interactiveCount > 0)
        {
            Long interactiveAverageMillis =  currentTimeInUTC.plus(new Period(interactiveDurationMillis / interactiveCount)).getMillis() - currentTimeInUTC.getMillis();
            output.put("AverageInteractiveDurationSeconds", interactiveAverageMillis / (double)1000);
            output.put("AverageInteractiveDurationMilliseconds", interactiveAverageMillis * (double)1);
        }

        return output;
    }

    /**
     * Emits one INTEGER metric per count entry and one FLOAT metric per duration entry, with a
     * display name from prettifyCamelCasedString and a group tag built from the kind, e.g.
     * "mg_connection_summary_for_machine". Metric order follows HashMap iteration order, so
     * callers should not rely on it.
     */
    private ArrayList<IMetric> getMetricData(final String resourceKind, final HashMap<String, Integer> connectionCountSummary, final HashMap<String, Double> connectionDurationSummary)
    {
        ArrayList<IMetric> output = new ArrayList<>();

        for(Map.Entry<String, Integer> entry : connectionCountSummary.entrySet()){
            output.add(new Metric(
                entry.getKey(),
                ResourceInformationHelper.prettifyCamelCasedString(entry.getKey()),
                Integer.toString(entry.getValue()),
                false,
                null,
                ExUnoDataType.INTEGER,
                timestamp,
                Sets.newHashSet("mg_connection_summary_for_" + resourceKind)
            ));
        }

        for(Map.Entry<String, Double> entry : connectionDurationSummary.entrySet()){
            output.add(new Metric(
                entry.getKey(),
                ResourceInformationHelper.prettifyCamelCasedString(entry.getKey()),
                Double.toString(entry.getValue()),
                false,
                null,
                ExUnoDataType.FLOAT,
                timestamp,
                Sets.newHashSet("mg_connection_summary_for_" + resourceKind)
            ));
        }

        return output;
    }

    /**
     * Besides the machine index, fills the user, hypervisor, catalog and desktop-group indexes in
     * a single pass over sessions. A session is indexed only if it has a machine ID, a current
     * connection and a machine known to the result set; the same current connection ID is added to
     * every index the session qualifies for.
     */
    private void setMachineIdToConnections()
    {
        Collection<Session> sessions = resultSet.getSessions().values();

        HashMap<String, Machine> machines = resultSet.getAllMachines();

        for (Session session : sessions)
        {
            if (session.getMachineId().isEmpty())
            {
                // If there is no machine for this session, we want to skip it
                continue;
            }

            if (session.getCurrentConnectionId() == Long.MIN_VALUE)
            {
                // If there is no connection for this session, we want to skip it
                continue;
            }

            if (!machines.containsKey(session.getMachineId()))
            {
                // If there was no valid machine connected to this session, we want to skip it.
                continue;
            }


            // The user index is updated only after the three skips above, so a user's connections
            // come solely from sessions on known machines.
            if (session.getUserId() != Long.MIN_VALUE)
            {
                if (userIdToConnections.containsKey(session.getUserId())){
                    userIdToConnections.get(session.getUserId()).add(session.getCurrentConnectionId());
                }
                else{
                    userIdToConnections.put(session.getUserId(), new TreeSet<>(Collections.singletonList(session.getCurrentConnectionId())));
                }

            }

            // The Machine fetched here is the object used as the machine-index key.
            Machine machine = machines.get(session.getMachineId());

            if (machineToConnections.containsKey(machine))
            {
                machineToConnections.get(machine).add(session.getCurrentConnectionId());
            }
            else
            {
                machineToConnections.put(machine, new TreeSet<>(Collections.singletonList(session.getCurrentConnectionId())));
            }

            // Sessions on machines without a hypervisor ID still count for their machine, catalog
            // and group.
            if (!machine.getHypervisorId().isEmpty())
            {
                if (hypervisorIdToConnections.containsKey(machine.getHypervisorId()))
                {
                    hypervisorIdToConnections.get(machine.getHypervisorId()).add(session.getCurrentConnectionId());
                }
                else
                {
                    hypervisorIdToConnections.put(machine.getHypervisorId(), new TreeSet<>(Collections.singletonList(session.getCurrentConnectionId())));
                }
            }

            if (!machine.getCatalogId().isEmpty())
            {
                if (catalogIdToConnections.containsKey(machine.getCatalogId()))
                {
                    catalogIdToConnections.get(machine.getCatalogId()).add(session.getCurrentConnectionId());
                }
                else
                {
                    catalogIdToConnections.put(machine.getCatalogId(), new TreeSet<>(Collections.singletonList(session.getCurrentConnectionId())));
                }
            }

            // Desktop group ID is excluded when it is null or empty, so those connections are
            // missing from both the delivery-group and per-desktop summaries.
            if (machine.getDesktopGroupId() != null && !machine.getDesktopGroupId().isEmpty())
            {
                if (desktopGroupIdToConnections.containsKey(machine.getDesktopGroupId()))
                {
                    desktopGroupIdToConnections.get(machine.getDesktopGroupId()).add(session.getCurrentConnectionId());
                }
                else
                {
                    desktopGroupIdToConnections.put(machine.getDesktopGroupId(), new TreeSet<>(Collections.singletonList(session.getCurrentConnectionId())));
                }
            }
        }
    }

    /**
     * Maps each application ID to the current connection IDs of the sessions running its
     * instances. An instance is skipped when its session key is empty, unknown to the session map,
     * or points to a session with no current connection.
     */
    private void setApplicationIdToConnections()
    {
        Collection<ApplicationInstance> applicationInstances = resultSet.getApplicationInstances().values();

        HashMap<String, Session> sessions = resultSet.getSessions();

        for (ApplicationInstance applicationInstance : applicationInstances)
        {
            if (applicationInstance.getSessionKey().isEmpty())
            {
                // If there is no session for this application instance, we want to skip it
                continue;
            }

            if (!sessions.containsKey(applicationInstance.getSessionKey()))
            {
                // If there is no valid session for this application instance, we want to skip it
                continue;
            }

            if (sessions.get(applicationInstance.getSessionKey()).getCurrentConnectionId() == Long.MIN_VALUE)
            {
                // If there is no valid connection for this session, we want to skip it
                continue;
            }

            // Several instances of one application in one session add the same connection ID,
            // which the TreeSet stores once.
            if (applicationIdToConnections.containsKey(applicationInstance.getApplicationId()))
            {
                applicationIdToConnections.get(applicationInstance.getApplicationId()).add(sessions.get(applicationInstance.getSessionKey()).getCurrentConnectionId());
            }
            else
            {
                applicationIdToConnections.put(applicationInstance.getApplicationId(), new TreeSet<>(Collections.singletonList(sessions.get(applicationInstance.getSessionKey()).getCurrentConnectionId())));
            }
        }
    }


}
