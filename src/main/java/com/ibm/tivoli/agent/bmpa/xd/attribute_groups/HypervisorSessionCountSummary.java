/*
 * Builds a table of session counts, one row per hypervisor, for a monitored subnode. gatherData
 * resolves the "XDS" subnode for the given instance and collects its "xen_desktop_hypervisor"
 * resources through ExUnoDataProvider. It then emits one six-value record per resource. getNodes
 * supplies the instance names that gatherData accepts.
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
 * Reads the same resource kind as the connection-failure summary but pulls session metrics
 * instead.
 */
public class HypervisorSessionCountSummary implements ISubnodeAttributeGroup {

    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public HypervisorSessionCountSummary(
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
        // Group name reported to the framework for this table.
        return "Hypervisor_Session_Count_Summary";
    }

    @Override
    public IAttributeGroupData gatherData(String instance, IDataGatheringRunState dataGatheringRunState)
            throws ApplicationException {

        // Uses the same "XDS" kind as getNodes, so the listed names resolve here.
        SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", instance);
        // With no resources, the returned container holds no records.
        List<IResource> resources = exUnoDataProvider.collect("xen_desktop_hypervisor", subnodeInformation);

        IAttributeGroupData attributeGroupData = this.attributeGroupDataProvider.get();
        for (IResource resource : resources) {
            IAttributeGroupRecord record = this.attributeGroupRecordProvider.get();

            // Columns are positional: Id, total, desktop, application, anonymous, then peak
            // concurrent count.
            record.add(resource.getMetric("Id").getValue());
            // Only the total passes the metric object itself to MetricHelper.safelyAdd; the other
            // columns call getValue directly.
            record.add(MetricHelper.safelyAdd(resource.getMetric("TotalSessionCount")));
            record.add(resource.getMetric("DesktopSessionCount").getValue());
            record.add(resource.getMetric("ApplicationSessionCount").getValue());
            record.add(resource.getMetric("AnonymousSessionCount").getValue());
            record.add(resource.getMetric("PeakConcurrentSessionCount").getValue());

            // Each record is added only after all six values are in place.
            attributeGroupData.add(record);
        }

        return attributeGroupData;
    }

    @Override
    public List<String> getNodes() throws ApplicationException {
        // These names are the instance values that gatherData accepts.
        return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
