/*
 * Collects per-application session counts, split by connection state, for one monitored subnode
 * and turns each application resource into one attribute-group record. gatherData looks up the
 * subnode by key under the "XDS" type and asks ExUnoDataProvider for the "xen_desktop_application"
 * resources. It then fills a data object from its provider with one record per resource. getNodes
 * lists the subnode names under the same "XDS" type, and getName supplies the name this group of
 * records is reported under.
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

public class ApplicationSessionConnectionStateCountSummary implements ISubnodeAttributeGroup {
    /**
     * These are held as providers so that each gatherData call obtains its own data object and
     * makes a separate get() call for every resource's record, instead of sharing one instance
     * across calls.
     */
    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public ApplicationSessionConnectionStateCountSummary(Provider<IAttributeGroupData> attributeGroupDataProvider,
                                             Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
                                             SubnodeInformationHolder subnodeInformationHolder,
                                             ExUnoDataProvider exUnoDataProvider) {
        // Guice passes all four dependencies to this constructor, and they are stored as given,
        // with no checks.
        this.attributeGroupDataProvider = attributeGroupDataProvider;
        this.attributeGroupRecordProvider = attributeGroupRecordProvider;
        this.subnodeInformationHolder = subnodeInformationHolder;
        this.exUnoDataProvider = exUnoDataProvider;
    }

    @Override
    public String getName() {
        return "Application_Sess_Conn_State_Cnt_Sum";
    }

    @Override
    public IAttributeGroupData gatherData(String subNodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
        // The "XDS" type here must match the one in getNodes, so that the names listed there
        // resolve to subnode information here.
        SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subNodeKey);
        List<IResource> resources = exUnoDataProvider.collect("xen_desktop_application", subnodeInformation);
        IAttributeGroupData attributeGroupData = this.attributeGroupDataProvider.get();
        // An empty resource list skips the loop, and the data object is returned with no records.
        for(IResource resource: resources) {
            IAttributeGroupRecord attributeGroupRecord = this.attributeGroupRecordProvider.get();
            // The Id comes first, followed by ten state counts. Each record receives its values in
            // the order of these add calls, so reordering them moves values into other positions
            // in the record.
            attributeGroupRecord.add(resource.getMetric("Id").getValue());
            attributeGroupRecord.add(resource.getMetric("UnknownSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("ConnectedSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("DisconnectedSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("TerminatedSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("PreparingSessionSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("ActiveSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("ReconnectingSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("NonBrokeredSessionSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("OtherSessionCount").getValue());
            attributeGroupRecord.add(resource.getMetric("PendingSessionCount").getValue());
            // The record is appended only after all eleven values are added, so every record in
            // the result has the same length.
            attributeGroupData.add(attributeGroupRecord);
        }

        return attributeGroupData;
    }

    @Override
    public List<String> getNodes() throws ApplicationException {
        return subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
