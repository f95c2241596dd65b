/*
 * Reports connection-failure counts by failure reason for each catalog of one monitored subnode.
 * gatherData resolves the subnode by key under the "XDS" type and collects "xen_desktop_catalog"
 * resources through ExUnoDataProvider. It builds one record per resource: the Id, a Total, and
 * then twenty-three per-reason counts. getNodes returns the subnode names of the same "XDS" type,
 * and getName names the group these records belong to.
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

public class CatalogConnectionFailureCountSummary implements ISubnodeAttributeGroup {
    /**
     * The providers are used so that each gatherData call gets its own data object and makes a
     * separate get() call for each catalog's record.
     */
    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public CatalogConnectionFailureCountSummary(Provider<IAttributeGroupData> attributeGroupDataProvider,
                                             Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
                                             SubnodeInformationHolder subnodeInformationHolder,
                                             ExUnoDataProvider exUnoDataProvider) {
        // Guice supplies all four dependencies through this constructor, and they are stored
        // unchanged.
        this.attributeGroupDataProvider = attributeGroupDataProvider;
        this.attributeGroupRecordProvider = attributeGroupRecordProvider;
        this.subnodeInformationHolder = subnodeInformationHolder;
        this.exUnoDataProvider = exUnoDataProvider;
    }

    @Override
    public String getName() {
        return "Catalog_Connection_Failure_Count_Summary";
    }

    @Override
    public IAttributeGroupData gatherData(String subNodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
        // The subnode type "XDS" must agree with the type used in getNodes, so that the names it
        // lists resolve here.
        SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subNodeKey);
        // This is the same resource type as the other catalog groups in this package; this group
        // reads only the failure metrics from each resource.
        List<IResource> resources = exUnoDataProvider.collect("xen_desktop_catalog", subnodeInformation);
        IAttributeGroupData attributeGroupData = this.attributeGroupDataProvider.get();
        // No resources means no records: the loop is skipped and the empty data object is
        // returned.
        for(IResource resource: resources) {
            IAttributeGroupRecord attributeGroupRecord = this.attributeGroupRecordProvider.get();
            // Every metric here is read with getValue directly, unlike
            // CatalogAverageLoadIndexSummary, which passes catalog metrics through
            // MetricHelper.safelyAdd.
            attributeGroupRecord.add(resource.getMetric("Id").getValue());
            // Total is copied as reported and is not computed from the per-reason counts that
            // follow it.
            attributeGroupRecord.add(resource.getMetric("Total").getValue());
            attributeGroupRecord.add(resource.getMetric("None").getValue());
            attributeGroupRecord.add(resource.getMetric("SessionPreparation").getValue());
            attributeGroupRecord.add(resource.getMetric("RegistrationTimeout").getValue());
            attributeGroupRecord.add(resource.getMetric("ConnectionTimeout").getValue());
            attributeGroupRecord.add(resource.getMetric("Licensing").getValue());
            attributeGroupRecord.add(resource.getMetric("Ticketing").getValue());
            attributeGroupRecord.add(resource.getMetric("Other").getValue());
            attributeGroupRecord.add(resource.getMetric("GeneralFail").getValue());
            attributeGroupRecord.add(resource.getMetric("MaintenanceMode").getValue());
            attributeGroupRecord.add(resource.getMetric("ApplicationDisabled").getValue());
            attributeGroupRecord.add(resource.getMetric("LicenseFeatureRefused").getValue());
            attributeGroupRecord.add(resource.getMetric("NoDesktopAvailable").getValue());
            // Record positions follow the order of these add calls, so adding or removing a reason
            // shifts every later value by one position.
            attributeGroupRecord.add(resource.getMetric("SessionLimitReached").getValue());
            attributeGroupRecord.add(resource.getMetric("DisallowedProtocol").getValue());
            attributeGroupRecord.add(resource.getMetric("ResourceUnavailable").getValue());
            attributeGroupRecord.add(resource.getMetric("ActiveSessionReconnectDisabled").getValue());
            attributeGroupRecord.add(resource.getMetric("NoSessionToReconnect").getValue());
            attributeGroupRecord.add(resource.getMetric("SpinUpFailed").getValue());
            attributeGroupRecord.add(resource.getMetric("Refused").getValue());
            attributeGroupRecord.add(resource.getMetric("ConfigurationSetFailure").getValue());
            attributeGroupRecord.add(resource.getMetric("NoMachineAvailable").getValue());
            attributeGroupRecord.add(resource.getMetric("MachineNotFunctional").getValue());
            attributeGroupRecord.add(resource.getMetric("Unknown").getValue());
            // Each record holds twenty-five values in total once it is appended: the Id, Total and
            // twenty-three reasons.
            attributeGroupData.add(attributeGroupRecord);
        }

        return attributeGroupData;
    }

    @Override
    public List<String> getNodes() throws ApplicationException {
        return subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
