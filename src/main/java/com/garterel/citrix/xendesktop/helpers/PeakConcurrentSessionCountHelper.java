package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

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
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PeakConcurrentSessionCountHelper
{
    private final ResultSet resultSet;
    private final DateTime currentTimeInUTC;
    private final Date timestamp;
    /**
     * The same key is used as the metric name for every entity kind. Only the tag set passed to
     * each Metric tells them apart.
     */
    private final String peakConcurrentSessionCountKey = "PeakConcurrentSessionCount";
    private final String prettyPeakConcurrentSessionCountKey = ResourceInformationHelper.prettifyCamelCasedString(peakConcurrentSessionCountKey);

    /**
     * Creates a new instance of PeakConcurrentSessionCountHelper
     * @param resultSet A result-set
     * @param currentTimeMilliseconds The time in milliseconds from which end-time these session calculations should be based on.
     */
    public PeakConcurrentSessionCountHelper(ResultSet resultSet, long currentTimeMilliseconds)
    {
        this.resultSet = resultSet;
        this.currentTimeInUTC = new DateTime(currentTimeMilliseconds).toDateTime(DateTimeZone.UTC);
        this.timestamp = new Date(currentTimeMilliseconds);
    }

    /**
     * Get the calculated peak concurrent session count for every Citrix machine
     * @return A hashmap from a machine id to a list of metrics that contains the peak concurrent session count metric
     */
    public HashMap<String, ArrayList<IMetric>> getPeakConcurrentSessionCountByMachine()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<Machine, Integer> machineToCount = this.getMachineToPeakConcurrentSessionCount();
        // Only non-DDC machines appear, and those without sessions report 0. The output is keyed
        // by machine id, so Machine objects sharing an id overwrite each other.
        for (Map.Entry<Machine, Integer> machineIntegerEntry : machineToCount.entrySet())
        {
            Integer count = machineIntegerEntry.getValue();
            count = count == null ? 0 : count;
            output.put(
                    machineIntegerEntry.getKey().getId(),
                    new ArrayList<>(
                            Collections.singletonList(
                                    new Metric(
                                            peakConcurrentSessionCountKey,
                                            prettyPeakConcurrentSessionCountKey,
                                            Integer.toString(count),
                                            false,
                                null,
                                            ExUnoDataType.INTEGER,
                                            timestamp,
                                            Sets.newHashSet("mg_session_count_summary_for_machine")
                                    )
                            )
                    )
            );
        }
        return output;
    }

    /**
     * Get the calculated peak concurrent session count for every Citrix catalog
     * @return A hashmap from a catalog id to a list of metrics that contains the peak concurrent session count metric
     */
    public HashMap<String, ArrayList<IMetric>> getPeakConcurrentSessionCountByCatalog()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<String, Integer> catalogToCount = this.getFieldToPeakConcurrentSessionCount(Catalog.class.getSimpleName());
        // Iterates the result set's catalogs, so catalogs with no machines report 0. Catalog ids
        // reached only through machines are not emitted.
        for (Catalog catalog : resultSet.getCatalogs().values())
        {
            Integer count = catalogToCount.get(catalog.getId());
            count = count == null ? 0 : count;
            output.put(
                    catalog.getId(),
                    new ArrayList<>(
                            Collections.singletonList(
                                    new Metric(
                                            peakConcurrentSessionCountKey,
                                            prettyPeakConcurrentSessionCountKey,
                                            Integer.toString(count),
                                            false,
                    null,
                                            ExUnoDataType.INTEGER,
                                            timestamp,
                                            Sets.newHashSet("mg_session_count_summary_for_catalog")
                                    )
                            )
                    )
            );
        }
        return output;
    }

    /**
     * Get the calculated peak concurrent session count for every Citrix hypervisor
     * @return A hashmap from a hypervisor id to a list of metrics that contains the peak concurrent session count metric
     */
    public HashMap<String, ArrayList<IMetric>> getPeakConcurrentSessionCountByHypervisor()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<String, Integer> hypervisorToCount = this.getFieldToPeakConcurrentSessionCount(Hypervisor.class.getSimpleName());
        for (Hypervisor hypervisor : resultSet.getHypervisors().values())
        {
            Integer count = hypervisorToCount.get(hypervisor.getId());
            count = count == null ? 0 : count;
            output.put(
                    hypervisor.getId(),
                    new ArrayList<>(
                            Collections.singletonList(
                                    new Metric(
                                            peakConcurrentSessionCountKey,
                                            prettyPeakConcurrentSessionCountKey,
                                            Integer.toString(count),
                                            false,
                    null,
                                            ExUnoDataType.INTEGER,
                                            timestamp,
                                            Sets.newHashSet("mg_session_count_summary_for_hypervisor")
                                    )
                            )
                    )
            );
        }
        return output;
    }

    /**
     * Get the calculated peak concurrent session count for every Citrix delivery group (desktop group)
     * @return A hashmap from a delivery group (desktop group) id to a list of metrics that contains the peak concurrent session count metric
     */
    public HashMap<String, ArrayList<IMetric>> getPeakConcurrentSessionCountByDeliveryGroup()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<String, Integer> desktopGroupToCount = this.getFieldToPeakConcurrentSessionCount(DesktopGroup.class.getSimpleName());
        for (DesktopGroup desktopGroup : resultSet.getDesktopGroups().values())
        {
            Integer count = desktopGroupToCount.get(desktopGroup.getId());
            count = count == null ? 0 : count;
            output.put(
                    desktopGroup.getId(),
                    new ArrayList<>(
                            Collections.singletonList(
                                    new Metric(
                                            peakConcurrentSessionCountKey,
                                            prettyPeakConcurrentSessionCountKey,
                                            Integer.toString(count),
                                            false,
                    null,
                                            ExUnoDataType.INTEGER,
                                            timestamp,
                                            Sets.newHashSet("mg_session_count_summary_for_delivery_group")
                                    )
                            )
                    )
            );
        }
        return output;
    }

    /**
     * Get the calculated peak concurrent session count for every Citrix application
     * @return A hashmap from a citrix-application id to a list of metrics that contains the peak concurrent session count metric
     */
    public HashMap<String, ArrayList<IMetric>> getPeakConcurrentSessionCountByApplication()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<String, ArrayList<Session>> applicationToSessions = this.getApplicationIdToSessionMap();
        // Applications with no claimed sessions get a null list, which
        // getPeakConcurrentSessionCount turns into 0.
        for (Application application : resultSet.getApplications().values())
        {
            ArrayList<Session> sessions = applicationToSessions.get(application.getId());
            Integer count = this.getPeakConcurrentSessionCount(sessions);
            count = count == null ? 0 : count;
            output.put(
                    application.getId(),
                    new ArrayList<>(
                            Collections.singletonList(
                                    new Metric(
                                            peakConcurrentSessionCountKey,
                                            prettyPeakConcurrentSessionCountKey,
                                            Integer.toString(count),
                                            false,
                    null,
                                            ExUnoDataType.INTEGER,
                                            timestamp,
                                            Sets.newHashSet("mg_session_count_summary_for_application")
                                    )
                            )
                    )
            );
        }
        return output;
    }

    /**
     * Gets the calculated peak concurrent session count for every Citrix desktop
     * @return A hashmap from a citrix-desktop id to a list of metrics that contains the peak concurrent session count metric
     */
    public HashMap<String, ArrayList<IMetric>> getPeakConcurrentSessionCountByDesktopId()
    {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<String, ArrayList<Session>> machineToDesktopTypeSession = this.getMachineIdToSessionMap();
        HashMap<String, ArrayList<Session>> desktopGroupToDesktopTypeSession = new HashMap<>();
        // Only sessions of type "Desktop" on a non-DDC machine with a non-empty desktop group id
        // are collected, grouped by that desktop group rather than by machine.
        for (Map.Entry<String, ArrayList<Session>> entry : machineToDesktopTypeSession.entrySet())
        {
            for (Session session : entry.getValue())
            {
                if (
                        session.getSessionTypeEnum().equalsIgnoreCase("Desktop") &&
                                !entry.getKey().isEmpty() &&
                                resultSet.getNonDdcMachines().containsKey(entry.getKey()) &&
                                resultSet.getNonDdcMachines().get(entry.getKey()).getDesktopGroupId() != null &&
                                !resultSet.getNonDdcMachines().get(entry.getKey()).getDesktopGroupId().isEmpty()
                )
                {
                    if (!desktopGroupToDesktopTypeSession.containsKey(resultSet.getNonDdcMachines().get(entry.getKey()).getDesktopGroupId()))
                    {
                        desktopGroupToDesktopTypeSession.put(resultSet.getNonDdcMachines().get(entry.getKey()).getDesktopGroupId(), new ArrayList<>());
                    }
                    desktopGroupToDesktopTypeSession
                            .get(resultSet.getNonDdcMachines().get(entry.getKey()).getDesktopGroupId())
                            .add(session);
                }
            }
        }

        // Every desktop gets the peak of its whole desktop group, so desktops sharing a group
        // report the same count. Desktops whose group has no collected sessions report 0.
        for (Desktop desktop : resultSet.getDesktops().values())
        {
            ArrayList<Session> sessions = desktopGroupToDesktopTypeSession.get(desktop.getDesktopGroupId());
            Integer count = this.getPeakConcurrentSessionCount(sessions);
            count = count == null ? 0 : count;
            output.put(
                    desktop.getDesktopIdentifierId(),
                    new ArrayList<>(
                            Collections.singletonList(
                                    new Metric(
                                            peakConcurrentSessionCountKey,
                                            prettyPeakConcurrentSessionCountKey,
                                            Integer.toString(count),
                                            false,
                    null,
                                            ExUnoDataType.INTEGER,
                                            timestamp,
                                            Sets.newHashSet("mg_session_count_summary_for_desktop")
                                    )
                            )
                    )
            );
        }
        return output;
    }

    /**
     * Get the calculated peak concurrent session count for the entire entity
     * @return A single metric holding the site-level peak concurrent session count.
     */
    public IMetric getPeakConcurrentSessionCountForSite()
    {
        // Covers every session in the result set, including those with an empty machine id or on
        // DDC machines, which the per-machine and per-field counts leave out.
        Integer count = this.getPeakConcurrentSessionCount(resultSet.getSessions().values());
        count = count == null ? 0 : count;
        return new Metric(
                peakConcurrentSessionCountKey,
                prettyPeakConcurrentSessionCountKey,
                Integer.toString(count),
                false,
        null,
                ExUnoDataType.INTEGER,
                timestamp,
                Sets.newHashSet("mg_session_count_summary_for_site")
        );
    }

    /**
     * Instantiate a map from machine ids to their associated sessions
     * @return The instantiated map of machine-ids to their associated sessions
     */
    private HashMap<String, ArrayList<Session>> getMachineIdToSessionMap()
    {
        HashMap<String, ArrayList<Session>> machineToSessions = new HashMap<>();
        for (Session session : resultSet.getSessions().values())
        {
            // Sessions with an empty machine id are left out of every per-machine, per-field and
            // per-desktop count.
            if (session.getMachineId().isEmpty())
            {
                continue;
            }
            if (machineToSessions.containsKey(session.getMachineId()))
            {
                machineToSessions
                        .get(session.getMachineId())
                        .add(session);
            }
            else
            {
                // If we already have some list, then just add the current session to it.
                // Return a singularly-list the session otherwise.
                machineToSessions.put(session.getMachineId(), new ArrayList<>(Collections.singletonList(session)));
            }
        }
        return machineToSessions;
    }

    /**
     * Instantiate a map from application ids to their associated sessions
     * @return The instantiated map of application-ids to their associated sessions
     */
    private HashMap<String, ArrayList<Session>> getApplicationIdToSessionMap()
    {
        HashMap<String, ArrayList<Session>> applicationToSession = new HashMap<>();
        HashMap<String, Session> sessionIdToSession = resultSet.getSessions();
        ArrayList<String> sessionKeysSeen = new ArrayList<>();
        for (ApplicationInstance applicationInstance : resultSet.getApplicationInstances().values())
        {
            String sessionKey = applicationInstance.getSessionKey();
            // Each session is counted only once, for the first application instance that refers to it
            if (sessionKey == null || sessionKey.isEmpty() || sessionKeysSeen.contains(sessionKey) || !sessionIdToSession.containsKey(sessionKey))
            {
                continue;
            }
            sessionKeysSeen.add(sessionKey);

            // If we already have some list, then just add the current session to it.
            // Return a singularly-list the session otherwise.
            if (applicationToSession.containsKey(applicationInstance.getApplicationId()))
            {
                applicationToSession
                        .get(applicationInstance.getApplicationId())
                        .add(sessionIdToSession.get(applicationInstance.getSessionKey()));
            }
            else
            {
                applicationToSession.put(
                        applicationInstance.getApplicationId(),
                        new ArrayList<>(Collections.singletonList(sessionIdToSession.get(applicationInstance.getSessionKey())))
                );
            }
        }
        return applicationToSession;
    }

    /**
     * Get the calculated peak concurrent sessions identified by the given field.
     * @param field The field to identify the peak concurrent sessions by.
     * @return A map of a given field's id ==> the the given field's calculated peak concurrent session count
     */
    private HashMap<String, Integer> getFieldToPeakConcurrentSessionCount(String field) {
        HashMap<String, Integer> output = new HashMap<>();
        // An unsupported field yields an empty map, so every entity asked for by that field
        // reports 0.
        if (!XenDesktopConstants.ACCEPTED_SIMPLE_CLASS_NAMES.contains(field)) {
            ExUnoLogger.warn(
                    "We were passed a field that we cannot currently handle, <" +
                            field +
                            ">. Please adjust the logic accordingly."
            );

            return output;
        }

        // Calculate the max concurrent sessions on each machine instead of calculating the max concurrent sessions per field-value.
        HashMap<Machine, Integer> machineToPeakConcurrentSessionCount = this.getMachineToPeakConcurrentSessionCount();

        // Only grab the highest (peak) concurrent session count
        for (Map.Entry<Machine, Integer> entry : machineToPeakConcurrentSessionCount.entrySet()) {
            String machineToFieldValue;
            if (field.equalsIgnoreCase(Hypervisor.class.getSimpleName())) {
                machineToFieldValue = entry.getKey().getHypervisorId();
            } else if (field.equalsIgnoreCase(Catalog.class.getSimpleName())) {
                machineToFieldValue = entry.getKey().getCatalogId();
            } else if (field.equalsIgnoreCase(DesktopGroup.class.getSimpleName())) {
                machineToFieldValue = entry.getKey().getDesktopGroupId();
            } else {
                // This should be impossible but let's check in case we change our mind on our logic here.
                ExUnoLogger.warn("We somehow encountered a field that we cannot currently handle. Please adjust the logic accordingly.");
                return output;
            }

            // Only recalculate if we don't know the value for the given field-value.
            // Else, if we have some existing max concurrent sessions and the current calculation has actually returned a value then check to potentially update.
            if (
                    !output.containsKey(machineToFieldValue) ||
                            !(output.get(machineToFieldValue) != null && (entry.getValue() == null || entry.getValue() <= output.get(machineToFieldValue)))
            ) {
                output.put(machineToFieldValue, entry.getValue());
            }

        }

        return output;
    }

    /**
     * Get a calculated peak concurrent session count given a list of sessions.
     * @param sessions An Iterable collection of sessions that we will determine the peak concurrent session count with.
     * @return An integer that represents the peak concurrent sessions across the given sessions.
     */
    private Integer getPeakConcurrentSessionCount(Iterable<Session> sessions)
    {
        if (sessions == null)
        {
            return 0;
        }
        String START = "+";
        String END = "-";
        // Events are bucketed by DateTime equality, so a start and an end at the same instant
        // share one list and cancel within that instant. A session whose start equals its end
        // never raises the peak.
        HashMap<DateTime, ArrayList<String>> incrementsAndDecrementsMap = new HashMap<>();
        for (Session session : sessions)
        {
            // Sessions whose start date is XenDesktopConstants.DATE_TIME_MIN contribute neither a
            // start nor an end event.
            if (session.getStartDate() == XenDesktopConstants.DATE_TIME_MIN)
            {
                continue;
            }

            // Sessions without an end date are treated as still running at the current time
            DateTime startDate = session.getStartDate();
            // An end date of DATE_TIME_MIN means the session is still open, so it is closed at the
            // time given to the constructor. If that time precedes the start, the end event sorts
            // first and briefly lowers the running total.
            DateTime endDate = session.getEndDate() == XenDesktopConstants.DATE_TIME_MIN ? this.currentTimeInUTC : session.getEndDate();
            if (incrementsAndDecrementsMap.containsKey(startDate))
            {
                incrementsAndDecrementsMap.get(startDate).add(START);
            }
            else
            {
                incrementsAndDecrementsMap.put(startDate, new ArrayList<>(Collections.singletonList(START)));
            }

            if (incrementsAndDecrementsMap.containsKey(endDate))
            {
                incrementsAndDecrementsMap.get(endDate).add(END);
            }
            else
            {
                incrementsAndDecrementsMap.put(endDate, new ArrayList<>(Collections.singletonList(END)));
            }
        }

        // If we don't have any of the sessions given to us, return 0 instantly
        if (incrementsAndDecrementsMap.size() == 0)
        {
            return 0;
        }

        // Get a collection of our increment and decrement date times without duplicates and sort them in ascending order so we go chronological
        ArrayList<DateTime> incrementsAndDecrementsDateTimeSortedList = new ArrayList<>(incrementsAndDecrementsMap.keySet());
        // Sorting uses DateTime's natural order, which is chronological by instant.
        Collections.sort(incrementsAndDecrementsDateTimeSortedList);
        Integer peakSessionCount = 0;
        Integer sessionCount = 0;
        for (DateTime dateTime : incrementsAndDecrementsDateTimeSortedList)
        {
            for (String startOrEnd : incrementsAndDecrementsMap.get(dateTime))
            {
                // If this is a starting session, increment. If this is an ending session, decrement.
                if (startOrEnd.equalsIgnoreCase(START))
                {
                    sessionCount++;
                }
                else
                {
                    sessionCount--;
                }
            }
            // The peak is checked only after every event at this instant is applied, so a session
            // ending exactly when another starts does not count as overlapping. Example: A
            // 10:00-11:00, B 10:30-12:00, C 11:00-11:30 give totals 1, 2, 2, 1, 0 at 10:00, 10:30,
            // 11:00, 11:30 and 12:00, so the peak is 2, not 3.
            if (sessionCount > peakSessionCount)
            {
                peakSessionCount = sessionCount;
            }
        }
        return peakSessionCount;
    }

    /**
     * Get the calculated peak concurrent session count for every non-DDC machine
     * @return A hashmap from the non-DDC machine to the machine's calculated peak concurrent session count metric
     */
    private HashMap<Machine, Integer> getMachineToPeakConcurrentSessionCount()
    {
        HashMap<String, Machine> machines = resultSet.getNonDdcMachines();
        HashMap<String, ArrayList<Session>> machineToSessions = this.getMachineIdToSessionMap();
        HashMap<Machine, Integer> output = new HashMap<>();
        // Every non-DDC machine gets an entry, and machines with no sessions keep the default of
        // 0.
        for (Map.Entry<String, Machine> entry : machines.entrySet())
        {
            Integer count = 0;
            if (machineToSessions.containsKey(entry.getKey()))
            {
                count = this.getPeakConcurrentSessionCount(machineToSessions.get(entry.getKey()));
            }
            output.put(entry.getValue(), count);
        }
        return output;
    }
}
