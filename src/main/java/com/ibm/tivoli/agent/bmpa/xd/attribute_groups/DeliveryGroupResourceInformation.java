/*
 * Builds the Delivery_Group_Resource_Information attribute group from the same
 * "xen_desktop_delivery_group" resources that the connection summary uses, but records descriptive
 * and capacity fields instead. For a subnode key, gatherData resolves "XDS" subnode information
 * and collects the resources. It adds one record per resource to a data object from the injected
 * provider, and getNodes lists the "XDS" subnode names.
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

public class DeliveryGroupResourceInformation implements ISubnodeAttributeGroup {
	private Provider<IAttributeGroupData> attributeGroupDataProvider;
	private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private SubnodeInformationHolder subnodeInformationHolder;
	private ExUnoDataProvider exUnoDataProvider;
	
	@Inject
	public DeliveryGroupResourceInformation(Provider<IAttributeGroupData> attributeGroupDataProvider, 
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
		return "Delivery_Group_Resource_Information";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);
		// This is the same resource type that DeliveryGroupConnectionSummary collects. An empty
		// list leaves data without records.
		List<IResource> resources = this.exUnoDataProvider.collect("xen_desktop_delivery_group", subnodeInformation);
		IAttributeGroupData data = attributeGroupDataProvider.get();
		
		for (IResource resource : resources) {
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();
			
			// Each record gets nine values in this fixed order, starting with Id and Name. Every
			// value except SessionCapacity is read directly with getValue.
			record.add(resource.getMetric("Id").getValue());
			record.add(resource.getMetric("Name").getValue());
			record.add(resource.getMetric("IsRemotePC").getValue());
			record.add(resource.getMetric("DesktopKind").getValue());
			record.add(resource.getMetric("LifecycleState").getValue());
			record.add(resource.getMetric("SessionSupport").getValue());
			record.add(resource.getMetric("DeliveryType").getValue());
			// SessionCapacity is the only value in this group passed through
			// MetricHelper.safelyAdd.
			record.add(MetricHelper.safelyAdd(resource.getMetric("SessionCapacity")));
			// This metric key is lowercase with underscores, unlike the others, and is looked up
			// exactly as written.
			record.add(resource.getMetric("load_index_maximum_value").getValue());
			
			// The record is added once all nine values are in place.
			data.add(record);
		}
		
		return data;
	}

	@Override
	public List<String> getNodes() throws ApplicationException {
		// This uses the same "XDS" subnode type that gatherData looks up keys under.
		return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}
}
