/*
 * Builds the Desktop_Session_Count_Summary rows for one XDS subnode: the subnode's information is
 * looked up, the xen_desktop_desktop resources are collected for it, and each resource becomes one
 * record of four columns. getNodes offers the XDS subnode names.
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

public class DesktopSessionCountSummary implements ISubnodeAttributeGroup {
	private Provider<IAttributeGroupData> attributeGroupDataProvider;
	private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private SubnodeInformationHolder subnodeInformationHolder;
	private ExUnoDataProvider exUnoDataProvider;
	
	@Inject
	public DesktopSessionCountSummary(Provider<IAttributeGroupData> attributeGroupDataProvider, 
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
		return "Desktop_Session_Count_Summary";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		// The subnode key selects which XDS instance's information is used for collection.
		SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);
		List<IResource> resources = this.exUnoDataProvider.collect("xen_desktop_desktop", subnodeInformation);
		IAttributeGroupData data = attributeGroupDataProvider.get();
		
		// Resources become records in the order collect returns them, one record each.
		for (IResource resource : resources) {
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();
			
			// The add order fixes each value's position in the record: Id, Name,
			// AnonymousSessionCount, then PeakConcurrentSessionCount.
			record.add(resource.getMetric("Id").getValue());
			record.add(resource.getMetric("Name").getValue());
			record.add(resource.getMetric("AnonymousSessionCount").getValue());
			record.add(resource.getMetric("PeakConcurrentSessionCount").getValue());
			
			data.add(record);
		}
		
		// With no resources the result is empty data, not null.
		return data;
	}

	@Override
	public List<String> getNodes() throws ApplicationException {
		// Uses the same XDS type as gatherData's lookup.
		return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}
}
