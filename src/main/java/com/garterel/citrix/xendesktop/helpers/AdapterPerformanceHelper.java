/*
 * Converts the timings of OData calls into elapsed-time metrics. The map is keyed by called path,
 * and each entry's path prefix picks the metric it becomes, so each matching entry yields its own
 * metric. Paths that look up one delivery group by GUID are not reported one by one; their times
 * are summed into a single total metric added after the loop. Paths matching no prefix are
 * dropped. Every metric shares one timestamp and the "mg_odata_performance" group, and the class
 * keeps no state between calls.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.types.CollectionPerformance;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class to build performance metrics for the OData API call-outs made by our adapter
 */
public class AdapterPerformanceHelper {

    /**
     * Takes in a collection performance result sets and builds the metrics for the adapter's performance with callouts to the API
     * @param resultSet The collection performance keyed by the called OData path
     * @param timestampInMilliseconds The timestamp for the metrics in milliseconds
     * @return The elapsed time metrics
     */
    public static List<IMetric> getMetrics(HashMap<String, CollectionPerformance> resultSet, Long timestampInMilliseconds) {
        List<IMetric> result = new ArrayList<>();
        // Stays null until the first per-group GUID call is seen, so the summed metric is only
        // emitted when at least one such call was timed.
        Long applicationToDeliveryGroupCallsTotal = null;
        // Marks a path that addresses one delivery group by GUID, as in "Data/DesktopGroups(guid'"
        // followed by the GUID.
        String startOfApplicationToDeliveryGroupCall = "(guid'";
        // One Date built from the given milliseconds is shared by every metric produced here.
        Date timestamp = new Date(timestampInMilliseconds);

        // Iteration order follows the HashMap, so the order of per-path metrics in the result is
        // not fixed; only the summed metric is sure to come last.
        for (Map.Entry<String, CollectionPerformance> entry : resultSet.entrySet()) {
            IMetric metricData = null;

            // "Data/Applications" is not a prefix of "Data/ApplicationInstances" because they
            // differ at the letter after "Application", so the two branches cannot both match.
            if(entry.getKey().startsWith("Data/Applications")) {
                metricData = new Metric("application_elapsed_time_ms", "Application Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/ApplicationInstances")) {
                metricData = new Metric("application_instance_elapsed_time_ms", "Application Instance Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/Catalogs")) {
                metricData = new Metric("catalog_elapsed_time_ms", "Catalog Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/Connections")) {
                metricData = new Metric("connection_elapsed_time_ms", "Connection Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/ConnectionFailureLogs")) {
                metricData = new Metric("connection_failure_log_elapsed_time_ms", "Connection Failure Log Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/DesktopGroups" + startOfApplicationToDeliveryGroupCall)) {
                if(applicationToDeliveryGroupCallsTotal == null) {
                    // Starts the running total at zero the first time a GUID path appears.
                    applicationToDeliveryGroupCallsTotal = 0l;
                }

                // For example, two group lookups of 120 ms and 80 ms give a total of 200 ms.
                applicationToDeliveryGroupCallsTotal = applicationToDeliveryGroupCallsTotal + entry.getValue().getElapsed();
            } else if(entry.getKey().startsWith("Data/DesktopGroups") && !entry.getKey().contains(startOfApplicationToDeliveryGroupCall)) {
                metricData = new Metric("delivery_group_elapsed_time_ms", "Delivery Group Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/Hypervisors")) {
                metricData = new Metric("hypervisor_elapsed_time_ms", "Hypervisor Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/LoadIndexes")) {
                metricData = new Metric("load_index_elapsed_time_ms", "Load Index Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/MachineFailureLogs")) {
                metricData = new Metric("machine_failure_log_elapsed_time_ms", "Machine Failure Log Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/Machines")) {
                metricData = new Metric("machine_elapsed_time_ms", "Machine Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/Sessions")) {
                metricData = new Metric("session_elapsed_time_ms", "Session Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            } else if(entry.getKey().startsWith("Data/Users")) {
                metricData = new Metric("user_elapsed_time_ms", "User Retrieval Time Elapsed (ms)", Long.toString(entry.getValue().getElapsed()), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance"));
            }

            // Reached both for unrecognised paths and for the summed GUID calls, neither of which
            // adds a metric here.
            if(metricData == null) {
                continue;
            }

            result.add(metricData);
        }

        // Added once after the loop, so the total covers all GUID calls in the map.
        if(applicationToDeliveryGroupCallsTotal != null) {
            result.add(new Metric("application_to_delivery_group_elapsed_time_ms", "Elapsed time in milliseconds to retrieve Application to Delivery Group data from the OData API; this may be greater than other calls as one is made per Delivery Group", Long.toString(applicationToDeliveryGroupCallsTotal), false, ExUnoUnit.MILLISECONDS, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_odata_performance")));
        }

        return result;
    }
}
