/*
 * Reports the events attached to "xen_desktop_ddc_machine" resources of one "XDS" subnode, one row
 * per event rather than per resource. Each row has four values. The first is the event timestamp
 * converted by MetricHelper.dateToITMTimestamp. Next come a failure code and a failure reason,
 * both derived from the event type by EventMetricHelper, and last a severity code derived from the
 * integer severity. getNodes lists the subnode names, and gatherData turns one of them into rows.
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

public class DdcMachineEvents implements ISubnodeAttributeGroup {

  private Provider<IAttributeGroupData> attributeGroupDataProvider;
  private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
  private SubnodeInformationHolder subnodeInformationHolder;
  private ExUnoDataProvider exUnoDataProvider;

  @Inject
  public DdcMachineEvents(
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

    return "DDC_Machine_Events";
  }

  @Override
  public IAttributeGroupData gatherData(final String subnodeKey,
      final IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
    SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);

    // The data container is obtained before collecting, so it is still returned, empty, when no
    // resource has any events.
    IAttributeGroupData attributeGroupData = this.attributeGroupDataProvider.get();
    List<IResource> resources = this.exUnoDataProvider.collect("xen_desktop_ddc_machine", subnodeInformation);

    //
    // Build metrics from events.
    //
    for(IResource resource : resources) {
      // The nested loop flattens events: a resource with three events adds three rows and a
      // resource with none adds nothing. No resource Id is written, so a row carries only event
      // fields.
      for(IResourceEvent resourceEvent : resource.getEvents()) {
        IAttributeGroupRecord attributeGroupRecord = this.attributeGroupRecordProvider.get();

        // The timestamp is the first column, and the order of the four add calls fixes the column
        // order.
        attributeGroupRecord.add(MetricHelper.dateToITMTimestamp(resourceEvent.getTimestamp()));
        // The code and the reason are both looked up from the same event type value, so within a
        // row they describe the same type.
        attributeGroupRecord.add(EventMetricHelper.getFailureCodeFromKey(resourceEvent.getType()));
        attributeGroupRecord.add(EventMetricHelper.getFailureReasonFromKey(resourceEvent.getType()));
        // Severity arrives as an int on the event and is mapped to a code by EventMetricHelper
        // before it is stored.
        attributeGroupRecord.add(EventMetricHelper.getSeverityCodeFromInt(resourceEvent.getSeverity()));

        attributeGroupData.add(attributeGroupRecord);
      }
    }
    return attributeGroupData;
  }

  @Override
  public List<String> getNodes() throws ApplicationException {

    // This uses the "XDS" type that gatherData also uses for its lookup.
    return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
  }

}
