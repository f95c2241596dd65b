/*
 * Produces the Hypervisor_Average_Load_Index_Summary rows for one XDS subnode: its information is
 * looked up by the given instance key, the xen_desktop_hypervisor resources are collected for it,
 * and each resource becomes a thirteen-column record. The Id goes in as its raw value, while every
 * load figure passes through MetricHelper.safelyAdd first. getNodes lists the XDS subnode names.
 */
package com.ibm.tivoli.agent.bmpa.xd.attribute_groups;

import com.garterel.exuno.result.IResource;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupData;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupRecord;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.ISubnodeAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformation;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformationHolder;
import com.ibm.tivoli.agent.bmpa.xd.core.ExUnoDataProvider;
import com.ibm.tivoli.agent.bmpa.xd.helpers.MetricHelper;

import java.util.List;

public class HypervisorAverageLoadIndexSummary implements ISubnodeAttributeGroup {

    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public HypervisorAverageLoadIndexSummary(
            Provider<IAttributeGroupData> attributeGroupDataProvider,
            Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
            SubnodeInformationHolder subnodeInformationHolder,
            ExUnoDataProvider exUnoDataProvider) {
        this.attributeGroupDataProvider = attributeGroupDataProvider;
        this.attributeGroupRecordProvider = attributeGroupRecordProvider;
        this.subnodeInformationHolder = subnodeInformationHolder;
        this.exUnoDataProvider = exUnoDataProvider;
    }

    @Override
    public String getName() {
        return "Hypervisor_Average_Load_Index_Summary";
    }

    @Override
    public IAttributeGroupData gatherData(String instance, IDataGatheringRunState dataGatheringRunState)
            throws ApplicationException {

        // The instance parameter plays the role of the subnode key here.
        SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", instance);
        List<IResource> resources = exUnoDataProvider.collect("xen_desktop_hypervisor", subnodeInformation);

        // One data holder per call, filled with one record per resource in collection order.
        IAttributeGroupData attributeGroupData = this.attributeGroupDataProvider.get();
        for (IResource resource : resources) {
            IAttributeGroupRecord record = this.attributeGroupRecordProvider.get();

            // Column 0 is the raw Id value; unlike the metrics below it is not passed through the
            // helper.
            record.add(resource.getMetric("Id").getValue());

            // Columns 1 to 6 hold the raw load figures, EffectiveLoadIndex, CPU, Memory, Disk,
            // Network and SessionCount; columns 7 to 12 hold the same six as percentages, in the
            // same order. Each metric object is handed whole to MetricHelper.safelyAdd, and its
            // result is what the record stores.
            record.add(MetricHelper.safelyAdd(resource.getMetric("EffectiveLoadIndex")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("CPU")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("Memory")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("Disk")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("Network")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("SessionCount")));
            // The percentage block starts here, at position 7; keep it aligned with the raw block
            // above if a metric is added or removed.
            record.add(MetricHelper.safelyAdd(resource.getMetric("EffectiveLoadIndexAsPercent")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("CPUAsPercent")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("MemoryAsPercent")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("DiskAsPercent")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("NetworkAsPercent")));
            record.add(MetricHelper.safelyAdd(resource.getMetric("SessionCountAsPercent")));

            attributeGroupData.add(record);
        }

        // Empty data when no hypervisor resources are collected.
        return attributeGroupData;
    }

    @Override
    public List<String> getNodes() throws ApplicationException {
        return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
