/*
 * Turns the sessions in a collected ResultSet into per-resource session count metrics for
 * machines, catalogs, delivery groups, hypervisors, applications, desktops, users and the whole
 * site. Machine, catalog, delivery group, hypervisor and site results start from
 * getMachineToSessionStateCounts, which tallies connection states, session types and anonymous
 * sessions for each non-DDC machine. Catalog, delivery group and hypervisor counts regroup those
 * machine tallies by each machine's ids, and the site count sums them. Applications, desktops and
 * users are counted directly from sessions, application instances and desktop group links. Every
 * tally map passes through getMetricDataArrayList, which sorts each key into a metric group and
 * stamps it with the collection time fixed at construction.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;
import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.Desktop;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.citrix.xendesktop.types.User;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.common.IUnit;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the two values set in the constructor, so each public method rebuilds its tallies
 * from the result set on every call; getSessionStateCountsForSite, for example, recomputes the
 * machine tallies instead of reusing an earlier result.
 */
public class SessionCountHelper {

    /**
     * Source of sessions, machines, catalogs, groups, hypervisors, applications, desktops and
     * users; every public method reads from it on each call.
     */
    private final ResultSet resultSet;
    private final Date timestamp;

    /**
     * Keys of the tally maps: ANONYMOUS counts sessions flagged anonymous, TOTAL is a session
     * count, and the two duration keys hold seconds. getMetricDataArrayList matches on these keys
     * to choose each metric's group and unit.
     */
    private final String ANONYMOUS = "Anonymous";
    private final String APPLICATION = "application";
    private final String DESKTOP = "desktop";
    private final String TOTAL = "Total";
    private final String AVERAGE_SESSION_DURATION = "AverageSessionDuration";
    private final String TOTAL_SESSION_DURATION = "TotalSessionDuration";

    /**
     * SessionCountHelper constructor.
     * @param resultSet The Result Set.
     * @param currentTimeMilliseconds The timestamp of the collection.
     */
    public SessionCountHelper(final ResultSet resultSet, final long currentTimeMilliseconds) {
        this.resultSet = resultSet;
        // Converted once, so every metric this helper builds carries the same collection time,
        // whichever method builds it.
        this.timestamp = new Date(currentTimeMilliseconds);
    }

    /**
     * Gets the Session Counts by State for each Machine.
     * @return The Resource Metrics.
     */
    public HashMap<String, ArrayList<IMetric>> getSessionStateCountsByMachine() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        // Contains only non-DDC machines, each with a full zeroed map when it has no sessions, so
        // every such machine yields a complete metric list.
        final HashMap<Machine, HashMap<String, Integer>> machineToSessionStateCounts = getMachineToSessionStateCounts();

        for (final Map.Entry<Machine, HashMap<String, Integer>> entry : machineToSessionStateCounts.entrySet()) {
            // Keyed by machine id; the "machine" kind places these metrics in the groups ending in
            // _for_machine.
            output.put(entry.getKey().getId(), getMetricDataArrayList("machine", entry.getValue()));
        }
        return output;
    }

    /**
     * Gets the Session Counts by State for each Catalog.
     * @return The Resource Metrics.
     */
    public HashMap<String, ArrayList<IMetric>> getSessionStateCountsByCatalog() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        // Machine tallies summed by catalog id, with an added Total of Application plus Desktop
        // sessions.
        final HashMap<String, HashMap<String, Integer>> catalogIdToSessionStateCounts = getFieldToSessionStateCounts(Catalog.class.getSimpleName());

        // Iterates the result set's catalogs rather than the tally keys, so a catalog that no
        // non-DDC machine points to gets null here and receives zeroed metrics, while tallies for
        // catalog ids missing from the result set are dropped.
        for (Catalog catalog : resultSet.getCatalogs().values()) {
            output.put(catalog.getId(), getMetricDataArrayList("catalog", catalogIdToSessionStateCounts.get(catalog.getId())));
        }
        return output;
    }

    /**
     * Gets the Session Counts by State for each Delivery Group.
     * @return The Resource Metrics.
     */
    public HashMap<String, ArrayList<IMetric>> getSessionStateCountsByDeliveryGroup() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        // Machine tallies summed by each machine's desktop group id.
        final HashMap<String, HashMap<String, Integer>> desktopGroupIdToSessionStateCounts = getFieldToSessionStateCounts(DesktopGroup.class.getSimpleName());

        for (DesktopGroup desktopGroup : resultSet.getDesktopGroups().values()) {
            // Reported under the "delivery_group" kind; a group with no non-DDC machine gets null
            // and therefore zeroed metrics.
            output.put(desktopGroup.getId(), getMetricDataArrayList("delivery_group", desktopGroupIdToSessionStateCounts.get(desktopGroup.getId())));
        }
        return output;
    }

    /**
     * Gets the Session Counts by State for each Hypervisor.
     * @return The Resource Metrics.
     */
    public HashMap<String, ArrayList<IMetric>> getSessionStateCountsByHypervisor() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        // Machine tallies summed by each machine's hypervisor id, with hypervisors lacking
        // machines zeroed as for catalogs.
        final HashMap<String, HashMap<String, Integer>> hypervisorIdToSessionStateCounts = getFieldToSessionStateCounts(Hypervisor.class.getSimpleName());

        for (Hypervisor hypervisor : resultSet.getHypervisors().values()) {
            output.put(hypervisor.getId(), getMetricDataArrayList("hypervisor", hypervisorIdToSessionStateCounts.get(hypervisor.getId())));
        }
        return output;
    }

    /**
     * Gets the Session Counts by Application for each Application
     * @return The Resource Metrics.
     */
    public HashMap<String, ArrayList<IMetric>> getSessionStateCountsByApplication() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        final HashMap<String, Session> sessions = resultSet.getSessions();
        // Maps an application id to its connection state and anonymous counts, without session
        // types; an entry is created on the first matching session for that application.
        final HashMap<String, HashMap<String, Integer>> applicationIdToConnectionStateCounts = new HashMap<>();
        // Holds pairs already counted, stored as the application id joined to the session key, so
        // several instances of one application in the same session count once. Example: two
        // instances of application A in session S leave one entry and add one to A's count.
        final ArrayList<String> sessionKeysSeen = new ArrayList<>();

        for (final ApplicationInstance applicationInstance : resultSet.getApplicationInstances().values()) {
            final String applicationId = applicationInstance.getApplicationId();
            final String sessionKey = applicationInstance.getSessionKey();

            // Skips instances with an empty session key or with a key that is not among the
            // collected sessions.
            if((!sessionKey.isEmpty()) && sessions.containsKey(sessionKey)) {
                if (!sessionKeysSeen.contains(applicationId + sessionKey)) {
                    sessionKeysSeen.add(applicationId + sessionKey);

                    // Adds 1 to the Anonymous count for an anonymous session and 0 otherwise.
                    Integer anonymousIncrementalValue = sessions.get(sessionKey).getIsAnonymous() ? 1 : 0;
                    String connectionState = sessions.get(sessionKey).getConnectionStateEnum();

                    if (!applicationIdToConnectionStateCounts.containsKey(applicationId)) {
                        // For an application's first session, starts from a zeroed
                        // connection-state map and sets the observed state and Anonymous directly,
                        // since both begin at zero.
                        final HashMap<String, Integer> connectionStateToCount = getConnectionStateToCountForApplicationOrDesktop();


                        // Logs a state that is missing from the connection-state constants and
                        // counts it under "Unknown".
                        if (!connectionStateToCount.containsKey(connectionState)) {
                            ExUnoLogger.warn("Encountered a connection state value that we were not expecting: <" + connectionState + ">.  "
                                    + "Incrementing " + "Unknown" + "SessionCount.");

                            connectionState = "Unknown";
                        }

                        connectionStateToCount.put(connectionState, 1);
                        connectionStateToCount.put(ANONYMOUS, anonymousIncrementalValue);
                        applicationIdToConnectionStateCounts.put(applicationId, connectionStateToCount);

                    } else {
                        // For an application already seen, applies the same unknown-state
                        // fallback, then reads both counts and increments them in place.
                        if (!applicationIdToConnectionStateCounts.get(applicationId).containsKey(connectionState)) {
                            ExUnoLogger.warn("Encountered a connection state value that we were not expecting: <" + connectionState + ">.  "
                                    + "Incrementing " + "Unknown" + "SessionCount.");

                            connectionState = "Unknown";
                        }

                        applicationIdToConnectionStateCounts.get(applicationId).put(
                                connectionState,
                                applicationIdToConnectionStateCounts.get(applicationId).get(connectionState) + 1);
                        applicationIdToConnectionStateCounts.get(applicationId).put(
                                ANONYMOUS,
                                applicationIdToConnectionStateCounts.get(applicationId).get(ANONYMOUS) + anonymousIncrementalValue);
                    }
                }
            }
        }

        final HashMap<String, HashMap<String, Integer>> applicationIdToSessionStateCounts = new HashMap<>();

        // Gives every application in the result set a map, zeroed when none of its instances
        // matched a session; ids that appear only on instances are dropped.
        for (final Application application : resultSet.getApplications().values()) {
            if (!applicationIdToConnectionStateCounts.containsKey(application.getId())) {
                applicationIdToSessionStateCounts.put(application.getId(), getConnectionStateToCountForApplicationOrDesktop());
            } else {
                applicationIdToSessionStateCounts.put(application.getId(), applicationIdToConnectionStateCounts.get(application.getId()));
            }
        }

        // Every map is non-null by this point, so getMetricDataArrayList never needs its null
        // fallback for applications.
        for (final Application application : resultSet.getApplications().values()) {
            output.put(application.getId(), getMetricDataArrayList(APPLICATION, applicationIdToSessionStateCounts.get(application.getId())));
        }
        return output;
    }

    /**
     * Gets the Session Counts by Desktop for each Desktop
     * @return The Resource Metrics.
     */
    public HashMap<String, ArrayList<IMetric>> getSessionStateCountsByDesktopId() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        // Maps a desktop id to its connection state and anonymous counts.
        final HashMap<String, HashMap<String, Integer>> desktopToConnectionStateCounts = new HashMap<>();



        // Loops over every session for every desktop, so the cost grows with desktops times
        // sessions.
        for (final Desktop desktop : resultSet.getDesktops().values()) {
            final String desktopId = desktop.getId();

            for(final Session session : resultSet.getSessions().values()) {
                // Counts a session toward a desktop when it is a Desktop session on a non-DDC
                // machine whose desktop group id equals the desktop's, ignoring case. One session
                // therefore counts toward every desktop in that group. Example: desktops D1 and D2
                // in group G and one Desktop session on a machine in G give each desktop a count
                // of 1.
                if((session.getSessionTypeEnum().equalsIgnoreCase("Desktop")) &&
                        (resultSet.getNonDdcMachines().containsKey(session.getMachineId())) &&
                        (desktop.getDesktopGroupId().equalsIgnoreCase(resultSet.getNonDdcMachines().get(session.getMachineId()).getDesktopGroupId()))) {

                    Integer anonymousIncrementalValue = session.getIsAnonymous() ? 1 : 0;
                    String connectionState = session.getConnectionStateEnum();

                    // Uses the same creation on first match and the same unknown-state fallback as
                    // the application tally.
                    if(!desktopToConnectionStateCounts.containsKey(desktopId)) {
                        final HashMap<String, Integer> connectionStateToCount = getConnectionStateToCountForApplicationOrDesktop();

                        if (!connectionStateToCount.containsKey(connectionState)) {
                            ExUnoLogger.warn("Encountered a connection state value that we were not expecting: <" + connectionState + ">.  "
                                    + "Incrementing " + "Unknown" + "SessionCount.");

                            connectionState = "Unknown";
                        }

                        connectionStateToCount.put(connectionState, 1);
                        connectionStateToCount.put(ANONYMOUS, anonymousIncrementalValue);
                        desktopToConnectionStateCounts.put(desktopId, connectionStateToCount);
                    } else {
                        if (!desktopToConnectionStateCounts.get(desktopId).containsKey(connectionState)) {
                            ExUnoLogger.warn("Encountered a connection state value that we were not expecting: <" + connectionState + ">.  "
                                    + "Incrementing " + "Unknown" + "SessionCount.");

                            connectionState = "Unknown";
                        }

                        desktopToConnectionStateCounts.get(desktopId).put(
                                connectionState,
                                desktopToConnectionStateCounts.get(desktopId).get(connectionState) + 1);
                        desktopToConnectionStateCounts.get(desktopId).put(
                                ANONYMOUS,
                                desktopToConnectionStateCounts.get(desktopId).get(ANONYMOUS) + anonymousIncrementalValue);
                    }
                }
            }

        }

        for (final Desktop desktop : resultSet.getDesktops().values()) {
            // Keys the output by getDesktopIdentifierId but looks up the tally by getId; a desktop
            // with no matching session gets null and so the zeroed connection-state map.
            output.put(desktop.getDesktopIdentifierId(), getMetricDataArrayList(DESKTOP, desktopToConnectionStateCounts.get(desktop.getId())));
        }

        return output;
    }

    /**
     * Gets the Session Counts by User for each platform User.
     * @return The Resource Metrics.
     */
    public HashMap<String, ArrayList<IMetric>> getSessionStateCountsByUserID() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        // Maps a user id string to connection state counts, TotalSessionDuration,
        // AverageSessionDuration and a temporary Total.
        final HashMap<String, HashMap<String, Integer>> userToConnectionStateCounts = new HashMap<String, HashMap<String, Integer>>();
        Integer sessionDuration;

        for(final Session session : resultSet.getSessions().values()) {
            String userID = session.getUserId().toString();
            // Skips a session whose user id is not a key of the users collection before any
            // counting.
            if(!resultSet.getUsers().containsKey(session.getUserId())) { continue; }
            String connectionState = session.getConnectionStateEnum();

            // For a user already seen, increments the session's state count and adds its duration.
            if(userToConnectionStateCounts.containsKey(userID)) {

                if(!userToConnectionStateCounts.get(userID).containsKey(connectionState)) {
                    ExUnoLogger.warn("Encountered a connection state value that we were not expecting: <" + connectionState + ">.  "
                            + "Incrementing " + "Unknown" + "SessionCount.");

                    connectionState = "Unknown";
                }

                final HashMap<String, Integer> sessionCounts = userToConnectionStateCounts.get(userID);
                sessionCounts.put(connectionState, sessionCounts.get(connectionState) + 1);

                // For Total and Average Duration
                DateTime endDate = (
                        session.getEndDate().getMillis() == XenDesktopConstants.DATE_TIME_MIN.getMillis() ?
                                new DateTime(System.currentTimeMillis()) : session.getEndDate());
                // An end date equal to DATE_TIME_MIN marks a session with no end, which is timed
                // up to the current clock rather than the collection timestamp. Milliseconds are
                // divided by 1000.0 and truncated toward zero; for example, a start of 0 and an
                // end of 90500 ms give 90 seconds.
                sessionDuration = (int) ((endDate.getMillis() -
                        session.getStartDate().getMillis()) / 1000.0);

                // A negative duration, as when the start falls after the end, adds to neither the
                // total duration nor Total, so it cannot pull down the average.
                if ((sessionDuration != null) && (sessionDuration >= 0)) {
                    sessionCounts.put(TOTAL_SESSION_DURATION, sessionCounts.get(TOTAL_SESSION_DURATION) + sessionDuration);
                    sessionCounts.put(TOTAL, sessionCounts.get(TOTAL) + 1);
                }
            }
            else {
                // User needs to be added.
                final HashMap<String, Integer> sessionCounts = getUserSessionCount();

                // For a new user, starts from a zeroed map that holds the duration keys and Total.
                if(!sessionCounts.containsKey(connectionState)) {
                    ExUnoLogger.warn("Encountered a connection state value that we were not expecting: <" + connectionState + ">.  "
                            + "Incrementing " + "Unknown" + "SessionCount.");

                    connectionState = "Unknown";
                }

                // Sets the count to 1 rather than incrementing it, because the map was just
                // created with zeros.
                sessionCounts.put(connectionState, 1);

                DateTime endDate = (
                        session.getEndDate().getMillis() == XenDesktopConstants.DATE_TIME_MIN.getMillis() ?
                                new DateTime(System.currentTimeMillis()) : session.getEndDate());
                sessionDuration = (int) ((endDate.getMillis() -
                        session.getStartDate().getMillis()) / 1000.0);

                if ((sessionDuration != null) && (sessionDuration >= 0)) {
                    // Replaces the zero directly, since this is the user's first counted session.
                    sessionCounts.put(TOTAL_SESSION_DURATION, sessionDuration);
                }

                // Total records whether this first session had a usable duration: 1 for a
                // non-negative duration and 0 otherwise.
                sessionCounts.put(TOTAL, sessionDuration >= 0 ? 1 : 0);
                userToConnectionStateCounts.put(userID, sessionCounts);

            }
        }

        int totalSessionCount;
        for(final HashMap<String,Integer> userSessionCount : userToConnectionStateCounts.values()) {
            // Removes Total before output so it does not become a metric. The average is integer
            // division of total seconds by sessions with a usable duration, giving 0 when there
            // are none. Example: 301 seconds over 2 sessions give 150.
            totalSessionCount = userSessionCount.remove(TOTAL);
            userSessionCount.put(AVERAGE_SESSION_DURATION, totalSessionCount == 0 ? 0 : userSessionCount.get(TOTAL_SESSION_DURATION) / totalSessionCount);
        }

        // Reports every user in the result set. A user with no counted session gets null, and
        // because "user" is neither desktop nor application, getMetricDataArrayList substitutes
        // the map with session types and Anonymous rather than the duration keys.
        for(final User user : resultSet.getUsers().values()) {
            final String USER = "user";
            output.put(user.getId(), getMetricDataArrayList(USER, userToConnectionStateCounts.get(user.getId())));
        }

        return output;
    }

    /**
     * Gets the Session States for the entire site.
     * @return The Resource Metrics.
     */
    public ArrayList<IMetric> getSessionStateCountsForSite() {
        final HashMap<String, Integer> sessionStateCountTotals = new HashMap<>();

        // Sums each key across all non-DDC machines, so the per-key site totals leave out sessions
        // on machines outside that collection.
        for (final HashMap<String, Integer> machineToSessionStateCount : getMachineToSessionStateCounts().values()) {

            for (final Map.Entry<String, Integer> entry : machineToSessionStateCount.entrySet()) {
                if (sessionStateCountTotals.containsKey(entry.getKey())) {
                    sessionStateCountTotals.put(entry.getKey(), sessionStateCountTotals.get(entry.getKey()) + entry.getValue());
                } else {
                    sessionStateCountTotals.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // The machine maps hold no Total key, so the site total is added separately below.
        final ArrayList<IMetric> output = getMetricDataArrayList("site", sessionStateCountTotals);

        final String totalSessionCountKey = "TotalSessionCount";
        // TotalSessionCount is the size of the whole session collection, which includes sessions
        // left out of the per-machine sums.
        output.add(new Metric(totalSessionCountKey, ResourceInformationHelper.prettifyCamelCasedString(totalSessionCountKey), Integer.toString(resultSet.getSessions().size()), false, null, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_session_count_summary_for_site")));

        return output;
    }

    /**
     * Gets an ArrayList of Metrics representing some resource's session state counts.
     * @param resourceKind The resourceKind that the session state counts belong to.
     * @param sessionStateToCounts The HashMap of the Session State to their associated counts.
     * @return The ArrayList of the session state counts in Metric format.
     */
    private ArrayList<IMetric> getMetricDataArrayList(final String resourceKind, HashMap<String, Integer> sessionStateToCounts) {
        final ArrayList<IMetric> output = new ArrayList<>();

        // A null map means the resource had no sessions; it is replaced by a zeroed map, which has
        // session type keys only for kinds other than desktop and application.
        if (sessionStateToCounts == null) {

            if (!resourceKind.equalsIgnoreCase(DESKTOP) && !resourceKind.equalsIgnoreCase(APPLICATION)) {
                sessionStateToCounts = getConnectionStateAndSessionTypeHashMap();

            } else {
                sessionStateToCounts = getConnectionStateToCountForApplicationOrDesktop();

            }
        }

        // Each key goes to one of three groups: connection states to the connection state summary,
        // session types plus Anonymous and Total to the count summary with a SessionCount suffix,
        // and the two durations to the count summary in seconds. Keys matching none of these are
        // logged and skipped. Example: key Total with kind catalog becomes TotalSessionCount in
        // mg_session_count_summary_for_catalog.
        for (final Map.Entry<String, Integer> sessionStateCountEntry : sessionStateToCounts.entrySet()) {

            final String metricKeyString;
            final String metricGroupName;
            IUnit unit = null;

            // The connection-state check comes first, so a key found in both constant sets is
            // treated as a connection state.
            if (XenDesktopConstants.ENUM_CONNECTION_STATE.values().contains(sessionStateCountEntry.getKey())) {
                metricKeyString = sessionStateCountEntry.getKey() + "SessionCount";
                metricGroupName = "mg_session_connection_state_count_summary_for_" + resourceKind;
            } else if (XenDesktopConstants.ENUM_SESSION_TYPE.values().contains(sessionStateCountEntry.getKey()) ||
                sessionStateCountEntry.getKey().equalsIgnoreCase(ANONYMOUS) ||
                sessionStateCountEntry.getKey().equalsIgnoreCase(TOTAL))  {

                metricKeyString = sessionStateCountEntry.getKey() + "SessionCount";
                metricGroupName = "mg_session_count_summary_for_" + resourceKind;
            } else if (
                    sessionStateCountEntry.getKey().equalsIgnoreCase(TOTAL_SESSION_DURATION) ||
                        sessionStateCountEntry.getKey().equalsIgnoreCase(AVERAGE_SESSION_DURATION)) {
                metricKeyString = sessionStateCountEntry.getKey();
                metricGroupName = "mg_session_count_summary_for_" + resourceKind;
                unit = ExUnoUnit.SECONDS;
            }

            else {
                ExUnoLogger.warn("Encountered a metric with key <" + sessionStateCountEntry.getKey() + "> that we do not currently have logic to accommodate.  Continuing.");
                continue;
            }

            // Values are sent as integer strings, and each metric's display name is its key
            // prettified from camel case.
            output.add(new Metric(metricKeyString, ResourceInformationHelper.prettifyCamelCasedString(metricKeyString), Integer.toString(sessionStateCountEntry.getValue()), false, unit, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet(metricGroupName)));
        }
        return output;
    }

    /**
     * If we have a field that does not exist on Session.class, use this method to get its session state counts.  We
     * always know that the Session class has a reference to the Machine, so that is how we get the field value.
     * @param simpleClassName The Class#getSimpleName from the Class of the field value.
     * @return The HashMap of field value -> session state -> count.
     */
    private HashMap<String, HashMap<String, Integer>> getFieldToSessionStateCounts(final String simpleClassName) {
        final HashMap<String, HashMap<String, Integer>> fieldToSessionStateCounts = new HashMap<>();

        // A name outside ACCEPTED_SIMPLE_CLASS_NAMES yields an empty map, so the callers report
        // zeroed metrics for every resource.
        if (!XenDesktopConstants.ACCEPTED_SIMPLE_CLASS_NAMES.contains(simpleClassName)) {
            ExUnoLogger.warn("We were passed a field that we cannot currently handle. Please adjust the logic accordingly.");
            return fieldToSessionStateCounts;
        }

        // Folds each machine's whole tally into the entry for its hypervisor, catalog or desktop
        // group id, adding counts key by key. Example: machines M1 and M2 both in catalog C, with
        // Application counts 2 and 1, give C an Application count of 3.
        for (final Map.Entry<Machine, HashMap<String, Integer>> entry : getMachineToSessionStateCounts().entrySet()) {
            final String fieldValue;

            // Matches names case-insensitively; an accepted name not handled here logs a warning
            // and returns whatever has been summed so far, with no Total keys.
            if (simpleClassName.equalsIgnoreCase(Hypervisor.class.getSimpleName())) {
                fieldValue = entry.getKey().getHypervisorId();
            } else if (simpleClassName.equalsIgnoreCase(Catalog.class.getSimpleName())) {
                fieldValue = entry.getKey().getCatalogId();
            } else if (simpleClassName.equalsIgnoreCase(DesktopGroup.class.getSimpleName())) {
                fieldValue = entry.getKey().getDesktopGroupId();
            } else {
                ExUnoLogger.warn("We somehow encountered a field that we cannot currently handle. Please adjust the logic accordingly.");
                return fieldToSessionStateCounts;
            }

            for (final Map.Entry<String, Integer> sessionStateCountEntry : entry.getValue().entrySet()) {
                if (fieldToSessionStateCounts.containsKey(fieldValue)) {
                    if (fieldToSessionStateCounts.get(fieldValue).containsKey(sessionStateCountEntry.getKey())) {
                        fieldToSessionStateCounts.get(fieldValue).put(sessionStateCountEntry.getKey(),
                                fieldToSessionStateCounts.get(fieldValue).get(sessionStateCountEntry.getKey()) + sessionStateCountEntry.getValue());
                    } else {
                        fieldToSessionStateCounts.get(fieldValue).put(sessionStateCountEntry.getKey(), sessionStateCountEntry.getValue());
                    }
                } else {
                    // Copies counts into a new map, so the sums do not change the machine tallies.
                    final HashMap<String, Integer> connectionStateToCount = new HashMap<>();
                    connectionStateToCount.put(sessionStateCountEntry.getKey(), sessionStateCountEntry.getValue());
                    fieldToSessionStateCounts.put(fieldValue, connectionStateToCount);
                }
            }
        }

        int totalSessionCount;
        for (final Map.Entry<String, HashMap<String, Integer>> entry : fieldToSessionStateCounts.entrySet()) {
            totalSessionCount = 0;

            // Total is the sum of the Application and Desktop counts alone; for example,
            // Application 3 and Desktop 1 give Total 4. Other session type keys are not included.
            if (entry.getValue().containsKey("Application")) {
                totalSessionCount += entry.getValue().get("Application");
            }
            if (entry.getValue().containsKey("Desktop")) {
                totalSessionCount += entry.getValue().get("Desktop");
            }

            // Replacing the value of an existing key during entrySet iteration leaves the map's
            // structure unchanged, so the loop stays valid.
            fieldToSessionStateCounts.get(entry.getKey()).put(TOTAL, totalSessionCount);
        }


        return fieldToSessionStateCounts;
    }

    /**
     * Gets the Session State Counts by Machine.
     * @return The Session State Counts by Machine.
     */
    private HashMap<Machine, HashMap<String, Integer>> getMachineToSessionStateCounts() {
        // Keyed by machine id string while counting, then rekeyed by Machine object for output.
        final HashMap<String, HashMap<String, Integer>> machineIdToConnectionStateAndSessionTypeCounts = new HashMap<>();

        for(final Session session : resultSet.getSessions().values()) {
            final String machineId = session.getMachineId();
            String connectionState = session.getConnectionStateEnum();
            String sessionType = session.getSessionTypeEnum();
            // A null anonymous flag counts as not anonymous.
            Integer anonymousIncrementalValue = ((session.getIsAnonymous() != null) && (session.getIsAnonymous())) ? 1 : 0;

            if (machineIdToConnectionStateAndSessionTypeCounts.containsKey(machineId)) {
                // Logs a value missing from the preset keys and counts it under "Unknown", with
                // separate warnings for state and type.
                if (!machineIdToConnectionStateAndSessionTypeCounts.get(machineId).containsKey(connectionState)) {
                    ExUnoLogger.warn("Encountered a connection state value that we were not expecting: <" + connectionState + ">.  "
                            + "Incrementing " + "Unknown" + "SessionCount.");

                    connectionState = "Unknown";
                }

                if (!machineIdToConnectionStateAndSessionTypeCounts.get(machineId).containsKey(sessionType)) {
                    ExUnoLogger.warn("Encountered a session type value that we were not expecting: <" + sessionType + ">.  "
                            + "Incrementing " + "Unknown" + "SessionCount.");

                    sessionType = "Unknown";
                }

                // Updates three counters for each session: its state, its type, and Anonymous when
                // the session is anonymous.
                machineIdToConnectionStateAndSessionTypeCounts.get(machineId).put(connectionState, machineIdToConnectionStateAndSessionTypeCounts.get(machineId).get(connectionState) + 1);
                machineIdToConnectionStateAndSessionTypeCounts.get(machineId).put(sessionType, machineIdToConnectionStateAndSessionTypeCounts.get(machineId).get(sessionType) + 1);
                machineIdToConnectionStateAndSessionTypeCounts.get(machineId).put(ANONYMOUS, machineIdToConnectionStateAndSessionTypeCounts.get(machineId).get(ANONYMOUS) + anonymousIncrementalValue);
            } else {
                final HashMap<String, Integer> connectionStateAndSessionTypeToCount = getConnectionStateAndSessionTypeHashMap();

                if (!connectionStateAndSessionTypeToCount.containsKey(connectionState)) {
                    ExUnoLogger.warn("Encountered a connection state value that we were not expecting: <" + connectionState + ">.  "
                            + "Incrementing " + "Unknown" + "SessionCount.");

                    connectionState = "Unknown";
                }

                if (!connectionStateAndSessionTypeToCount.containsKey(sessionType)) {
                    ExUnoLogger.warn("Encountered a session type value that we were not expecting: <" + sessionType + ">.  "
                            + "Incrementing " + "Unknown" + "SessionCount.");

                    sessionType = "Unknown";
                }

                // The fresh map is all zeros, so the first session's counts are set to 1 directly.
                connectionStateAndSessionTypeToCount.put(connectionState, 1);
                connectionStateAndSessionTypeToCount.put(sessionType, 1);
                connectionStateAndSessionTypeToCount.put(ANONYMOUS, anonymousIncrementalValue);

                machineIdToConnectionStateAndSessionTypeCounts.put(machineId, connectionStateAndSessionTypeToCount);
            }
        }

        // Output map
        final HashMap<Machine, HashMap<String, Integer>> output = new HashMap<>();

        // Add every non-DDC machine, whether there is data for it or not.
        for (Machine machine : resultSet.getNonDdcMachines().values()) {
            // Drops tallies for machine ids that are not in the non-DDC collection.
            if (machineIdToConnectionStateAndSessionTypeCounts.containsKey(machine.getId())) {
                output.put(machine, machineIdToConnectionStateAndSessionTypeCounts.get(machine.getId()));
            } else {
                // There was no data.  Set the output to have a blank state.
                output.put(machine, getConnectionStateAndSessionTypeHashMap());
            }
        }

        return output;
    }

    /**
     * Gets a blank session type and state HashMap.
     * @return The HashMap.
     */
    private HashMap<String, Integer> getConnectionStateAndSessionTypeHashMap() {
        // Builds a zeroed map with every connection state, every session type and Anonymous, used
        // for machine-based resources and the site.
        final HashMap<String, Integer> output = new HashMap<>();

        for (final String entry : XenDesktopConstants.ENUM_CONNECTION_STATE.values()) {
            output.put(entry, 0);
        }

        for (final String entry : XenDesktopConstants.ENUM_SESSION_TYPE.values()) {
            output.put(entry, 0);
        }

        output.put(ANONYMOUS, 0);
        return output;
    }

    /**
     * Gets a blank HashMap for an application or desktop,
     * without session type counts.
     * @return The HashMap.
     */
    private HashMap<String, Integer> getConnectionStateToCountForApplicationOrDesktop(){
        // Builds the same zeroed map without session types, used for applications and desktops.
        final HashMap<String, Integer> output = new HashMap<>();

        for (final String entry : XenDesktopConstants.ENUM_CONNECTION_STATE.values()){
            output.put(entry, 0);
        }

        output.put(ANONYMOUS, 0);
        return output;
    }

    /**
     * Gets the User Session Count HashMap for each User.
     * @return The HashMap.
     */
    private HashMap<String,Integer> getUserSessionCount() {
        // Builds a zeroed map for users with connection states, the two durations and Total, but
        // with no Anonymous or session type keys.
        final HashMap<String, Integer> output = new HashMap<>();

        for (final String entry : XenDesktopConstants.ENUM_CONNECTION_STATE.values()){
            output.put(entry, 0);
        }

        output.put(TOTAL_SESSION_DURATION, 0);
        output.put(AVERAGE_SESSION_DURATION, 0);
        output.put(TOTAL, 0);
        return output;
    }
}
