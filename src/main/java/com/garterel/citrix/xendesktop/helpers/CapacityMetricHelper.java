/*
 * Estimates how many sessions VDA machines can hold and reports it as a "SessionCapacity" metric
 * per machine, catalog, delivery group, hypervisor and site. The constructor computes a
 * per-machine capacity map once from the result set's machine-to-load-index data. Each public
 * getter then groups VDA machine ids by a resource id, sums their capacities and wraps the sum in
 * a one-metric list. All metrics share the constructor's timestamp and the
 * "mg_resource_information" group.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.LoadIndex;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CapacityMetricHelper {
  private final ResultSet resultSet;
  private final HashMap<String, Double> machineIdToSessionCapacity;
  private final Date timestamp;

  public CapacityMetricHelper(ResultSet resultSet, long timestamp) {
    this.resultSet = resultSet;
    this.timestamp = new Date(timestamp);
    // Must run after resultSet is assigned, since the capacity map is read from it.
    this.machineIdToSessionCapacity = getMachineIdToSessionCapacity();
  }

  public HashMap<String, ArrayList<IMetric>> getVDAMachinePerformanceByVDAMachine() {
    HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

    for (Machine machine : resultSet.getVdaMachines().values()) {
      // Machines with no computed capacity are left out of this output instead of being reported
      // as zero.
      if (!machineIdToSessionCapacity.containsKey(machine.getId())) {
        continue;
      }

      output.put(machine.getId(), getMetricData(machineIdToSessionCapacity.get(machine.getId())));
    }

    return output;
  }

  public HashMap<String, ArrayList<IMetric>> getMachinePerformanceByCatalog() {
    HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
    HashMap<Catalog, ArrayList<String>> catalogToMachineIds = new HashMap<>();
    HashMap<String, Catalog> resources = resultSet.getCatalogs();

    for (Machine machine : resultSet.getVdaMachines().values()) {
      // Machines with an empty catalog id, or one not among the result set's catalogs, are
      // skipped, so catalogs with no matched machine never appear in the output.
      if (machine.getCatalogId().isEmpty() || !resources.containsKey(machine.getCatalogId())) {
        continue;
      }

      Catalog catalog = resources.get(machine.getCatalogId());
      // Collects machine ids under their catalog, creating a list for the first machine seen.
      if (catalogToMachineIds.containsKey(catalog)) {
        catalogToMachineIds.get(catalog).add(machine.getId());
      } else {
        catalogToMachineIds.put(catalog, new ArrayList<>(Collections.singletonList(machine.getId())));
      }
    }

    for (Map.Entry<Catalog, ArrayList<String>> entry : catalogToMachineIds.entrySet()) {
      // Output is keyed by catalog id. A catalog whose machines all lack a capacity still gets a
      // metric of 0.0.
      output.put(entry.getKey().getId(), getMetricData(getSessionCapacityForMachineIds(entry.getValue())));
    }

    return output;
  }

  public HashMap<String, ArrayList<IMetric>> getMachinePerformanceByDeliveryGroup() {
    HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
    HashMap<DesktopGroup, ArrayList<String>> desktopGroupToMachineIds = new HashMap<>();
    HashMap<String, DesktopGroup> resources = resultSet.getDesktopGroups();

    for (Machine machine : resultSet.getVdaMachines().values()) {
      // Unlike the catalog and hypervisor lookups, this one also checks for a null delivery group
      // id before the empty check.
      if (machine.getDesktopGroupId() == null || machine.getDesktopGroupId().isEmpty() || !resources.containsKey(machine.getDesktopGroupId())) {
        continue;
      }

      DesktopGroup desktopGroup = resources.get(machine.getDesktopGroupId());
      if (desktopGroupToMachineIds.containsKey(desktopGroup)) {
        desktopGroupToMachineIds.get(desktopGroup).add(machine.getId());
      } else {
        desktopGroupToMachineIds.put(desktopGroup, new ArrayList<>(Collections.singletonList(machine.getId())));
      }
    }

    for (Map.Entry<DesktopGroup, ArrayList<String>> entry : desktopGroupToMachineIds.entrySet()) {
      output.put(entry.getKey().getId(), getMetricData(getSessionCapacityForMachineIds(entry.getValue())));
    }

    return output;
  }

  public HashMap<String, ArrayList<IMetric>> getMachinePerformanceByHypervisor() {
    HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
    HashMap<Hypervisor, ArrayList<String>> hypervisorToMachineIds = new HashMap<>();
    HashMap<String, Hypervisor> resources = resultSet.getHypervisors();

    for (Machine machine : resultSet.getVdaMachines().values()) {
      if (machine.getHypervisorId().isEmpty() || !resources.containsKey(machine.getHypervisorId())) {
        continue;
      }

      Hypervisor hypervisor = resources.get(machine.getHypervisorId());
      if (hypervisorToMachineIds.containsKey(hypervisor)) {
        hypervisorToMachineIds.get(hypervisor).add(machine.getId());
      } else {
        hypervisorToMachineIds.put(hypervisor, new ArrayList<>(Collections.singletonList(machine.getId())));
      }
    }

    for (Map.Entry<Hypervisor, ArrayList<String>> entry : hypervisorToMachineIds.entrySet()) {
      output.put(entry.getKey().getId(), getMetricData(getSessionCapacityForMachineIds(entry.getValue())));
    }

    return output;
  }

  public ArrayList<IMetric> getMachinePerformanceBySite() {
    // Sums over every VDA machine id; ids without a computed capacity add nothing.
    return getMetricData(getSessionCapacityForMachineIds(resultSet.getVdaMachines().keySet()));
  }

  private ArrayList<IMetric> getMetricData(Double value) {
    // The value is written with Double.toString, so 20 sessions becomes "20.0", and no unit is
    // attached.
    IMetric metric = new Metric("SessionCapacity", "Session Capacity", Double.toString(value), false, null, ExUnoDataType.FLOAT, timestamp, Sets.newHashSet("mg_resource_information"));

    return new ArrayList<>(Collections.singletonList(metric));
  }

  private Double getSessionCapacityForMachineIds(Iterable<String> machineIds) {
    Double totalSessionCapacity = 0d;

    for (String machineId : machineIds) {
      if (!machineIdToSessionCapacity.containsKey(machineId)) {
        continue;
      }

      // Machine ids without a capacity entry were skipped above, so the sum is 0.0 when none
      // match.
      totalSessionCapacity += machineIdToSessionCapacity.get(machineId);
    }

    return totalSessionCapacity;
  }

  private HashMap<String, Double> getMachineIdToSessionCapacity() {
    HashMap<String, Double> output = new HashMap<>();

    for (Map.Entry<Machine, ArrayList<LoadIndex>> entry : resultSet.getMachineToLoadIndexes().entrySet()) {
      // Machines whose current session count is unset (Integer.MIN_VALUE) or zero are skipped,
      // which keeps the count usable as a divisor below.
      if (entry.getKey().getCurrentSessionCount() == Integer.MIN_VALUE || entry.getKey().getCurrentSessionCount() == 0) {
        continue;
      }

      // the last usable session count load index of the machine is used
      Integer sessionCountLoadIndex = Integer.MIN_VALUE;
      for (LoadIndex loadIndex : entry.getValue()) {
        // Unset or zero load indexes are ignored so they can never become the divisor.
        if (loadIndex.getSessionCount() == Integer.MIN_VALUE || loadIndex.getSessionCount() == 0) {
          continue;
        }

        sessionCountLoadIndex = loadIndex.getSessionCount();
      }

      // No usable load index was found, so the machine gets no capacity entry.
      if (sessionCountLoadIndex == Integer.MIN_VALUE) {
        continue;
      }

      // full load index divided by the load index per current session
      Double sessionCapacity = 10000d / ((double) sessionCountLoadIndex / entry.getKey().getCurrentSessionCount());

      // The cast keeps the division in floating point. For example, a load index of 2500 with 5
      // current sessions gives 500 per session, and 10000 / 500 = 20.0 sessions of capacity.
      output.put(entry.getKey().getId(), sessionCapacity);
    }

    return output;
  }
}
