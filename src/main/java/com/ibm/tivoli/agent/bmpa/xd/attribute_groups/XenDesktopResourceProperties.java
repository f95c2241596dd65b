/*
 * Builds the XenDesktop_Resource_Properties attribute group. For a given XDS subnode it collects
 * the same "xen_desktop_connection_point" resources as the OData performance group. It emits one
 * three-value record per resource: the delivery controller, the active delivery controller and the
 * total user count. getNodes supplies the XDS subnode names that gatherData accepts, and Guice
 * injects the providers, the subnode holder and the collector.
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

public class XenDesktopResourceProperties implements ISubnodeAttributeGroup {
	
	private Provider<IAttributeGroupData> attributeGroupDataProvider;
	private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private final SubnodeInformationHolder subnodeInformationHolder;
	private ExUnoDataProvider exUnoDataProvider;
	

	@Inject
	public XenDesktopResourceProperties(Provider<IAttributeGroupData> attributeGroupDataProvider,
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
		return "XenDesktop_Resource_Properties";
	}

	@Override
	public IAttributeGroupData gatherData(String nodeName, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", nodeName);
		// This makes its own collect call with the same resource name and subnode information as
		// the performance group, rather than reusing that group's result; an empty list yields an
		// empty data object.
		List<IResource> resources = exUnoDataProvider.collect("xen_desktop_connection_point", subnodeInformation);
		IAttributeGroupData data = this.attributeGroupDataProvider.get();
		
		for (IResource resource : resources)
		{
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();

			// Values are appended in this order, so the delivery controller comes first, as in the
			// performance group's records, followed by the active controller and the user total.
			record.add(resource.getMetric("delivery_controller").getValue());
			record.add(resource.getMetric("active_delivery_controller").getValue());
			record.add(resource.getMetric("total_users").getValue());

			data.add(record);
		}
		
		return data;
	}


	@Override
	public List<String> getNodes() throws ApplicationException {
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

}
