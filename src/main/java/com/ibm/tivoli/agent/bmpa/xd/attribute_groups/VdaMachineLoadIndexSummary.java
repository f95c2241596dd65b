/*
 * Builds the load-index summary attribute group for VDA machines. It reads the same
 * "xen_desktop_vda_machine" resources as the other VDA machine groups for an "XDS" subnode and
 * emits one record per resource. Each record is the Id, then six raw load metrics, then the same
 * six metrics as percentages. getNodes reports the subnode names under "XDS" that gatherData's
 * lookup keys belong to.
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

/**
 * Attribute Group for summarizing load index values on VDA machines.
 */
public class VdaMachineLoadIndexSummary implements ISubnodeAttributeGroup {

    /**
     * Set once by the injected constructor; the record provider is asked for one record per
     * resource on each gatherData call.
     */
    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public VdaMachineLoadIndexSummary(Provider<IAttributeGroupData> attributeGroupDataProvider,
            Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
            SubnodeInformationHolder subnodeInformationHolder, ExUnoDataProvider exUnoDataProvider) {
        this.attributeGroupDataProvider = attributeGroupDataProvider;
        this.attributeGroupRecordProvider = attributeGroupRecordProvider;
        this.subnodeInformationHolder = subnodeInformationHolder;
        this.exUnoDataProvider = exUnoDataProvider;
    }

    /**
     * A fixed string naming this attribute group.
     */
    @Override
    public String getName() {
        return "VDA_Machine_Load_Index_Summary";
    }

    /**
     * An empty resource list gives back an empty container. Because lookup and collection happen
     * first, a throw in either ends the call before any container is requested.
     */
    @Override
    public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
        SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);
        List<IResource> resources = this.exUnoDataProvider.collect("xen_desktop_vda_machine", subnodeInformation);

        // Create our empty attribute group data
        IAttributeGroupData attributeGroupData = attributeGroupDataProvider.get();

        // One record per resource, in list order.
        for (IResource resource : resources) {
            IAttributeGroupRecord attributeGroupRecord = attributeGroupRecordProvider.get();

            // Add our data to the record in the order that the fields are specified in the TEMA XML file
            attributeGroupRecord.add(resource.getMetric("Id").getValue());

            // After Id, every column goes through MetricHelper.safelyAdd; only Id is read with
            // getValue directly.
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("EffectiveLoadIndex")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("CPU")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("Memory")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("Disk")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("Network")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("SessionCount")));
            // The percentage block repeats the six metrics above in the same order: load index,
            // CPU, memory, disk, network, session count. Keep both blocks aligned when either one
            // is edited, because record columns are matched by position.
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("EffectiveLoadIndexAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("CPUAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("MemoryAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("DiskAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("NetworkAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("SessionCountAsPercent")));

            // Add our record into the data group before moving to the next
            attributeGroupData.add(attributeGroupRecord);
        }

        // Contains as many records as resources were collected.
        return attributeGroupData;
    }

    /**
     * The same "XDS" type string as gatherData; keep the two in step.
     */
    @Override
    public List<String> getNodes() throws ApplicationException {
        return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
