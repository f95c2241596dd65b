/*
 * Builds the Site_Connection_Failure_Count_Summary table for one XDS subnode. gatherData resolves
 * the subnode, collects its xen_desktop_site resources from ExUnoDataProvider, and turns each into
 * one record: a total followed by a count for each connection-failure category. getNodes, declared
 * last here, lists the XDS subnode names that callers pass back as subnodeKey. The only state is
 * the four injected collaborators.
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

public class SiteConnectionFailureCountSummary implements ISubnodeAttributeGroup {

	/**
	 * Set only by the constructor; nothing in this class assigns them again.
	 */
	private Provider<IAttributeGroupData> attributeGroupDataProvider;
	private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private SubnodeInformationHolder subnodeInformationHolder;
	private ExUnoDataProvider exUnoDataProvider;

	@Inject
	public SiteConnectionFailureCountSummary(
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
		return "Site_Connection_Failure_Count_Summary";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);

		// Uses the site-level collection, not the session collection the two session groups read.
		// Each site resource becomes one record, and an empty list leaves the data object empty.
		List<IResource> resources = exUnoDataProvider.collect("xen_desktop_site", subnodeInformation);
		IAttributeGroupData data = attributeGroupDataProvider.get();
		for(IResource resource : resources) {
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();
			// Total calls getValue directly, so that metric must be non-null on every resource.
			// Each category after it goes through MetricHelper.safelyAdd instead.
			record.add(resource.getMetric("Total").getValue());
			// Categories follow in a fixed order, from None through Unknown, 23 in all, which
			// makes 24 values per record with Total. This order is the column order, so adding,
			// removing or moving one category shifts every later count.
			record.add(MetricHelper.safelyAdd(resource.getMetric("None")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("SessionPreparation")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("RegistrationTimeout")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("ConnectionTimeout")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("Licensing")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("Ticketing")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("Other")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("GeneralFail")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("MaintenanceMode")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("ApplicationDisabled")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("LicenseFeatureRefused")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("NoDesktopAvailable")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("SessionLimitReached")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("DisallowedProtocol")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("ResourceUnavailable")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("ActiveSessionReconnectDisabled")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("NoSessionToReconnect")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("SpinUpFailed")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("Refused")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("ConfigurationSetFailure")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("NoMachineAvailable")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("MachineNotFunctional")));
			record.add(MetricHelper.safelyAdd(resource.getMetric("Unknown")));
			data.add(record);
		}

		return data;
	}

	@Override
	public List<String> getNodes() throws ApplicationException {
		// Uses the same "XDS" type as the lookup in gatherData, so each name returned here is
		// resolved under that type when it comes back as subnodeKey.
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

}
