/*
 * Turns the events attached to each "xen_desktop_site" resource of one subnode into rows, one row
 * per event, each holding a timestamp, a failure code, a failure reason and a severity code.
 * gatherData resolves the subnode key under the "XDS" type, asks ExUnoDataProvider for the site
 * resources, then walks resources and their events in nested loops. getNodes lists names from the
 * same "XDS" type that gatherData looks keys up under. The four collaborators are injected once
 * and never reassigned.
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

public class SiteEvents implements ISubnodeAttributeGroup {

	/**
	 * Supplies the container that gatherData fills and returns; get() is called once per
	 * gatherData call.
	 */
	private Provider<IAttributeGroupData> attributeGroupDataProvider;
	private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private SubnodeInformationHolder subnodeInformationHolder;
	private ExUnoDataProvider exUnoDataProvider;

	@Inject
	public SiteEvents(
			Provider<IAttributeGroupData> attributeGroupDataProvider,
			Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
			SubnodeInformationHolder subnodeInformationHolder,
			ExUnoDataProvider exUnoDataProvider)
	{
		this.attributeGroupDataProvider = attributeGroupDataProvider;
		this.attributeGroupRecordProvider = attributeGroupRecordProvider;
		this.subnodeInformationHolder = subnodeInformationHolder;
		this.exUnoDataProvider = exUnoDataProvider;
	}

	@Override
	public String getName() {
		return "Site_Events";
	}

	/**
	 * Records are only added inside the inner loop, so an empty resource list, or resources
	 * without events, give back a data object with no rows.
	 */
	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);

		IAttributeGroupData attributeGroupData = attributeGroupDataProvider.get();
		List<IResource> resources = exUnoDataProvider.collect("xen_desktop_site", subnodeInformation);

		for(IResource resource : resources) {
			for(IResourceEvent event : resource.getEvents()) {
				// A record is requested from the provider for every event, so each event gets its
				// own get() call.
				IAttributeGroupRecord record = attributeGroupRecordProvider.get();
				record.add(MetricHelper.dateToITMTimestamp(event.getTimestamp()));
				// Code and reason both come from the same event type key, so the two columns
				// always describe one type.
				record.add(EventMetricHelper.getFailureCodeFromKey(event.getType()));
				record.add(EventMetricHelper.getFailureReasonFromKey(event.getType()));
				record.add(EventMetricHelper.getSeverityCodeFromInt(event.getSeverity()));
				attributeGroupData.add(record);
			}
		}
		return attributeGroupData;
	}

	@Override
	public List<String> getNodes() throws ApplicationException {
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

}
