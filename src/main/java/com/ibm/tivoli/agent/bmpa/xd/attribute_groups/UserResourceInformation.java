/*
 * Lists the users reported for one subnode as User_Resource_Information rows. gatherData resolves
 * the subnode key against the "XDS" entries of the SubnodeInformationHolder. It asks
 * ExUnoDataProvider for "xen_desktop_user" resources on that subnode and copies six named metric
 * values from each resource into one row.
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

public class UserResourceInformation implements ISubnodeAttributeGroup {
	/**
	 * Data and record objects come from injected providers, one record per resource, instead of
	 * being constructed directly.
	 */
	private final Provider<IAttributeGroupData> attributeGroupDataProvider;
	private final Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private final SubnodeInformationHolder subnodeInformationHolder;
	private final ExUnoDataProvider exUnoDataProvider;

	@Inject
	public UserResourceInformation(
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
		// Uses the same "XDS" name list as SiteDAG and SiteResourceInformation, so all three
		// groups cover the same subnodes.
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

	@Override
	public String getName() {
		return "User_Resource_Information";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		// The collector receives the resolved SubnodeInformation, not the raw key.
		SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);

		List<IResource> resources = exUnoDataProvider.collect("xen_desktop_user", subnodeInformation);
		IAttributeGroupData data = attributeGroupDataProvider.get();
		// An empty resource list returns the provider's data object with no rows.
		for(IResource resource : resources) {
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();
			// Column order is set by these adds: Id, Sid, Upn, UserName, FullName, Domain.
			// Reordering them shifts every column of the row.
			record.add(resource.getMetric("Id").getValue());
			record.add(resource.getMetric("Sid").getValue());
			record.add(resource.getMetric("Upn").getValue());
			record.add(resource.getMetric("UserName").getValue());
			record.add(resource.getMetric("FullName").getValue());
			record.add(resource.getMetric("Domain").getValue());
			data.add(record);
		}

		return data;
	}

}
