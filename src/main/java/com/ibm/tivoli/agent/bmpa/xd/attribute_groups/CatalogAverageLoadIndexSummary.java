/*
 * Builds a load-index summary for each catalog of one monitored subnode, with one attribute-group
 * record per catalog resource. gatherData resolves the subnode under the "XDS" type and fetches
 * "xen_desktop_catalog" resources through ExUnoDataProvider. For each resource it appends a record
 * holding the Id, followed by raw and percentage load figures. getNodes lists the subnodes of the
 * same "XDS" type, which ties the two methods to one set of subnode names.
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

public class CatalogAverageLoadIndexSummary implements ISubnodeAttributeGroup {
    /**
     * The providers give gatherData its own data object per call and a separate get() call for
     * each catalog's record, rather than one shared instance.
     */
    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public CatalogAverageLoadIndexSummary(Provider<IAttributeGroupData> attributeGroupDataProvider,
                                             Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
                                             SubnodeInformationHolder subnodeInformationHolder,
                                             ExUnoDataProvider exUnoDataProvider) {
        // Guice passes all four dependencies to this constructor, and they are stored as given.
        this.attributeGroupDataProvider = attributeGroupDataProvider;
        this.attributeGroupRecordProvider = attributeGroupRecordProvider;
        this.subnodeInformationHolder = subnodeInformationHolder;
        this.exUnoDataProvider = exUnoDataProvider;
    }

    @Override
    public String getName() {
        return "Catalog_Average_Load_Index_Summary";
    }

    @Override
    public IAttributeGroupData gatherData(String subNodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
        SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subNodeKey);
        // CatalogConnectionFailureCountSummary and CatalogResourceInformation collect this same
        // resource type, and each group reads a different set of metrics from the same resources.
        List<IResource> resources = exUnoDataProvider.collect("xen_desktop_catalog", subnodeInformation);
        IAttributeGroupData attributeGroupData = this.attributeGroupDataProvider.get();
        // With no resources, the loop is skipped and the data object is returned empty.
        for(IResource resource: resources) {
            IAttributeGroupRecord attributeGroupRecord = this.attributeGroupRecordProvider.get();
            // Only the Id is read directly with getValue. Every load figure below passes the
            // metric itself to MetricHelper.safelyAdd, and whatever that returns is what gets
            // added.
            attributeGroupRecord.add(resource.getMetric("Id").getValue());
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("EffectiveLoadIndex")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("CPU")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("Memory")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("Disk")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("Network")));
            // The six raw figures (load index, CPU, memory, disk, network and session count) come
            // first, then the same six as percentages in the same order. Values take positions in
            // the order of these add calls.
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("SessionCount")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("EffectiveLoadIndexAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("CPUAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("MemoryAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("DiskAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("NetworkAsPercent")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("SessionCountAsPercent")));
            attributeGroupData.add(attributeGroupRecord);
        }

        return attributeGroupData;
    }

    @Override
    public List<String> getNodes() throws ApplicationException {
        return subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
