package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.garterel.citrix.xendesktop.XenDesktopConstants;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.Desktop;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * {@code InstanceSummaryHelper} utilizes the data within a {@link ResultSet} object to generate and populate
 * metrics associated with the samples of application and desktop instances.
 *
 */
public class InstanceSummaryHelper {

    private final ResultSet resultSet;
    private final DateTime currentTimeInUTC;
    private final Date timestamp;

    private final String START_DATE = "StartDate";
    private final String END_DATE = "EndDate";
    private final String AVERAGE_INSTANCE_DURATION_MINUTES = "AverageInstanceDurationMinutes";
    private final String INSTANCE_COUNT = "InstanceCount";

    public InstanceSummaryHelper(ResultSet resultSet, long currentTimeMilliseconds) {
        this.resultSet = resultSet;
        // Open instances are recorded with this exact object, and getInstanceSummary counts them
        // by reference identity, so it must stay a single shared instance. An equal-valued
        // DateTime would not be counted.
        this.currentTimeInUTC = new DateTime(currentTimeMilliseconds).toDateTime(DateTimeZone.UTC);
        // The same instant as currentTimeInUTC, stamped on every metric this helper emits.
        this.timestamp = new Date(currentTimeMilliseconds);
    }

    /**
     * Generate {@link IMetric} objects for each sample of Application Instances
     *
     * @return a mapping from id to list of {@link IMetric} objects
     */
    public HashMap<String, ArrayList<IMetric>> getApplicationInstancePerformanceByApplication() {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        // Summaries are computed once for all ids before the per-application lookup.
        HashMap<String, HashMap<String, Long>> applicationInstanceSummaries = getInstanceSummary(getApplicationInstanceMetrics());

        for (Application application : resultSet.getApplications().values()) {
            // Applications with no recorded instances still get an entry, with both metrics at
            // 0.0.
            output.put(application.getId(), getMetricData("application", applicationInstanceSummaries, application.getId()));
        }
        return output;
    }

    /**
     * Generate {@link IMetric} objects for each sample of Desktop Instances
     *
     * @return a mapping from id to list of {@link IMetric} objects
     */
    public HashMap<String, ArrayList<IMetric>> getDesktopInstancePerformanceByDesktopId() {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        HashMap<String, HashMap<String, Long>> desktopInstanceSummaries = getInstanceSummary(getDesktopInstanceMetrics());

        for (Desktop desktop : resultSet.getDesktops().values()) {
            // The output is keyed by desktop identifier, but the summary is looked up by desktop
            // group id, so desktops in one group get identical values.
            output.put(desktop.getDesktopIdentifierId(), getMetricData("desktop", desktopInstanceSummaries, desktop.getDesktopGroupId()));
        }
        return output;
    }

    /**
     * Builds a mapping from an id to another map. The inner most mapping is created from a string to a long value.
     * <p>
     * The inner map takes the following structure:
     * <ul>
     * <li>{@link #AVERAGE_INSTANCE_DURATION_MINUTES} -> <code>Long</code>
     * <li>{@link #INSTANCE_COUNT} -> <code>Long</code>
     * </ul>
     *
     * @param instanceMetrics mapping from an id to another map. The inner most mapping is created from a string to a list of joda dates.
     * @return mapping from an id to its summary values
     */
    private HashMap<String, HashMap<String, Long>> getInstanceSummary
    (HashMap<String, HashMap<String, ArrayList<DateTime>>> instanceMetrics) {
        HashMap<String, HashMap<String, Long>> summary = new HashMap<>();
        for (Map.Entry<String, HashMap<String, ArrayList<DateTime>>> instanceMetric : instanceMetrics.entrySet()) {
            HashMap<String, ArrayList<DateTime>> metricValues = instanceMetric.getValue();
            HashMap<String, Long> metrics = new HashMap<>();
            Long totalInstances = 0L;
            Long totalStartTime = 0L;
            Long totalEndTime = 0L;
            // Never null: updateResults creates the START_DATE and END_DATE lists together for
            // every id it adds.
            for (DateTime startTimeValue : metricValues.get(START_DATE)) {
                totalStartTime += startTimeValue.getMillis();
            }
            for (DateTime endTimeValue : metricValues.get(END_DATE)) {
                // using reference equality in order to see if the end time has been set
                if (endTimeValue == currentTimeInUTC) {
                    totalInstances++;

                }
                totalEndTime += endTimeValue.getMillis();
            }
            // Both lists always have the same size, because updateResults adds one start and one
            // end per instance, and neither is ever empty. Example: instances lasting 30 and 90
            // minutes give 120 minutes of millis divided by 2, which is 60. The long division and
            // toMinutes both truncate, so fractions of a minute are dropped. Open instances are
            // measured up to the current time.
            metrics.put(AVERAGE_INSTANCE_DURATION_MINUTES, TimeUnit.MILLISECONDS.toMinutes((totalEndTime - totalStartTime) / metricValues.get(END_DATE).size()));
            metrics.put(INSTANCE_COUNT, totalInstances);
            summary.put(instanceMetric.getKey(), metrics);
        }
        return summary;
    }

    /**
     * Returns the application ID ->relevant metrics map, using only valid applications as its keys.  The metrics map
     * contains the start and end dates of application instances that are relevant to the associated ID the metrics fall under .  Empty
     * application ids on {@link ApplicationInstance} are filtered.
     *
     * @return valid application id to relevant metrics mapping
     */
    private HashMap<String, HashMap<String, ArrayList<DateTime>>> getApplicationInstanceMetrics() {
        HashMap<String, HashMap<String, ArrayList<DateTime>>> results = new HashMap<>();
        for (ApplicationInstance applicationInstance : resultSet.getApplicationInstances().values()) {
            // Instances with an empty application id are not attributed to any application.
            if (applicationInstance.getApplicationId().isEmpty()) continue;
            results = updateResults(results, applicationInstance.getApplicationId(), applicationInstance.getStartDate(), applicationInstance.getEndDate());
        }
        return results;
    }

    /**
     * Returns the desktop group id -> relevant metrics map.  The metrics map
     * contains the start and end dates of desktops that are relevant to the associated ID the metrics fall under.
     * <p>
     * A session has to have a valid Machine object associated with it through the machine id.  In addition,
     * the session has to have a "Desktop" session type.  Finally, if the Machine has a desktop group id
     * that is invalid (not associated to a desktop group in the resultSet map), then the session's metrics will
     * not be included in the first map layer.
     *
     * @return desktop group id to relevant metrics mapping
     */
    private HashMap<String, HashMap<String, ArrayList<DateTime>>> getDesktopInstanceMetrics() {
        HashMap<String, HashMap<String, ArrayList<DateTime>>> results = new HashMap<>();
        for (Session session : resultSet.getSessions().values()) {
            // The session type is matched case-insensitively, and the session's machine must be
            // known.
            if (resultSet.getAllMachines().containsKey(session.getMachineId()) && session.getSessionTypeEnum().equalsIgnoreCase("Desktop")) {
                Machine machine = resultSet.getAllMachines().get(session.getMachineId());
                // Sessions whose machine belongs to an unknown desktop group are dropped.
                if (resultSet.getDesktopGroups().containsKey(machine.getDesktopGroupId())) {
                    results = updateResults(results, machine.getDesktopGroupId(), session.getStartDate(), session.getEndDate());
                }
            }
        }
        return results;
    }


    /**
     * If the id does not exist in the map as a key, it will be created.
     * The metrics for the metric type will create or update its metric tied to the id using the passed start
     * and end date parameters.
     *
     * @param id        key for the mapping value in question
     * @param startDate start date
     * @param endDate   end date
     * @return updated 2 layer mapping with start and end date metrics
     */
    private HashMap<String, HashMap<String, ArrayList<DateTime>>> updateResults
    (HashMap<String, HashMap<String, ArrayList<DateTime>>> results, String id, DateTime startDate, DateTime endDate) {
        // an instance without a start date has no duration and is not running: it is left out
        if (startDate == XenDesktopConstants.DATE_TIME_MIN)
            return results;
        // The per-id map is created lazily on the first instance with a start date.
        if (!results.containsKey(id))
            results.put(id, new HashMap<>());

        if (results.get(id).containsKey(START_DATE)) {
            results.get(id).get(START_DATE).add(startDate);
        } else {
            results.get(id).put(START_DATE, new ArrayList<>(Collections.singletonList(startDate)));
        }
        if (results.get(id).containsKey(END_DATE)) {
            // An end date equal to the DATE_TIME_MIN sentinel marks an instance that is still
            // running. Storing currentTimeInUTC instead measures it up to now and lets
            // getInstanceSummary count it as running.
            if (endDate != XenDesktopConstants.DATE_TIME_MIN) {
                results.get(id).get(END_DATE).add(endDate);
            } else {
                results.get(id).get(END_DATE).add(currentTimeInUTC);
            }
        } else {
            if (endDate != XenDesktopConstants.DATE_TIME_MIN) {
                results.get(id).put(END_DATE, new ArrayList<>(Collections.singletonList(endDate)));
            } else {
                results.get(id).put(END_DATE, new ArrayList<>(Collections.singletonList(currentTimeInUTC)));
            }
        }
        return results;
    }


    /**
     * Creates and stores the metrics associated to the average duration and instance count of an given application or desktop.
     *
     * @param resourceKind           the relevant type of the instance that the instance summary is
     *                               being processed for such as application or desktop
     * @param instanceSummaries instance summary statistics
     * @param id                instance id
     * @return list of IMetric objects for the metric group of the sample
     */
    private ArrayList<IMetric> getMetricData(String resourceKind, HashMap<String, HashMap<String, Long>> instanceSummaries, String id) {
        ArrayList<IMetric> metricList = new ArrayList<>();
        // These defaults are reported for ids with no summary, such as resources with no
        // qualifying instances.
        Double averageInstanceDurationMinutes = 0.0;
        Double instanceCount = 0.0;

        if (instanceSummaries.containsKey(id)) {
            if (instanceSummaries.get(id).containsKey(AVERAGE_INSTANCE_DURATION_MINUTES)) {
                averageInstanceDurationMinutes = instanceSummaries.get(id).get(AVERAGE_INSTANCE_DURATION_MINUTES).doubleValue();
            }
            if (instanceSummaries.get(id).containsKey(INSTANCE_COUNT)) {
                instanceCount = instanceSummaries.get(id).get(INSTANCE_COUNT).doubleValue();
            }
        }

        // The metric group is built from resourceKind, for example
        // "mg_application_instance_summary". Values are written as double strings, such as "60.0".
        metricList.add(new Metric(AVERAGE_INSTANCE_DURATION_MINUTES, ResourceInformationHelper.prettifyCamelCasedString(AVERAGE_INSTANCE_DURATION_MINUTES),
                Double.toString(averageInstanceDurationMinutes), false, ExUnoUnit.MINUTES, ExUnoDataType.FLOAT, timestamp,
                Sets.newHashSet("mg_" + resourceKind + "_instance_summary"))
        );

        // The count carries no unit, unlike the duration, which is in minutes.
        metricList.add(new Metric(INSTANCE_COUNT, ResourceInformationHelper.prettifyCamelCasedString(INSTANCE_COUNT),
                Double.toString(instanceCount), false, null, ExUnoDataType.FLOAT, timestamp,
                Sets.newHashSet("mg_" + resourceKind + "_instance_summary"))
        );
        return metricList;
    }
}
