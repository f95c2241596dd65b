/*
 * Builds the Session_Connection_Details table for one XDS subnode. gatherData looks up the
 * subnode, asks ExUnoDataProvider for its xen_desktop_session resources, and turns each resource
 * into one record of connection, client and logon-timing values. getNodes supplies the subnode
 * names a caller passes back as subnodeKey, and both methods use the same "XDS" type string. The
 * injected providers supply the data container and each record, and the class holds nothing else
 * between calls.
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

public class SessionConnectionDetails implements ISubnodeAttributeGroup {
	private final Provider<IAttributeGroupData> attributeGroupDataProvider;
	private final Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private final SubnodeInformationHolder subnodeInformationHolder;
	private final ExUnoDataProvider exUnoDataProvider;

	@Inject
	public SessionConnectionDetails(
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
	public List<String> getNodes() throws ApplicationException {
		// Uses the same "XDS" type as the lookup in gatherData, so each name returned here is
		// looked up under that type when it comes back as subnodeKey.
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

	@Override
	public String getName() {
		return "Session_Connection_Details";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);

		// Reads the same xen_desktop_session collection as SessionResourceInformation. An empty
		// list returns a data object with no records.
		List<IResource> resources = exUnoDataProvider.collect("xen_desktop_session", subnodeInformation);
		IAttributeGroupData data = attributeGroupDataProvider.get();
		for(IResource resource : resources) {
			// A record is requested from the provider for each resource, and values are appended
			// by position. The order of the add calls below is the column order, so moving or
			// inserting one shifts every later column.
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();
			// SessionKey and session_duration_seconds call getValue on the metric directly, so the
			// metric object must be non-null here. Most later columns go through
			// MetricHelper.safelyAdd instead.
			record.add(resource.getMetric("SessionKey").getValue());
			record.add(resource.getMetric("session_duration_seconds").getValue());
			record.add(MetricHelper.safelyAdd(resource.getMetric("machine_name")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("client_name")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("client_address")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("client_version")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("protocol")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("connected_via_host_name")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("connected_via_ip_address")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("launched_via_host_name")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("launched_via_ip_address")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("is_reconnect")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("is_secure_ica")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("user_upn")));
			// application_name is the one later column that, like the first two, calls getValue
			// directly rather than going through MetricHelper.safelyAdd.
			record.add(resource.getMetric("application_name").getValue());
			// Logon timings come in pairs, each phase's seconds value followed by its milliseconds
			// value. The phases run from the overall logon through brokering, VM start, HDX,
			// authentication, group policy, logon scripts and profile load to interactive, which
			// gives 18 columns ending the record.
			record.add(MetricHelper.safelyAdd(resource.getMetric("LogOnDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("LogOnDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("BrokeringDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("BrokeringDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("VMStartDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("VMStartDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("HDXDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("HDXDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AuthenticationDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("AuthenticationDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("GroupPolicyDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("GroupPolicyDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("LogOnScriptsDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("LogOnScriptsDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("ProfileLoadDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("ProfileLoadDurationMilliseconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("InteractiveDurationSeconds")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("InteractiveDurationMilliseconds")));
			// The finished record joins the data object only after all 33 values are added. An
			// exception from any getMetric or getValue call above leaves the method before the
			// record is added.
			data.add(record);
		}

		return data;
	}

}
