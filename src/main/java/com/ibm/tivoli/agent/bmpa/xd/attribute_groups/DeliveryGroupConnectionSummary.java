/*
 * Builds the Delivery_Group_Connection_Summary attribute group. For a subnode key, gatherData
 * looks up the "XDS" subnode information and collects "xen_desktop_delivery_group" resources
 * through ExUnoDataProvider. It then turns each resource into one record of connection counts and
 * average durations. Data and record containers come from injected Guice providers, and getNodes
 * lists the "XDS" subnode names.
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

public class DeliveryGroupConnectionSummary implements ISubnodeAttributeGroup {
	private Provider<IAttributeGroupData> attributeGroupDataProvider;
	private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private SubnodeInformationHolder subnodeInformationHolder;
	private ExUnoDataProvider exUnoDataProvider;
	
	/**
	 * Guice supplies all four collaborators here. The fields are assigned only in this constructor
	 * and are then used by every gatherData and getNodes call.
	 */
	@Inject
	public DeliveryGroupConnectionSummary(Provider<IAttributeGroupData> attributeGroupDataProvider, 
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
		return "Delivery_Group_Connection_Summary";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		// The lookup uses subnode type "XDS", the same type getNodes lists names from, so the two
		// must change together.
		SubnodeInformation subnodeInformation = this.subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);
		// Each resource in this list becomes exactly one record. An empty list returns a data
		// object with no records.
		List<IResource> resources = this.exUnoDataProvider.collect("xen_desktop_delivery_group", subnodeInformation);
		IAttributeGroupData data = attributeGroupDataProvider.get();
		
		for (IResource resource : resources) {
			// A record is requested from the provider for each resource, filled with values in a
			// fixed order, then added to data.
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();
			
			// The first four values are read directly with getValue: Id, then the new, SecureICA
			// and total connection counts. This differs from the duration values below.
			record.add(resource.getMetric("Id").getValue());
			record.add(resource.getMetric("NewConnectionCount").getValue());
			record.add(resource.getMetric("SecureICAConnectionCount").getValue());
			record.add(resource.getMetric("ConnectionCount").getValue());
			// Nine durations follow, each as a Seconds then Milliseconds pair (LogOn, Brokering,
			// VMStart, HDX, Authentication, GroupPolicy, LogOnScripts, ProfileLoad, Interactive).
			// All 18 go through MetricHelper.safelyAdd, which brings the record to 22 values.
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageLogOnDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageLogOnDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageBrokeringDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageBrokeringDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageVMStartDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageVMStartDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageHDXDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageHDXDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageAuthenticationDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageAuthenticationDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageGroupPolicyDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageGroupPolicyDurationMilliseconds"))); 
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageLogOnScriptsDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageLogOnScriptsDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageProfileLoadDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageProfileLoadDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageInteractiveDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AverageInteractiveDurationMilliseconds")));
			
			// The record is added only after all 22 values, so every record in data has the same
			// length and order.
			data.add(record);
		}
		
		return data;
	}

	@Override
	public List<String> getNodes() throws ApplicationException {
		// This reads the same "XDS" subnode type that gatherData resolves keys against.
		return this.subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

}
