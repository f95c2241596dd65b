/*
 * Turns the resources collected for one subnode into Site_Resource_Information rows. gatherData
 * resolves the subnode key against the "XDS" entries of the SubnodeInformationHolder. It passes
 * that SubnodeInformation to ExUnoDataProvider to collect "xen_desktop_site" resources, and uses
 * its affinity and id number to look up the configured site name. Each resource becomes one
 * three-field row: site name, session capacity, load index maximum.
 */
package com.ibm.tivoli.agent.bmpa.xd.attribute_groups;

import com.garterel.exuno.result.IResource;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupData;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupRecord;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.ISubnodeAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformation;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformationHolder;
import com.ibm.tivoli.agent.bmpa.xd.core.ExUnoDataProvider;
import com.ibm.tivoli.agent.bmpa.xd.core.XdConfiguration;
import com.ibm.tivoli.agent.bmpa.xd.helpers.MetricHelper;

import java.util.List;

public class SiteResourceInformation implements ISubnodeAttributeGroup {

	private Provider<IAttributeGroupData> attributeGroupDataProvider;
	private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
	private SubnodeInformationHolder subnodeInformationHolder;
	private ExUnoDataProvider exUnoDataProvider;
	/**
	 * Supplies the optional site name for each subnode, looked up by affinity and id number.
	 */
	private final IApplicationConfiguration applicationConfiguration;

	@Inject
	public SiteResourceInformation(
			Provider<IAttributeGroupData> attributeGroupDataProvider,
			Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
			SubnodeInformationHolder subnodeInformationHolder,
			ExUnoDataProvider exUnoDataProvider,
			IApplicationConfiguration applicationConfiguration)
	{
		this.attributeGroupDataProvider = attributeGroupDataProvider;
		this.attributeGroupRecordProvider = attributeGroupRecordProvider;
		this.subnodeInformationHolder = subnodeInformationHolder;
		this.exUnoDataProvider = exUnoDataProvider;
		this.applicationConfiguration = applicationConfiguration;
	}

	@Override
	public String getName() {
		return "Site_Resource_Information";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
		// This is resolved first because both the collection call and the site-name lookup depend
		// on it.
		SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subnodeKey);

		List<IResource> resources = exUnoDataProvider.collect("xen_desktop_site", subnodeInformation);
		IAttributeGroupData data = attributeGroupDataProvider.get();
		// When no resources are collected, the empty data object from the provider is returned.
		for(IResource resource : resources) {
			IAttributeGroupRecord record = attributeGroupRecordProvider.get();
			// The inputs are the same on every pass, so every row of one call carries the same
			// site name value.
			record.add(applicationConfiguration.getOptionalSubnode(subnodeInformation.getAffinity(), subnodeInformation.getIdNumber(), XdConfiguration.SiteName));
			// Capacity goes through MetricHelper.safelyAdd, while the load index on the next line
			// is read straight from getValue.
			record.add(MetricHelper.safelyAdd(resource.getMetric("SessionCapacity")));
			record.add(resource.getMetric("load_index_maximum_value").getValue());
			data.add(record);
		}

		return data;
	}

	@Override
	public List<String> getNodes() throws ApplicationException {
		// Reports on the same "XDS" subnode names that SiteDAG discovers.
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

}
