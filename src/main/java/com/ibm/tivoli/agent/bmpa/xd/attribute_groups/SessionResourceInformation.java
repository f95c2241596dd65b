/*
 * Builds the Session_Resource_Information table for one XDS subnode. It reads the same
 * xen_desktop_session resources that SessionConnectionDetails reads and emits one record per
 * session with its dates, exit and connection state, and user, machine and type identifiers.
 * getNodes lists the XDS subnode names, and gatherData resolves the given key under that same type
 * before collecting. Both session groups put SessionKey in the first column.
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

public class SessionResourceInformation implements ISubnodeAttributeGroup {
	private final Provider<IAttributeGroupData> attributeGroupDataProvider;
	private final Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private final SubnodeInformationHolder subnodeInformationHolder;
	private final ExUnoDataProvider exUnoDataProvider;

	@Inject
	public SessionResourceInformation(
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
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

	@Override
	public String getName() {
		return "Session_Resource_Information";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);

		List<IResource> resources = exUnoDataProvider.collect("xen_desktop_session", subnodeInformation);
		IAttributeGroupData data = attributeGroupDataProvider.get();
		for(IResource resource : resources) {
			// Values are appended in column order, so the sequence of add calls fixes each value's
			// position. Inserting one shifts every later column.
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();
			record.add(resource.getMetric("SessionKey").getValue());
			// The four date metrics (StartDate, EndDate, FailureDate, ConnectionStateChangeDate)
			// are handed to MetricHelper.jodaTimeDateTimeToITMTimestamp as metric objects, not as
			// values. Every other column calls getValue directly, so each of those metrics must be
			// non-null.
			record.add(MetricHelper.jodaTimeDateTimeToITMTimestamp(resource.getMetric("StartDate")));
			record.add(MetricHelper.jodaTimeDateTimeToITMTimestamp(resource.getMetric("EndDate")));
			record.add(resource.getMetric("ExitCode").getValue());
			record.add(resource.getMetric("ExitStatus").getValue());
			record.add(MetricHelper.jodaTimeDateTimeToITMTimestamp(resource.getMetric("FailureDate")));
			record.add(resource.getMetric("ConnectionState").getValue());
			record.add(MetricHelper.jodaTimeDateTimeToITMTimestamp(resource.getMetric("ConnectionStateChangeDate")));
			record.add(resource.getMetric("LifecycleState").getValue());
			record.add(resource.getMetric("CurrentConnectionId").getValue());
			record.add(resource.getMetric("UserId").getValue());
			record.add(resource.getMetric("MachineId").getValue());
			record.add(resource.getMetric("SessionType").getValue());
			record.add(resource.getMetric("IsAnonymous").getValue());
			// One record per resource, 14 values each. An empty resource list returns the data
			// object with no records.
			data.add(record);
		}

		return data;
	}

}
