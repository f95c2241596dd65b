package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.LoadIndex;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.NonNullCountAndSum;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * {@code LoadIndexSummaryHelper} avoids a duplication of logic in manipulating load indexes.  Providing
 * one location, while still utilizing the {@link ResultSet} object,
 * allows one to pass in a specific type associated to the data being summarized, such as a {@link Machine},
 * or {@link Catalog}, to get the summarized data for that type.
 * <p>
 * Processing includes an average of each load index metric for a given resource,
 * as well as the processing of the raw load indexes that are contained within {@link ResultSet} that is
 * passed to the {@link LoadIndexSummaryHelper}.
 *
 */
public class LoadIndexSummaryHelper {

    private final ResultSet resultSet;
    private final Date timestamp;

    public LoadIndexSummaryHelper(ResultSet resultSet, long currentTimeMilliseconds) {
        this.resultSet = resultSet;
        this.timestamp = new Date(currentTimeMilliseconds);
    }

    /**
     * This method builds the load index summary metrics for each machine, using the machine ID as the key.
     *
     * @return machine id to metrics mapping.
     */
    public HashMap<String, ArrayList<IMetric>> getLoadIndexSummaryByMachine(){
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        for (Map.Entry<Machine, ArrayList<LoadIndex>> entry : resultSet.getMachineToLoadIndexes().entrySet()){
            output.put(entry.getKey().getId(), getMetricData("machine", entry.getValue()));
        }
        return output;
    }

    /**
     * This method will use all of the existing Catalogs in the result set to associate all valid machines to the
     * appropriate catalog. There has to be a valid reference from the machine to the
     * Catalog that the LoadIndex is reporting under.  If this reference is broken,
     * the LoadIndex instances will not be counted and summed to the appropriate Catalog.
     *
     * @return catalog id to metrics mapping
     */
    public HashMap<String, ArrayList<IMetric>> getLoadIndexSummaryByCatalog(){
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        HashMap<Catalog, ArrayList<LoadIndex>> catalogToLoadIndexes = new HashMap<>();
        HashMap<String, Catalog> catalogs = resultSet.getCatalogs();
        for (Map.Entry<Machine, ArrayList<LoadIndex>> entry : resultSet.getMachineToLoadIndexes().entrySet()){
            String key = entry.getKey().getCatalogId();
            if (!catalogs.containsKey(key)){
                continue;
            }
            Catalog catalog = catalogs.get(key);
            if (!catalogToLoadIndexes.containsKey(catalog)){
                catalogToLoadIndexes.put(catalog, new ArrayList<>(entry.getValue()));
            } else{
                catalogToLoadIndexes.get(catalog).addAll(entry.getValue());
            }
        }
        for (Map.Entry<Catalog, ArrayList<LoadIndex>> entry : catalogToLoadIndexes.entrySet()){
            output.put(entry.getKey().getId(), getMetricData("catalog", entry.getValue()));
        }
        return output;
    }

    /**
     * This method will use all of the existing Hypervisors in the result set to associate all valid machines to the
     * appropriate hypervisor. There has to be a valid reference from the machine to the
     * Hypervisor that the LoadIndex is reporting under.  If this reference is broken,
     * the LoadIndex instances will not be counted and summed to the appropriate Hypervisor.
     *
     * @return hypervisor id to metrics mapping
     */
    public HashMap<String, ArrayList<IMetric>> getLoadIndexSummaryByHypervisor(){
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        HashMap<Hypervisor, ArrayList<LoadIndex>> hypervisorToLoadIndexes = new HashMap<>();
        HashMap<String, Hypervisor> hypervisors = resultSet.getHypervisors();
        for (Map.Entry<Machine, ArrayList<LoadIndex>> entry : resultSet.getMachineToLoadIndexes().entrySet()){
            String key = entry.getKey().getHypervisorId();
            if (!hypervisors.containsKey(key)){
                continue;
            }
            Hypervisor hypervisor = hypervisors.get(key);
            if (!hypervisorToLoadIndexes.containsKey(hypervisor)){
                hypervisorToLoadIndexes.put(hypervisor, new ArrayList<>(entry.getValue()));
            } else{
                hypervisorToLoadIndexes.get(hypervisor).addAll(entry.getValue());
            }
        }
        for (Map.Entry<Hypervisor, ArrayList<LoadIndex>> entry : hypervisorToLoadIndexes.entrySet()){
            output.put(entry.getKey().getId(), getMetricData("hypervisor", entry.getValue()));
        }
        return output;
    }


    /**
     * This method will use all of the existing DesktopGroups in the result set to associate all valid machines to the
     * appropriate desktop group. There has to be a valid reference from the machine to the
     * DesktopGroup that the LoadIndex is reporting under.  If this reference is broken,
     * the LoadIndex instances will not be counted and summed to the appropriate DesktopGroup.
     *
     * @return delivery group id to metrics mapping
     */
    public HashMap<String, ArrayList<IMetric>> getLoadIndexSummaryByDeliveryGroup() {
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        HashMap<DesktopGroup, ArrayList<LoadIndex>> desktopGroupsToLoadIndexes = new HashMap<>();
        HashMap<String, DesktopGroup> desktopGroups = resultSet.getDesktopGroups();
        for (Map.Entry<Machine, ArrayList<LoadIndex>> entry : resultSet.getMachineToLoadIndexes().entrySet()){
            String key = entry.getKey().getDesktopGroupId();
            if (!desktopGroups.containsKey(key)){
                continue;
            }
            DesktopGroup desktopGroup = desktopGroups.get(key);
            if (!desktopGroupsToLoadIndexes.containsKey(desktopGroup)){
                desktopGroupsToLoadIndexes.put(desktopGroup, new ArrayList<>(entry.getValue()));
            } else{
                desktopGroupsToLoadIndexes.get(desktopGroup).addAll(entry.getValue());
            }
        }
        for (Map.Entry<DesktopGroup, ArrayList<LoadIndex>> entry : desktopGroupsToLoadIndexes.entrySet()){
            output.put(entry.getKey().getId(), getMetricData("delivery_group", entry.getValue()));
        }
        return output;
    }

    /**
     * Submits the raw load indexes present within result set to be counted and summed.  The resulting
     * metrics are returned for the site.
     *
     * @return metrics for the raw load indexes in the site.
     */
    public ArrayList<IMetric> getLoadIndexSummaryBySite(){
        return getMetricData("site", new ArrayList<>(resultSet.getLoadIndexes().values()));
    }

    /**
     * The {@code countAndSumLoadIndexes} method will utilize a list of {@link LoadIndex} to add up
     * all of the sums of each {@link LoadIndex} metric in the list to a {@link NonNullCountAndSum} instance.
     *
     * @param loadIndexes list of load indexes to be processed, assumed to be relevant the type that uses this method.
     * @return map containing a {@link NonNullCountAndSum} to collect the counts and sums of the metrics from processing.
     */
    private HashMap<String, NonNullCountAndSum> countAndSumLoadIndexes(List<LoadIndex> loadIndexes){
        HashMap<String, NonNullCountAndSum> metricToNonNullCountAndSum = new HashMap<>();

        final String CPU = "CPU";
        final String MEMORY = "Memory";
        final String DISK = "Disk";
        final String NETWORK = "Network";
        final String EFFECTIVE_LOAD_INDEX = "EffectiveLoadIndex";
        final String SESSION_COUNT = "SessionCount";

        metricToNonNullCountAndSum.put(EFFECTIVE_LOAD_INDEX, new NonNullCountAndSum());
        metricToNonNullCountAndSum.put(CPU, new NonNullCountAndSum());
        metricToNonNullCountAndSum.put(MEMORY, new NonNullCountAndSum());
        metricToNonNullCountAndSum.put(DISK, new NonNullCountAndSum());
        metricToNonNullCountAndSum.put(NETWORK, new NonNullCountAndSum());
        metricToNonNullCountAndSum.put(SESSION_COUNT, new NonNullCountAndSum());

        for (LoadIndex loadIndex : loadIndexes){
            if (loadIndex.getEffectiveLoadIndex() != Integer.MIN_VALUE){
                metricToNonNullCountAndSum.get(EFFECTIVE_LOAD_INDEX).addToSum(loadIndex.getEffectiveLoadIndex());
            }
            if (loadIndex.getCpu() != Integer.MIN_VALUE) {
                metricToNonNullCountAndSum.get(CPU).addToSum(loadIndex.getCpu());
            }
            if (loadIndex.getMemory() != Integer.MIN_VALUE) {
                metricToNonNullCountAndSum.get(MEMORY).addToSum(loadIndex.getMemory());
            }
            if (loadIndex.getDisk() != Integer.MIN_VALUE) {
                metricToNonNullCountAndSum.get(DISK).addToSum(loadIndex.getDisk());
            }
            if (loadIndex.getNetwork() != Integer.MIN_VALUE) {
                metricToNonNullCountAndSum.get(NETWORK).addToSum(loadIndex.getNetwork());
            }
            if (loadIndex.getSessionCount() != Integer.MIN_VALUE) {
                metricToNonNullCountAndSum.get(SESSION_COUNT).addToSum(loadIndex.getSessionCount());
            }
        }
        return metricToNonNullCountAndSum;
    }

    /**
     * This method uses {@link #countAndSumLoadIndexes(List)} to start the process of processing each type of load index into it's own
     * count and sum metric.  Then, an average is taken if the count for the metric is not 0.  A metric is
     * created, stored, and returned from the method.
     * <p>
     * While the kind of the resource the metrics will be stored on be referenced in a parameter for context, everything in terms
     * of the load indexes, metrics, and values from the metrics should be treated as a summary of them.  This helper method is
     * meant to take up the duplication of logic that would be needed to process the load indexes across many
     * loop statements broken up over the contained objects that have to be linked to a specific resource.
     *
     * @param resourceKind the kind of resource (such as site, machine, etc.) the processed metrics will be added to
     *
     * @param loadIndexes the processed load indexes
     * @return metric group containing the results of the processing
     */
    private ArrayList<IMetric> getMetricData
    (String resourceKind, ArrayList<LoadIndex> loadIndexes){
        ArrayList<IMetric> output = new ArrayList<>();
        String metricGroupName;
        if (resourceKind.equalsIgnoreCase("machine")) {
            metricGroupName = "mg_load_index_summary_for_machine";
        } else {
            metricGroupName = "mg_average_load_index_summary_for_" + resourceKind;
        }

        for (Map.Entry<String, NonNullCountAndSum> entry : countAndSumLoadIndexes(loadIndexes).entrySet()){
            if (entry.getValue().getCount() == 0) {
                continue;
            }

            Double average = 1.0 * entry.getValue().getSum() / entry.getValue().getCount();

            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
            DecimalFormat decimalFormat = (DecimalFormat)numberFormat;
            decimalFormat.applyPattern("#0.00");

            Double valueAsPercent = Double.parseDouble(decimalFormat.format((average / 10000.0) * 100.0));

            String percentKey = entry.getKey() + "AsPercent";

            output.add(new Metric(percentKey, ResourceInformationHelper.prettifyCamelCasedString(percentKey),
                    Double.toString(valueAsPercent), false, ExUnoUnit.PERCENT, ExUnoDataType.FLOAT, timestamp,
                    Sets.newHashSet(metricGroupName))
            );

            output.add(new Metric(entry.getKey(), ResourceInformationHelper.prettifyCamelCasedString(entry.getKey()),
                    Double.toString(average), false, null, ExUnoDataType.FLOAT, timestamp,
                    Sets.newHashSet(metricGroupName))
            );
        }
        return output;
    }

}
