/*
 * Turns the event history of VDA machines on one XDS subnode into rows, one row per event rather
 * than one per machine. gatherData resolves the subnode and collects the xen_desktop_vda_machine
 * resources through ExUnoDataProvider. It then walks each resource's events and converts
 * timestamp, type and severity through MetricHelper and EventMetricHelper into four fields. The
 * failure count summary group reads the same resource type, so both groups cover the same machines
 * but shape the data differently. getNodes exposes the XDS subnode names that gatherData accepts
 * as keys.
 */
package com.ibm.tivoli.agent.bmpa.xd.attribute_groups;

import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;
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

import com.ibm.tivoli.agent.bmpa.xd.helpers.EventMetricHelper;

public class VdaMachineEvents implements ISubnodeAttributeGroup {

    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public VdaMachineEvents(Provider<IAttributeGroupData> attributeGroupDataProvider,
            Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
            SubnodeInformationHolder subnodeInformationHolder, ExUnoDataProvider exUnoDataProvider) {
        this.attributeGroupDataProvider = attributeGroupDataProvider;
        this.attributeGroupRecordProvider = attributeGroupRecordProvider;
        this.subnodeInformationHolder = subnodeInformationHolder;
        this.exUnoDataProvider = exUnoDataProvider;
    }

    @Override
    public String getName() {
        return "VDA_Machine_Events";
    }

    @Override
    public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
        SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);
        // The container is requested before collecting, so an empty container is returned when no
        // resource or no event is found.
        IAttributeGroupData data = this.attributeGroupDataProvider.get();

        // Grab the XEN_DESKTOP_VDA_MACHINE resources and iterate through the events
        List<IResource> resources = this.exUnoDataProvider.collect("xen_desktop_vda_machine", subnodeInformation);
        for (IResource resource : resources) {
            // A machine with no events adds no rows. For example, 3 machines carrying 2, 0 and 5
            // events give 7 records.
            for(IResourceEvent event : resource.getEvents()) {
                IAttributeGroupRecord record = this.attributeGroupRecordProvider.get();

                // Add our data to the record in the order that the fields are specified in the TEMA XML file
                record.add(MetricHelper.dateToITMTimestamp(event.getTimestamp()));
                // The same event type key is looked up twice, once for a failure code and once for
                // a reason, giving two columns from one value.
                record.add(EventMetricHelper.getFailureCodeFromKey(event.getType()));
                record.add(EventMetricHelper.getFailureReasonFromKey(event.getType()));
                // Severity arrives as an int and is mapped to a code separately from the type, so
                // it can differ between events of the same type.
                record.add(EventMetricHelper.getSeverityCodeFromInt(event.getSeverity()));


                // Add our record into the data group before moving to the next
                data.add(record);
            }
        }
        return data;
    }

    @Override
    public List<String> getNodes() throws ApplicationException {
        // Uses the same XDS type string as gatherData; the two must change together.
        return subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
