/*
 * Counts session connection failures by failure code and turns the counts into integer metrics for
 * machines, delivery groups, catalogs, hypervisors, desktops, applications and the whole site. The
 * constructor builds one machine-to-counts map from the result set's failure logs, and every
 * public method except the per-application one rolls that shared map up to a coarser resource.
 * Per-application counts are instead built straight from the failure logs joined to application
 * instances by session key. Each count map starts from a zero-filled template of the known failure
 * codes, and getMetricDataArrayList turns any map into per-code metrics plus a Total, all stamped
 * with the same timestamp.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.XenDesktopConstants;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.ConnectionFailureLog;
import com.garterel.citrix.xendesktop.types.Desktop;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ConnectionFailureCountHelper {
    /**
     * Source of sessions, machines, groups, catalogs, hypervisors, desktops, applications and
     * failure logs; only read, never changed here.
     */
    private final ResultSet resultSet;
    /**
     * Built once from the constructor's milliseconds and passed to every Metric, so all metrics
     * from one helper carry the same instant.
     */
    private final Date timestamp;
    /**
     * Per-machine failure counts computed once at construction; the null key collects failures on
     * sessions whose machine is not in getAllMachines.
     */
    private final HashMap<Machine, HashMap<String, Integer>> machineToSessionConnectionFailureCount;

    public ConnectionFailureCountHelper(final ResultSet resultSet, final Long currentTimeMilliseconds) {
        this.resultSet = resultSet;
        // The Long is unboxed here, so a null time argument throws a NullPointerException.
        this.timestamp = new Date(currentTimeMilliseconds);
        // Runs after resultSet is assigned because the aggregation reads it.
        this.machineToSessionConnectionFailureCount = this.getMachineToSessionConnectionFailureCount();
    }

    public HashMap<String, ArrayList<IMetric>> getSessionConnectionFailureCountByMachine() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        for (final Map.Entry<Machine, HashMap<String, Integer>> entry : this.machineToSessionConnectionFailureCount.entrySet()) {
            // Skips the null bucket of failures with an unknown machine, which has no id to key
            // the output by.
            if (entry.getKey() == null) {
                continue;
            }
            output.put(entry.getKey().getId(), this.getMetricDataArrayList("machine", entry.getValue()));
        }
        return output;
    }

    public HashMap<String, ArrayList<IMetric>> getSessionConnectionFailureCountByDeliveryGroup() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        final HashMap<DesktopGroup, HashMap<String, Integer>> desktopGroupToFailureCounts = new HashMap<>();
        for (final Map.Entry<Machine, HashMap<String, Integer>> entry : this.machineToSessionConnectionFailureCount.entrySet()) {
            // Machines with a missing, empty or unknown delivery group id add nothing here, though
            // their failures still count in the site total.
            if (entry.getKey() == null || entry.getKey().getDesktopGroupId() == null || entry.getKey().getDesktopGroupId().isEmpty() || !this.resultSet.getDesktopGroups().containsKey(entry.getKey().getDesktopGroupId()))   {
                continue;
            }

            final DesktopGroup desktopGroup = this.resultSet.getDesktopGroups().get(entry.getKey().getDesktopGroupId());
            if (desktopGroupToFailureCounts.containsKey(desktopGroup)) {
                for (final Map.Entry<String, Integer> failureCodeCount : entry.getValue().entrySet()) {
                    // Adds this machine's count for each code to the group's running total; the
                    // existing map must already hold the code, which the zero-filled template
                    // ensures for codes in ENUM_SESSION_FAILURE_CODE.
                    desktopGroupToFailureCounts.get(desktopGroup).put(failureCodeCount.getKey(), desktopGroupToFailureCounts.get(desktopGroup).get(failureCodeCount.getKey()) + failureCodeCount.getValue());
                }
            } else {
                // Copies the machine's map so that later additions for other machines in the group
                // do not change the shared per-machine counts.
                desktopGroupToFailureCounts.put(desktopGroup, new HashMap<>(entry.getValue()));
            }
        }

        // Every delivery group in the result set gets an entry, all zeros when none of its
        // machines had failures, so groups without failures still report metrics.
        for (final DesktopGroup desktopGroup : this.resultSet.getDesktopGroups().values()) {
            if (!desktopGroupToFailureCounts.containsKey(desktopGroup)) {
                desktopGroupToFailureCounts.put(desktopGroup, this.getConnectionFailureToCountMap());
            }
        }

        for (final Map.Entry<DesktopGroup, HashMap<String, Integer>> entry : desktopGroupToFailureCounts.entrySet()) {
            // Output is keyed by group id; the map keyed by DesktopGroup depends on that type's
            // equals and hashCode.
            output.put(entry.getKey().getId(), this.getMetricDataArrayList("delivery_group", entry.getValue()));
        }
        return output;
    }

    public HashMap<String, ArrayList<IMetric>> getSessionConnectionFailureCountByCatalog() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        final HashMap<Catalog, HashMap<String, Integer>> catalogToFailureCounts = new HashMap<>();
        for (final Map.Entry<Machine, HashMap<String, Integer>> entry : this.machineToSessionConnectionFailureCount.entrySet()) {
            // Same roll-up as for delivery groups, keyed by the machine's catalog id.
            if (entry.getKey() == null || entry.getKey().getCatalogId() == null || entry.getKey().getCatalogId().isEmpty() || !this.resultSet.getCatalogs().containsKey(entry.getKey().getCatalogId()))   {
                continue;
            }

            final Catalog catalog = this.resultSet.getCatalogs().get(entry.getKey().getCatalogId());
            if (catalogToFailureCounts.containsKey(catalog)) {
                for (final Map.Entry<String, Integer> failureCodeCount : entry.getValue().entrySet()) {
                    catalogToFailureCounts.get(catalog).put(failureCodeCount.getKey(), catalogToFailureCounts.get(catalog).get(failureCodeCount.getKey()) + failureCodeCount.getValue());
                }
            } else {
                // Copied for the same reason as in the delivery group roll-up: adding into the
                // machine's own map would corrupt its counts.
                catalogToFailureCounts.put(catalog, new HashMap<>(entry.getValue()));
            }
        }

        for (final Catalog catalog : this.resultSet.getCatalogs().values()) {
            if (!catalogToFailureCounts.containsKey(catalog)) {
                catalogToFailureCounts.put(catalog, this.getConnectionFailureToCountMap());
            }
        }

        for (final Map.Entry<Catalog, HashMap<String, Integer>> entry : catalogToFailureCounts.entrySet()) {
            output.put(entry.getKey().getId(), this.getMetricDataArrayList("catalog", entry.getValue()));
        }
        return output;
    }

    public HashMap<String, ArrayList<IMetric>> getSessionConnectionFailureCountByHypervisor() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        final HashMap<Hypervisor, HashMap<String, Integer>> hypervisorToFailureCounts = new HashMap<>();
        for (final Map.Entry<Machine, HashMap<String, Integer>> entry : this.machineToSessionConnectionFailureCount.entrySet()) {
            // Same roll-up again, keyed by the machine's hypervisor id.
            if (entry.getKey() == null || entry.getKey().getHypervisorId() == null || entry.getKey().getHypervisorId().isEmpty() || !this.resultSet.getHypervisors().containsKey(entry.getKey().getHypervisorId()))   {
                continue;
            }

            final Hypervisor hypervisor = this.resultSet.getHypervisors().get(entry.getKey().getHypervisorId());
            if (hypervisorToFailureCounts.containsKey(hypervisor)) {
                for (final Map.Entry<String, Integer> failureCodeCount : entry.getValue().entrySet()) {
                    hypervisorToFailureCounts.get(hypervisor).put(failureCodeCount.getKey(), hypervisorToFailureCounts.get(hypervisor).get(failureCodeCount.getKey()) + failureCodeCount.getValue());
                }
            } else {
                hypervisorToFailureCounts.put(hypervisor, new HashMap<>(entry.getValue()));
            }
        }

        for (final Hypervisor hypervisor : this.resultSet.getHypervisors().values()) {
            if (!hypervisorToFailureCounts.containsKey(hypervisor)) {
                hypervisorToFailureCounts.put(hypervisor, this.getConnectionFailureToCountMap());
            }
        }

        for (final Map.Entry<Hypervisor, HashMap<String, Integer>> entry : hypervisorToFailureCounts.entrySet()) {
            output.put(entry.getKey().getId(), this.getMetricDataArrayList("hypervisor", entry.getValue()));
        }
        return output;
    }

    /**
     * Sums every machine's counts, the null unknown-machine bucket included, into one map for the
     * site.
     */
    public ArrayList<IMetric> getSessionConnectionFailureCountForSite() {
        final HashMap<String, Integer> failureCodeToCount = new HashMap<>();
        for (final HashMap<String, Integer> entry : this.machineToSessionConnectionFailureCount.values()) {
            for (final Map.Entry<String, Integer> failureCodeCount : entry.entrySet()) {
                // Unlike the other roll-ups this defaults a missing code to 0 and is not
                // pre-filled, so with no failures and no non-DDC machines the result holds only a
                // Total of 0.
                final Integer currentValue = failureCodeToCount.containsKey(failureCodeCount.getKey()) ? failureCodeToCount.get(failureCodeCount.getKey()) : 0;
                failureCodeToCount.put(failureCodeCount.getKey(), currentValue + failureCodeCount.getValue());
            }
        }
        return this.getMetricDataArrayList("site" ,failureCodeToCount);
    }

    public HashMap<String, ArrayList<IMetric>> getSessionConnectionFailureCountByDesktopId() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        final HashMap<Desktop, HashMap<String, Integer>> desktopToFailureCounts = new HashMap<>();
        for (final Map.Entry<Machine, HashMap<String, Integer>> entry : this.machineToSessionConnectionFailureCount.entrySet()) {
            // The desktop is looked up by the id that a Desktop built from null and the machine's
            // delivery group id reports, so machines map to desktops through their delivery group.
            if (entry.getKey() == null || entry.getKey().getDesktopGroupId() == null || entry.getKey().getDesktopGroupId().isEmpty() || !this.resultSet.getDesktops().containsKey(new Desktop(null, entry.getKey().getDesktopGroupId()).getId()))   {
                continue;
            }

            final Desktop desktop = this.resultSet.getDesktops().get(new Desktop(null, entry.getKey().getDesktopGroupId()).getId());
            if (desktopToFailureCounts.containsKey(desktop)) {
                for (final Map.Entry<String, Integer> failureCodeCount : entry.getValue().entrySet()) {
                    desktopToFailureCounts.get(desktop).put(failureCodeCount.getKey(), desktopToFailureCounts.get(desktop).get(failureCodeCount.getKey()) + failureCodeCount.getValue());
                }
            } else {
                desktopToFailureCounts.put(desktop, new HashMap<>(entry.getValue()));
            }
        }

        for (final Desktop desktop : this.resultSet.getDesktops().values()) {
            if (!desktopToFailureCounts.containsKey(desktop)) {
                desktopToFailureCounts.put(desktop, this.getConnectionFailureToCountMap());
            }
        }

        for (final Map.Entry<Desktop, HashMap<String, Integer>> entry : desktopToFailureCounts.entrySet()) {
            // Keyed by getDesktopIdentifierId rather than getId, unlike the other roll-ups.
            output.put(entry.getKey().getDesktopIdentifierId(), this.getMetricDataArrayList("desktop", entry.getValue()));
        }
        return output;
    }

    public HashMap<String, ArrayList<IMetric>> getSessionConnectionFailureCountByApplicationInstance() {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        // Indexes failure logs by session key; these counts come from the logs directly, so
        // failures on sessions missing from getSessions still count here, unlike in the machine
        // map.
        final HashMap<String, ArrayList<ConnectionFailureLog>> sessionKeyToConnectionFailureLog = new HashMap<>();
        for (final ConnectionFailureLog connectionFailureLog : this.resultSet.getConnectionFailureLogs().values()) {
            if (sessionKeyToConnectionFailureLog.containsKey(connectionFailureLog.getSessionKey())) {
                sessionKeyToConnectionFailureLog.get(connectionFailureLog.getSessionKey()).add(connectionFailureLog);
            } else {
                sessionKeyToConnectionFailureLog.put(connectionFailureLog.getSessionKey(), new ArrayList<>(Collections.singletonList(connectionFailureLog)));
            }
        }

        final HashMap<Application, HashMap<String, Integer>> applicationToFailureCounts = new HashMap<>();
        final ArrayList<String> sessionKeysSeen = new ArrayList<>();
        // Each session's failures are counted once, for the first qualifying instance met with
        // that session key; since the values come from a map, which application gets them can
        // depend on iteration order.
        for (final ApplicationInstance applicationInstance : this.resultSet.getApplicationInstances().values()) {
            final String applicationId = applicationInstance.getApplicationId();
            final String sessionKey = applicationInstance.getSessionKey();
            if (applicationId == null || applicationId.isEmpty() || !this.resultSet.getApplications().containsKey(applicationId)
                    || sessionKey == null || sessionKey.isEmpty() || sessionKeysSeen.contains(sessionKey)) {
                continue;
            }

            // A list, so the contains check above grows linearly with the number of sessions seen.
            sessionKeysSeen.add(sessionKey);
            // A fresh zero-filled map per instance, so it can be stored directly below without
            // copying.
            final HashMap<String, Integer> connectionFailureToCountMap = this.getConnectionFailureToCountMap();
            if (sessionKeyToConnectionFailureLog.containsKey(applicationInstance.getSessionKey())) {
                for (final ConnectionFailureLog connectionFailureLog : sessionKeyToConnectionFailureLog.get(applicationInstance.getSessionKey())) {
                    final String key = connectionFailureLog.getSessionFailureCodeEnum();
                    // For example, two logs with code A and one with code B for this session give
                    // A=2, B=1 and zeros for the other codes.
                    connectionFailureToCountMap.put(key, connectionFailureToCountMap.get(key) + 1);
                }
            }

            final Application application = this.resultSet.getApplications().get(applicationInstance.getApplicationId());
            if (applicationToFailureCounts.containsKey(application)) {
                for (final Map.Entry<String, Integer> entry : connectionFailureToCountMap.entrySet()) {
                    applicationToFailureCounts.get(application).put(entry.getKey(), applicationToFailureCounts.get(application).get(entry.getKey()) + entry.getValue());
                }
            } else {
                // Stored without copying because the map was made for this instance and is not
                // shared.
                applicationToFailureCounts.put(application, connectionFailureToCountMap);
            }
        }

        // Applications with no counted sessions still get an all-zero entry.
        for (final Application application : this.resultSet.getApplications().values()) {
            if (!applicationToFailureCounts.containsKey(application)) {
                applicationToFailureCounts.put(application, this.getConnectionFailureToCountMap());
            }
        }

        for (final Map.Entry<Application, HashMap<String, Integer>> entry : applicationToFailureCounts.entrySet()) {
            output.put(entry.getKey().getId(), this.getMetricDataArrayList("application", entry.getValue()));
        }
        return output;
    }

    /**
     * Each failure log whose session key is in getSessions adds one to its machine's count for
     * that log's failure code. For example, three logs on sessions of machine M with codes A, A
     * and B give M = {A:2, B:1, all other codes 0}.
     */
    private HashMap<Machine, HashMap<String, Integer>> getMachineToSessionConnectionFailureCount() {
        final HashMap<Machine, HashMap<String, Integer>> output = new HashMap<>();
        final HashMap<String, ArrayList<ConnectionFailureLog>> sessionKeyToConnectionFailureLogs = new HashMap<>();
        for (final ConnectionFailureLog connectionFailureLog : this.resultSet.getConnectionFailureLogs().values()) {
            if (sessionKeyToConnectionFailureLogs.containsKey(connectionFailureLog.getSessionKey())) {
                sessionKeyToConnectionFailureLogs.get(connectionFailureLog.getSessionKey()).add(connectionFailureLog);
            } else {
                sessionKeyToConnectionFailureLogs.put(connectionFailureLog.getSessionKey(), new ArrayList<>(Collections.singletonList(connectionFailureLog)));
            }

            // Logs for unknown sessions are dropped, since there is no session to name a machine.
            if (!this.resultSet.getSessions().containsKey(connectionFailureLog.getSessionKey())) {
                continue;
            }
            final Session session = this.resultSet.getSessions().get(connectionFailureLog.getSessionKey());
            // Failures on sessions with an unknown machine are grouped under a null key
            final Machine machine;
            if (this.resultSet.getAllMachines().containsKey(session.getMachineId())) {
                machine = this.resultSet.getAllMachines().get(session.getMachineId());
            } else {
                machine = null;
            }
            final String key = connectionFailureLog.getSessionFailureCodeEnum();

            if (output.containsKey(machine)) {
                // The existing machine map was filled from the template plus this method's own
                // additions, so the code read here is present for template codes and for the
                // machine's first code.
                output.get(machine).put(key, output.get(machine).get(key) + 1);
            } else {
                final HashMap<String, Integer> connectionFailureToCount = this.getConnectionFailureToCountMap();
                // The first failure for a machine starts its map at 1 on top of the zeros for all
                // other codes.
                connectionFailureToCount.put(key, 1);
                output.put(machine, connectionFailureToCount);
            }
        }

        // Machines from getNonDdcMachines with no failures get all-zero maps, so they still appear
        // in every roll-up; machines outside that set appear only when they had failures.
        for (final Machine machine : this.resultSet.getNonDdcMachines().values()) {
            if (output.containsKey(machine)) {
                continue;
            }
            output.put(machine, this.getConnectionFailureToCountMap());
        }
        return output;
    }

    /**
     * Returns a new map on each call with every value of ENUM_SESSION_FAILURE_CODE set to 0, so
     * callers may change it freely; these values are the codes every roll-up reports.
     */
    private HashMap<String, Integer> getConnectionFailureToCountMap() {
        final HashMap<String, Integer> output = new HashMap<>();
        for (final String sessionFailureEnum : XenDesktopConstants.ENUM_SESSION_FAILURE_CODE.values()) {
            output.put(sessionFailureEnum, 0);
        }
        return output;
    }

    /**
     * Makes one INTEGER metric per code, with the code as key, a prettified name and the count as
     * text, then a Total metric with the sum. For example, {A:2, B:1, C:0} gives A, B and C in
     * HashMap order, then Total "3", all tagged mg_connection_failure_count_summary_for_ plus the
     * resource kind.
     */
    private ArrayList<IMetric> getMetricDataArrayList(final String resourceKind, HashMap<String, Integer> sessionStateToCounts) {
        final ArrayList<IMetric> output = new ArrayList<>();
        int counter = 0;
        if (sessionStateToCounts == null) {
            // A null map is reported as all codes at zero with a Total of 0, rather than failing.
            sessionStateToCounts = this.getConnectionFailureToCountMap();
        }
        for (final Map.Entry<String, Integer> sessionStateCountEntry : sessionStateToCounts.entrySet()) {
            // Summed across every code so the Total metric below matches the per-code metrics.
            counter += sessionStateCountEntry.getValue();
            output.add(new Metric(
                    sessionStateCountEntry.getKey(),
                    ResourceInformationHelper.prettifyCamelCasedString(sessionStateCountEntry.getKey()),
                    sessionStateCountEntry.getValue().toString(),
                    false,
                    null,
                    ExUnoDataType.INTEGER,
                    this.timestamp,
                    Sets.newHashSet("mg_connection_failure_count_summary_for_" + resourceKind)
            ));
        }

        // Appended last, so the Total always follows the per-code metrics in the list.
        output.add(new Metric(
                "Total",
                "Total",
                Integer.toString(counter),
                false,
                null,
                ExUnoDataType.INTEGER,
                this.timestamp,
                Sets.newHashSet("mg_connection_failure_count_summary_for_" + resourceKind)
        ));
        return output;
    }
}
