/*
 * Builds the connection-summary attribute group for VDA machines: gatherData looks up the subnode
 * under the "XDS" type, collects every "xen_desktop_vda_machine" resource for it through
 * ExUnoDataProvider, and turns each resource into one record of connection counts followed by
 * average duration metrics. getNodes lists the subnode names under the same "XDS" type, so the
 * names it returns and the keys gatherData looks up come from one holder. The two injected
 * providers supply the data container and the per-resource records.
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
 * Attribute Group for summarizing connection counts on virtual machines.
 */
public class VdaMachineConnectionSummary implements ISubnodeAttributeGroup {

    /**
     * All four collaborators are set once by the constructor and only read afterwards; gatherData
     * calls the holder and the data provider each time it runs.
     */
    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    /**
     * Guice supplies every argument; the constructor stores them as given without checks.
     */
    @Inject
    public VdaMachineConnectionSummary(Provider<IAttributeGroupData> attributeGroupDataProvider,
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
        return "VDA_Machine_Connection_Summary";
    }

    /**
     * The subnode lookup and the resource collection both run before the container is created, so
     * if either throws, no container is built. An empty resource list gives back an empty
     * container.
     */
    @Override
    public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
        SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);
        List<IResource> resources = this.exUnoDataProvider.collect("xen_desktop_vda_machine", subnodeInformation);

        // Create our empty attribute group data
        IAttributeGroupData attributeGroupData = attributeGroupDataProvider.get();

        // Each resource becomes exactly one record, added in the order the list returns them.
        for (IResource resource : resources) {
            IAttributeGroupRecord attributeGroupRecord = attributeGroupRecordProvider.get();

            // Add our data to the record in the order that the fields are specified in the TEMA XML file
            attributeGroupRecord.add(resource.getMetric("Id").getValue());
            // Like Id, these three count columns call getValue directly on the metric, unlike the
            // duration columns that follow.
            attributeGroupRecord.add(resource.getMetric("NewConnectionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("SecureICAConnectionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("ConnectionCount").getValue());

            // The average duration metrics are read through MetricHelper.safelyAdd
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageLogOnDurationSeconds")));
            // Each duration is added as a Seconds column followed by its Milliseconds column.
            // Removing or reordering one entry shifts every later column out of line with the
            // field order the record relies on.
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageLogOnDurationMilliseconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageBrokeringDurationSeconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageBrokeringDurationMilliseconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageVMStartDurationSeconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageVMStartDurationMilliseconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageHDXDurationSeconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageHDXDurationMilliseconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageAuthenticationDurationSeconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageAuthenticationDurationMilliseconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageGroupPolicyDurationSeconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageGroupPolicyDurationMilliseconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageLogOnScriptsDurationSeconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageLogOnScriptsDurationMilliseconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageProfileLoadDurationSeconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageProfileLoadDurationMilliseconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageInteractiveDurationSeconds")));
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("AverageInteractiveDurationMilliseconds")));

            // Add our record into the data group before moving to the next
            attributeGroupData.add(attributeGroupRecord);
        }

        // Holds one record per collected resource, or none at all.
        return attributeGroupData;
    }

    /**
     * Uses the same "XDS" type string as gatherData, so the two need to change together.
     */
    @Override
    public List<String> getNodes() throws ApplicationException {
        return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
