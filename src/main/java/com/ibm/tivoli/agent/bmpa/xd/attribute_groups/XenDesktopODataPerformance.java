/*
 * Builds the XenDesktop_OData_Performance attribute group. For a requested XDS subnode it looks up
 * that node's subnode information and has ExUnoDataProvider collect the
 * "xen_desktop_connection_point" resources. Each resource becomes one record of fourteen values: a
 * delivery controller followed by thirteen elapsed-time metrics. getNodes lists the XDS subnode
 * names that gatherData can then be called with. Guice injects the collaborators.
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

public class XenDesktopODataPerformance implements ISubnodeAttributeGroup {
	
	/**
	 * These are Providers rather than instances, so gatherData can fetch a data object on each
	 * call and a record on each loop pass.
	 */
	private Provider<IAttributeGroupData> attributeGroupDataProvider;
	private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private final SubnodeInformationHolder subnodeInformationHolder;
	private ExUnoDataProvider exUnoDataProvider;
	

	@Inject
	public XenDesktopODataPerformance(Provider<IAttributeGroupData> attributeGroupDataProvider,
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
		return "XenDesktop_OData_Performance";
	}

	@Override
	public IAttributeGroupData gatherData(String nodeName, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		// Both this lookup and getNodes use the "XDS" type, so the names getNodes returns are the
		// names this lookup is keyed by.
		SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", nodeName);
		// If collect returns an empty list, the loop is skipped and an empty data object is
		// returned.
		List<IResource> resources = exUnoDataProvider.collect("xen_desktop_connection_point", subnodeInformation);
		IAttributeGroupData data = this.attributeGroupDataProvider.get();
		
		for (IResource resource : resources)
		{
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();

			// record.add appends values in sequence, so the order of these lines fixes each
			// value's position in the record; inserting or moving a line shifts every later value.
			record.add(resource.getMetric("delivery_controller").getValue());
			record.add(resource.getMetric("application_elapsed_time_ms").getValue());
			record.add(resource.getMetric("application_instance_elapsed_time_ms").getValue());
			// Only this metric is handed to MetricHelper.safelyAdd as the metric object itself;
			// every other line calls getValue directly on whatever getMetric returns.
			record.add(MetricHelper.safelyAdd(resource.getMetric("application_to_delivery_group_elapsed_time_ms")));
			record.add(resource.getMetric("catalog_elapsed_time_ms").getValue());
			record.add(resource.getMetric("connection_elapsed_time_ms").getValue());
			record.add(resource.getMetric("connection_failure_log_elapsed_time_ms").getValue());
			record.add(resource.getMetric("delivery_group_elapsed_time_ms").getValue());
			record.add(resource.getMetric("hypervisor_elapsed_time_ms").getValue());
			record.add(resource.getMetric("load_index_elapsed_time_ms").getValue());
			record.add(resource.getMetric("machine_failure_log_elapsed_time_ms").getValue());
			record.add(resource.getMetric("machine_elapsed_time_ms").getValue());
			record.add(resource.getMetric("session_elapsed_time_ms").getValue());
			record.add(resource.getMetric("user_elapsed_time_ms").getValue());

			data.add(record);
		}
		
		return data;
	}


	@Override
	public List<String> getNodes() throws ApplicationException {
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

}
