/*
 * Builds the descriptive-information attribute group for VDA machines. For an "XDS" subnode it
 * collects "xen_desktop_vda_machine" resources and writes one record per machine. The record holds
 * identity, network, host, state-flag, registration, power, session, controller and role values,
 * then capacity, load-index maximum and delivery-group fields. getNodes supplies the subnode names
 * under the same "XDS" type that gatherData looks up.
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
 * Attribute Group for listing basic information about a VDA machine.
 */
public class VdaMachineResourceInformation implements ISubnodeAttributeGroup {

    /**
     * Stored once by the injected constructor; gatherData reads the holder and data provider on
     * every call.
     */
    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public VdaMachineResourceInformation(Provider<IAttributeGroupData> attributeGroupDataProvider,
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
        return "VDA_Machine_Resource_Information";
    }

    /**
     * Lookup and collection precede creation of the container, so a throw from either returns
     * nothing. An empty resource list returns an empty container.
     */
    @Override
    public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
        SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);
        List<IResource> resources = this.exUnoDataProvider.collect("xen_desktop_vda_machine", subnodeInformation);

        // Create our empty attribute group data
        IAttributeGroupData attributeGroupData = attributeGroupDataProvider.get();

        // Exactly one record per resource, in the order collect returned them.
        for (IResource resource : resources) {
            IAttributeGroupRecord attributeGroupRecord = attributeGroupRecordProvider.get();

            // Add our data to the record in the order that the fields are specified in the TEMA XML file
            attributeGroupRecord.add(resource.getMetric("Id").getValue());

            // Nearly all columns here call getValue directly on the named metric; only
            // SessionCapacity below goes through MetricHelper.safelyAdd.
            attributeGroupRecord.add(resource.getMetric("DnsName").getValue());
            attributeGroupRecord.add(resource.getMetric("LifecycleState").getValue());
            attributeGroupRecord.add(resource.getMetric("IPAddress").getValue());
            attributeGroupRecord.add(resource.getMetric("HostingServerName").getValue());
            attributeGroupRecord.add(resource.getMetric("IsAssigned").getValue());
            attributeGroupRecord.add(resource.getMetric("IsInMaintenanceMode").getValue());
            attributeGroupRecord.add(resource.getMetric("IsPendingUpdate").getValue());
            attributeGroupRecord.add(resource.getMetric("IsPreparing").getValue());
            attributeGroupRecord.add(resource.getMetric("AgentVersion").getValue());
            attributeGroupRecord.add(resource.getMetric("CurrentRegistrationState").getValue());
            attributeGroupRecord.add(resource.getMetric("LastDeregisteredCode").getValue());
            attributeGroupRecord.add(resource.getMetric("CurrentPowerState").getValue());
            attributeGroupRecord.add(resource.getMetric("CurrentSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("ControllerDnsName").getValue());
            attributeGroupRecord.add(resource.getMetric("FunctionalLevel").getValue());
            attributeGroupRecord.add(resource.getMetric("WindowsConnectionSetting").getValue());
            attributeGroupRecord.add(resource.getMetric("FaultState").getValue());
            attributeGroupRecord.add(resource.getMetric("OSType").getValue());
            attributeGroupRecord.add(resource.getMetric("MachineRole").getValue());
            // The only column in this group passed through MetricHelper.safelyAdd.
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("SessionCapacity")));
            // These two keys use lower-case underscore names, unlike the other metrics. Lookups go
            // by the exact string, so they have to stay spelled as shown.
            attributeGroupRecord.add(resource.getMetric("load_index_maximum_value").getValue());
            attributeGroupRecord.add(resource.getMetric("delivery_group_id").getValue());

            // Add our record into the data group before moving to the next
            attributeGroupData.add(attributeGroupRecord);
        }

        // One record per collected resource, or an empty container when there were none.
        return attributeGroupData;
    }

    /**
     * Shares the "XDS" type string with gatherData, so any change must be made in both places.
     */
    @Override
    public List<String> getNodes() throws ApplicationException {
        return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
