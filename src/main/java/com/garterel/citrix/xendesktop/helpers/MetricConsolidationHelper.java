/*
 * Merges per-resource metric lists gathered by a set of helper classes into one keyed map per kind
 * of resource, plus a flat list for the site. The constructor builds ten helpers from the same
 * result set and timestamp. For each kind it combines their maps with consolidateBasedOnKey, keyed
 * by resource id or key. It then logs everything at debug level and checks VDA session counts
 * against each other. Callers read the results through the getters, mainly
 * getKindToKeyToMetricData, which labels each map with a fixed kind string.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.IMetric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the merged output computed once in the constructor; no method changes these fields after
 * construction, though the getters return the live maps and lists.
 */
public class MetricConsolidationHelper
{

    /**
     * Maps each VDA machine id to its merged list, built from resource information, load index,
     * session state counts, peak concurrency, connection summary, failure counts and machine
     * performance, in that order.
     */
    private final HashMap<String, ArrayList<IMetric>> vdaMachineIdToMetrics;
    /**
     * Passed through unchanged from the resource information helper; it is not merged and is not
     * part of getKindToKeyToMetricData.
     */
    private final HashMap<String, String> vdaMachineIdToPowerStateEnum;
    private final HashMap<String, ArrayList<IMetric>> ddcMachineIdToMetrics;
    private final HashMap<String, ArrayList<IMetric>> catalogIdToMetrics;
    private final HashMap<String, ArrayList<IMetric>> deliveryGroupIdToMetrics;
    private final HashMap<String, ArrayList<IMetric>> hypervisorIdToMetrics;
    private final HashMap<String, ArrayList<IMetric>> applicationIdToMetrics;
    private final HashMap<String, ArrayList<IMetric>> desktopDeliveryGroupIdToMetrics;
    /**
     * Built by appending to the list returned for site resource information, so that list object
     * is the one that grows and is later returned.
     */
    private final ArrayList<IMetric> siteMetrics;
    /**
     * Used as the single key of the site map in getKindToKeyToMetricData.
     */
    private final String siteNameValue;

    /**
     * Filled from resource information plus one or two helper maps; the remaining slots of
     * consolidateBasedOnKey get empty maps, which add nothing.
     */
    private final HashMap<String, ArrayList<IMetric>> userIdToMetrics;
    private final HashMap<String, ArrayList<IMetric>> sessionKeyToMetrics;
    private final HashMap<String, ArrayList<IMetric>> applicationInstanceKeyToMetrics;

    /**
     * Every helper reads the same resultSet and currentTimeMilliseconds, so all metrics share one
     * time reference. All merging and the debug log happen here. A non-numeric session count value
     * in the VDA data makes Double.parseDouble throw, and that exception escapes the constructor.
     */
    public MetricConsolidationHelper(ResultSet resultSet, final Long currentTimeMilliseconds, final String siteNameValue, final String deliveryController)
    {
        this.siteNameValue = siteNameValue;

        // Each helper is created once and queried for several resource kinds below, so the
        // by-machine, by-catalog and other views come from the same computed state.
        ResourceInformationHelper resourceInformationHelper = new ResourceInformationHelper(resultSet, currentTimeMilliseconds);
        LoadIndexSummaryHelper loadIndexSummaryHelper = new LoadIndexSummaryHelper(resultSet, currentTimeMilliseconds);
        SessionCountHelper sessionCountHelper = new SessionCountHelper(resultSet, currentTimeMilliseconds);
        PeakConcurrentSessionCountHelper peakConcurrentSessionCountHelper = new PeakConcurrentSessionCountHelper (resultSet, currentTimeMilliseconds);
        ConnectionSummaryHelper connectionSummaryHelper = new ConnectionSummaryHelper(resultSet, currentTimeMilliseconds);
        InstanceSummaryHelper instanceSummaryHelper = new InstanceSummaryHelper(resultSet, currentTimeMilliseconds);
        SiteSummaryHelper siteSummaryHelper = new SiteSummaryHelper(resultSet, currentTimeMilliseconds);
        ConnectionFailureCountHelper connectionFailureCountHelper = new ConnectionFailureCountHelper(resultSet, currentTimeMilliseconds);
        CapacityMetricHelper capacityMetricHelper = new CapacityMetricHelper(resultSet, currentTimeMilliseconds);
        SessionHelper sessionHelper = new SessionHelper(resultSet, currentTimeMilliseconds);

        //Metrics
        //Machine
        vdaMachineIdToMetrics = consolidateBasedOnKey(resourceInformationHelper.getVdaMachineIdToResourceInformation(),
                loadIndexSummaryHelper.getLoadIndexSummaryByMachine(), sessionCountHelper.getSessionStateCountsByMachine(),
                peakConcurrentSessionCountHelper.getPeakConcurrentSessionCountByMachine(), connectionSummaryHelper.getConnectionSummaryMetricsByMachine(),
                connectionFailureCountHelper.getSessionConnectionFailureCountByMachine(), capacityMetricHelper.getVDAMachinePerformanceByVDAMachine());
        // Only resource information supplies this field and ddcMachineIdToMetrics; no other helper
        // contributes to them.
        vdaMachineIdToPowerStateEnum = resourceInformationHelper.getVdaMachineIdToPowerStateEnum();
        ddcMachineIdToMetrics = resourceInformationHelper.getDdcMachineIdToResourceInformation();

        //Catalog
        catalogIdToMetrics = consolidateBasedOnKey(resourceInformationHelper.getCatalogIdToResourceInformation(),
                loadIndexSummaryHelper.getLoadIndexSummaryByCatalog(), sessionCountHelper.getSessionStateCountsByCatalog(),
                peakConcurrentSessionCountHelper.getPeakConcurrentSessionCountByCatalog(), connectionSummaryHelper.getConnectionSummaryMetricsByCatalog(),
                connectionFailureCountHelper.getSessionConnectionFailureCountByCatalog(), capacityMetricHelper.getMachinePerformanceByCatalog());

        //DeliveryGroup
        deliveryGroupIdToMetrics = consolidateBasedOnKey(resourceInformationHelper.getDeliveryGroupIdToResourceInformation(),
                loadIndexSummaryHelper.getLoadIndexSummaryByDeliveryGroup(), sessionCountHelper.getSessionStateCountsByDeliveryGroup(),
                peakConcurrentSessionCountHelper.getPeakConcurrentSessionCountByDeliveryGroup(),
                connectionSummaryHelper.getConnectionSummaryMetricsByDeliveryGroup(), connectionFailureCountHelper.getSessionConnectionFailureCountByDeliveryGroup(),
                capacityMetricHelper.getMachinePerformanceByDeliveryGroup());

        //Hypervisor
        hypervisorIdToMetrics = consolidateBasedOnKey(resourceInformationHelper.getHypervisorIdToResourceInformation(),
                loadIndexSummaryHelper.getLoadIndexSummaryByHypervisor(), sessionCountHelper.getSessionStateCountsByHypervisor(),
                peakConcurrentSessionCountHelper.getPeakConcurrentSessionCountByHypervisor(), connectionSummaryHelper.getConnectionSummaryMetricsByHypervisor(),
                connectionFailureCountHelper.getSessionConnectionFailureCountByHypervisor(), capacityMetricHelper.getMachinePerformanceByHypervisor());

        //Application
        applicationIdToMetrics = consolidateBasedOnKey(resourceInformationHelper.getApplicationIdToResourceInformation(),
                instanceSummaryHelper.getApplicationInstancePerformanceByApplication(), sessionCountHelper.getSessionStateCountsByApplication(),
                peakConcurrentSessionCountHelper.getPeakConcurrentSessionCountByApplication(), connectionSummaryHelper.getConnectionSummaryMetricsByApplication(),
                connectionFailureCountHelper.getSessionConnectionFailureCountByApplicationInstance(), new HashMap<>());

        //Desktop
        desktopDeliveryGroupIdToMetrics = consolidateBasedOnKey(resourceInformationHelper.getDesktopIdToResourceInformation(),
                instanceSummaryHelper.getDesktopInstancePerformanceByDesktopId(), sessionCountHelper.getSessionStateCountsByDesktopId(),
                peakConcurrentSessionCountHelper.getPeakConcurrentSessionCountByDesktopId(), connectionSummaryHelper.getConnectionSummaryMetricsByDesktopId(),
                connectionFailureCountHelper.getSessionConnectionFailureCountByDesktopId(), new HashMap<>());

        //Site
        siteMetrics = resourceInformationHelper.getSiteResourceInformation(this.siteNameValue, deliveryController);
        // Site metrics are appended in a fixed order: resource information, session states, peak
        // concurrency, connection summary, resource counts, load index, failures, then
        // performance. This order is the order seen in the log and by callers.
        siteMetrics.addAll(sessionCountHelper.getSessionStateCountsForSite());
        // The peak concurrency helper gives a single metric for the site, so add is used here
        // rather than addAll.
        siteMetrics.add(peakConcurrentSessionCountHelper.getPeakConcurrentSessionCountForSite());
        siteMetrics.addAll(connectionSummaryHelper.getConnectionSummaryMetricsForSite());
        siteMetrics.addAll(siteSummaryHelper.getResourceCounts());
        siteMetrics.addAll(loadIndexSummaryHelper.getLoadIndexSummaryBySite());
        siteMetrics.addAll(connectionFailureCountHelper.getSessionConnectionFailureCountForSite());
        siteMetrics.addAll(capacityMetricHelper.getMachinePerformanceBySite());

        //User
        userIdToMetrics = consolidateBasedOnKey(resourceInformationHelper.getUserIdToResourceInformation(),
                sessionCountHelper.getSessionStateCountsByUserID(), connectionSummaryHelper.getConnectionSummaryMetricsByUserId(),
                new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());

        //Session
        sessionKeyToMetrics = consolidateBasedOnKey(resourceInformationHelper.getSessionIdToResourceInformation(),
                sessionHelper.getSessionAndActiveConnectionMetrics(), connectionSummaryHelper.getConnectionSummaryMetricsBySession(),
                new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());


        //Application Instance
        applicationInstanceKeyToMetrics = resourceInformationHelper.getApplicationInstancesResourceInformation();

        // Runs only after every field is assigned, because the log reads all of the merged maps.
        logAllMetricData();
    }

    /**
     * Returns the live list, not a copy, so changes by a caller are visible in later calls and in
     * getKindToKeyToMetricData.
     */
    public ArrayList<IMetric> getSiteMetrics()
    {
        return siteMetrics;
    }

    /**
     * Keys are VDA machine ids; the values are the strings from the resource information helper.
     */
    public HashMap<String, String> getVdaMachineIdToPowerStateEnum()
    {
        return vdaMachineIdToPowerStateEnum;
    }

    /**
     * Builds a new outer map on each call, but the inner maps are the fields themselves. The keys
     * are the kind labels, and each value maps a resource id or key to its metrics.
     */
    public HashMap<String, HashMap<String, ArrayList<IMetric>>> getKindToKeyToMetricData()
    {
        HashMap<String, HashMap<String, ArrayList<IMetric>>> output = new HashMap<>();
        output.put("xen_desktop_vda_machine", vdaMachineIdToMetrics);
        output.put("xen_desktop_ddc_machine", ddcMachineIdToMetrics);
        output.put("xen_desktop_catalog", catalogIdToMetrics);
        output.put("xen_desktop_delivery_group", deliveryGroupIdToMetrics);
        output.put("xen_desktop_hypervisor", hypervisorIdToMetrics);
        output.put("xen_desktop_application", applicationIdToMetrics);
        output.put("xen_desktop_desktop", desktopDeliveryGroupIdToMetrics);

        // The site has no id map of its own, so its list is wrapped in a one-entry map keyed by
        // siteNameValue, giving it the same shape as the other kinds.
        HashMap<String, ArrayList<IMetric>> siteMetricsMap = new HashMap<>();
        siteMetricsMap.put(siteNameValue, siteMetrics);
        output.put("xen_desktop_site", siteMetricsMap);

        output.put("xen_desktop_user", userIdToMetrics);
        output.put("xen_desktop_session", sessionKeyToMetrics);
        output.put("xen_desktop_application_instance", applicationInstanceKeyToMetrics);

        return output;
    }

    /**
     * Merges seven maps by key. Parameter names are only slot names: callers pass instance,
     * session or empty maps in some positions, and only position decides the order. A key found in
     * any map appears in the result, even if resource information lacks it. Example:
     * resourceInformation {m1:[A]} and sessionStateCount {m1:[B,C], m2:[D]} give {m1:[A,B,C],
     * m2:[D]}.
     */
    private HashMap<String, ArrayList<IMetric>> consolidateBasedOnKey(HashMap<String, ArrayList<IMetric>> resourceInformation,
                                                                      HashMap<String, ArrayList<IMetric>> machinePerformance,
                                                                      HashMap<String, ArrayList<IMetric>> sessionStateCount,
                                                                      HashMap<String, ArrayList<IMetric>> peakConcurrentSessionCount,
                                                                      HashMap<String, ArrayList<IMetric>> connectionSummary,
                                                                      HashMap<String, ArrayList<IMetric>> connectionFailureCount,
                                                                      HashMap<String, ArrayList<IMetric>> sessionCapacityMetrics)
    {
        // The input maps are not modified, but the lists inside them can be, as explained at the
        // put below.
        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();
        ArrayList<HashMap<String, ArrayList<IMetric>>> input = new ArrayList<>();
        input.add(resourceInformation);
        input.add(machinePerformance);
        input.add(sessionStateCount);
        input.add(peakConcurrentSessionCount);
        input.add(connectionSummary);
        input.add(connectionFailureCount);
        input.add(sessionCapacityMetrics);

        // Going through the maps in list order makes the earlier slots' metrics come first in each
        // merged list.
        for (HashMap<String, ArrayList<IMetric>> helperOutput : input)
        {
            for (Map.Entry<String, ArrayList<IMetric>> entry : helperOutput.entrySet())
            {
                // Duplicate metric types under one key are kept side by side; nothing is removed
                // or replaced.
                if (output.containsKey(entry.getKey()))
                {
                    output.get(entry.getKey()).addAll(entry.getValue());
                }
                else
                {
                    // The first list seen for a key is stored as is, not copied, so lists from
                    // later maps are appended onto that same object.
                    output.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return output;
    }

    /**
     * Public and free of side effects apart from logging, so it can be called again after
     * construction to log the same data.
     */
    public void logAllMetricData()
    {
        ExUnoLogger.debug("Start logging of metrics we are retrieving.");
        String value;

        ExUnoLogger.debug("VDA Machines:");
        // need to verify that ODATA results matched calculated results
        Double sessionCountFromResourceInformation;
        // These three hold the last non-null parsed value of each type for the current machine.
        // Null means that type was absent or only had null values.
        Double desktopSessionCount;
        Double applicationSessionCount;
        for (Map.Entry<String, ArrayList<IMetric>> entry : vdaMachineIdToMetrics.entrySet())
        {
            // Reset for each machine so that values from one machine never carry into the next
            // one's check.
            sessionCountFromResourceInformation = null;
            desktopSessionCount = null;
            applicationSessionCount = null;
            ExUnoLogger.debug("  machineId: <" + entry.getKey() + ">");
            for (IMetric metricData : entry.getValue())
            {
                value = (metricData.getValue() == null) ? "null" : "" + metricData.getValue(); // metric value may be null
                ExUnoLogger.debug("    metricData - key: <" + metricData.getType() + ">, value: <" + value + ">");
                // Null values are still logged but skipped here, so Double.parseDouble never sees
                // null.
                if (metricData.getValue() == null) {
                    continue;
                }
                // If a type appears more than once in the merged list, the later entry overwrites
                // the earlier one.
                if (metricData.getType().equals("CurrentSessionCount")) {
                    sessionCountFromResourceInformation = Double.parseDouble(metricData.getValue());
                } else if (metricData.getType().equals("DesktopSessionCount")) {
                    desktopSessionCount = Double.parseDouble(metricData.getValue());
                } else if (metricData.getType().equals("ApplicationSessionCount")) {
                    applicationSessionCount = Double.parseDouble(metricData.getValue());
                }
            }

            // The check runs only when all three counts were found. Example: CurrentSessionCount 5
            // with 3 desktop and 2 application sessions matches. With 3 and 1, it warns that 5.0
            // does not match 4.0.
            if (sessionCountFromResourceInformation != null && desktopSessionCount != null && applicationSessionCount != null) {
                double manualSessionCountTotal = desktopSessionCount + applicationSessionCount;
                // Double.equals compares exact values, so any difference at all, however small,
                // produces the warning.
                if (!sessionCountFromResourceInformation.equals(manualSessionCountTotal))
                {
                    ExUnoLogger.warn("The OData provided session count, <" + sessionCountFromResourceInformation + ">, does not match the calculated session count, <" + manualSessionCountTotal + ">!");
                }
            }
        }

        // The remaining sections only log each key's metrics; no cross-checks run for DDC
        // machines, catalogs, delivery groups, hypervisors, applications, desktops or the site.
        ExUnoLogger.debug("DDC Machines:");
        for (Map.Entry<String, ArrayList<IMetric>> entry : ddcMachineIdToMetrics.entrySet())
        {
            ExUnoLogger.debug("  machineId: <" + entry.getKey() + ">");
            for (IMetric metricData : entry.getValue())
            {
                value = (metricData.getValue() == null) ? "null" : "" + metricData.getValue(); // metric value may be null
                ExUnoLogger.debug("    metricData - key: <" + metricData.getType() + ">, value: <" + value + ">");
            }
        }

        ExUnoLogger.debug("Catalogs:");
        for (Map.Entry<String, ArrayList<IMetric>> entry : catalogIdToMetrics.entrySet())
        {
            ExUnoLogger.debug("  catalogId: <" + entry.getKey() + ">");
            for (IMetric metricData : entry.getValue())
            {
                value = (metricData.getValue() == null) ? "null" : "" + metricData.getValue(); // metric value may be null
                ExUnoLogger.debug("    metricData - key: <" + metricData.getType() + ">, value: <" + value + ">");
            }
        }

        ExUnoLogger.debug("DeliveryGroups:");
        for (Map.Entry<String, ArrayList<IMetric>> entry : deliveryGroupIdToMetrics.entrySet())
        {
            ExUnoLogger.debug("  deliveryGroupId: <" + entry.getKey() + ">");
            for (IMetric metricData : entry.getValue())
            {
                value = (metricData.getValue() == null) ? "null" : "" + metricData.getValue(); // metric value may be null
                ExUnoLogger.debug("    metricData - key: <" + metricData.getType() + ">, value: <" + value + ">");
            }
        }

        ExUnoLogger.debug("Hypervisors:");
        for (Map.Entry<String, ArrayList<IMetric>> entry : hypervisorIdToMetrics.entrySet())
        {
            ExUnoLogger.debug("  hypervisorId: <" + entry.getKey() + ">");
            for (IMetric metricData : entry.getValue())
            {
                value = (metricData.getValue() == null) ? "null" : "" + metricData.getValue(); // metric value may be null
                ExUnoLogger.debug("    metricData - key: <" + metricData.getType() + ">, value: <" + value + ">");
            }
        }

        ExUnoLogger.debug("Applications:");
        for (Map.Entry<String, ArrayList<IMetric>> entry : applicationIdToMetrics.entrySet())
        {
            ExUnoLogger.debug("  applicationId: <" + entry.getKey() + ">");
            for (IMetric metricData : entry.getValue())
            {
                value = (metricData.getValue() == null) ? "null" : "" + metricData.getValue(); // metric value may be null
                ExUnoLogger.debug("    metricData - key: <" + metricData.getType() + ">, value: <" + value + ">");
            }
        }

        ExUnoLogger.debug("Desktops:");
        for (Map.Entry<String, ArrayList<IMetric>> entry : desktopDeliveryGroupIdToMetrics.entrySet())
        {
            ExUnoLogger.debug("  desktopId: <" + entry.getKey() + ">");
            for (IMetric metricData : entry.getValue())
            {
                value = (metricData.getValue() == null) ? "null" : "" + metricData.getValue(); // metric value may be null
                ExUnoLogger.debug("    metricData - key: <" + metricData.getType() + ">, value: <" + value + ">");
            }
        }

        // The site list has no keys, so its entries are logged directly under one heading.
        ExUnoLogger.debug("Site:");
        for (IMetric metricData : siteMetrics)
        {
            value = (metricData.getValue() == null) ? "null" : "" + metricData.getValue(); // metric value may be null
            ExUnoLogger.debug("    metricData - key: <" + metricData.getType() + ">, value: <" + value + ">");
        }

        // Users, sessions and application instances are not part of this log, even though they are
        // in getKindToKeyToMetricData.
        ExUnoLogger.debug("end logging of metrics we are retrieving.");
    }
}
