/*
 * Builds a table of connection-failure counts, one row per hypervisor, for a monitored subnode.
 * gatherData looks up the subnode information for the "XDS" kind and the given instance. It asks
 * ExUnoDataProvider to collect the "xen_desktop_hypervisor" resources for that subnode and turns
 * each resource into one record. Each record holds 25 values in a fixed order: Id, Total, then 23
 * counts by failure reason. getNodes supplies the "XDS" subnode names that callers pass back to
 * gatherData as the instance.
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

import java.util.List;

public class HypervisorConnectionFailureCountSummary implements ISubnodeAttributeGroup {

    /**
     * Supplies the container that gatherData fills and returns, fetched once per gatherData call.
     */
    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    /**
     * Supplies one record per collected resource.
     */
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public HypervisorConnectionFailureCountSummary(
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
        return "Hypervisor_Connection_Failure_Count_Summary";
    }

    @Override
    public IAttributeGroupData gatherData(String instance, IDataGatheringRunState dataGatheringRunState)
            throws ApplicationException {

        // Uses the same "XDS" kind as getNodes, so each name that getNodes lists resolves to its
        // subnode here.
        SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", instance);
        // Every resource of this kind becomes one record below; an empty list yields a container
        // with no records.
        List<IResource> resources = exUnoDataProvider.collect("xen_desktop_hypervisor", subnodeInformation);

        IAttributeGroupData attributeGroupData = this.attributeGroupDataProvider.get();
        for (IResource resource : resources) {
            IAttributeGroupRecord record = this.attributeGroupRecordProvider.get();

            // Values are appended by position, so the order of these add calls defines the
            // columns: moving, adding or dropping one shifts every later column (Id is column 1,
            // Total column 2, Unknown column 25).
            record.add(resource.getMetric("Id").getValue());
            record.add(resource.getMetric("Total").getValue());
            record.add(resource.getMetric("None").getValue());
            record.add(resource.getMetric("SessionPreparation").getValue());
            record.add(resource.getMetric("RegistrationTimeout").getValue());
            record.add(resource.getMetric("ConnectionTimeout").getValue());
            record.add(resource.getMetric("Licensing").getValue());
            record.add(resource.getMetric("Ticketing").getValue());
            record.add(resource.getMetric("Other").getValue());
            // The reason counts continue in the same fixed sequence; each value is read by exact
            // metric name from the resource.
            record.add(resource.getMetric("GeneralFail").getValue());
            record.add(resource.getMetric("MaintenanceMode").getValue());
            record.add(resource.getMetric("ApplicationDisabled").getValue());
            record.add(resource.getMetric("LicenseFeatureRefused").getValue());
            record.add(resource.getMetric("NoDesktopAvailable").getValue());
            record.add(resource.getMetric("SessionLimitReached").getValue());
            record.add(resource.getMetric("DisallowedProtocol").getValue());
            record.add(resource.getMetric("ResourceUnavailable").getValue());
            record.add(resource.getMetric("ActiveSessionReconnectDisabled").getValue());
            record.add(resource.getMetric("NoSessionToReconnect").getValue());
            record.add(resource.getMetric("SpinUpFailed").getValue());
            record.add(resource.getMetric("Refused").getValue());
            record.add(resource.getMetric("ConfigurationSetFailure").getValue());
            record.add(resource.getMetric("NoMachineAvailable").getValue());
            record.add(resource.getMetric("MachineNotFunctional").getValue());
            record.add(resource.getMetric("Unknown").getValue());

            // The record joins the result only after all 25 values are appended.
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
