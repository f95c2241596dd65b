/*
 * Builds discovery rows, one for each subnode name held under the "XDS" key in the
 * SubnodeInformationHolder. gatherData gets those names through getNodes and takes the affinity,
 * type and release strings from the methods below. It resolves the local host name once, then puts
 * these shared values into every row.
 */
package com.ibm.tivoli.agent.bmpa.xd.attribute_groups;

import com.google.inject.Inject;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.AttributeGroupData;
import com.ibm.tivoli.agent.bmpa.itm_core.AttributeGroupRecord;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupData;
import com.ibm.tivoli.agent.bmpa.itm_core.IConfigurationReader;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.IDiscoveryAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.IEnvironmentReader;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformationHolder;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class SiteDAG implements IDiscoveryAttributeGroup
{

	private IConfigurationReader configurationReader;
	private IEnvironmentReader environmentReader;
	private SubnodeInformationHolder subnodeInformationHolder;

	@Inject
	public SiteDAG(IConfigurationReader configurationReader, IEnvironmentReader environmentReader, SubnodeInformationHolder subnodeInformationHolder)
	{
		this.configurationReader = configurationReader;
		this.environmentReader = environmentReader;
		this.subnodeInformationHolder = subnodeInformationHolder;
	}

	@Override
	public String getName()
	{
		return "XDS_nodes";
	}

	@Override
	public IAttributeGroupData gatherData(String subnodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException
	{
		AttributeGroupData attributeGroupData = new AttributeGroupData();

		// An ApplicationException from the name lookup leaves this method before any row is built.
		List<String> siteNames = getNodes();
		String affinity = getAffinity();
		String type = getType();
		String release = getRelease();
		String topLevelKey;
		// The host name is resolved once, outside the loop, so all rows carry the same top-level
		// key. If the host cannot be resolved, a fixed marker string is used and the gather
		// continues.
		try {
			topLevelKey = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			topLevelKey = "UnableToCalculateInSiteXDS";
		}
		// Field order is positional: name, affinity, type, host key, release, then the name again.
		// For names [A, B] on host h1 this gives two rows, the first being A, %IBM.KVDXDS, XDS,
		// h1, 07.04.01, A. An empty name list returns empty data.
		for(String siteName : siteNames) {
			AttributeGroupRecord attributeGroupRecord = new AttributeGroupRecord();
			attributeGroupRecord.add(siteName);
			attributeGroupRecord.add(affinity);
			attributeGroupRecord.add(type);
			attributeGroupRecord.add(topLevelKey);
			attributeGroupRecord.add(release);
			attributeGroupRecord.add(siteName);
			attributeGroupData.add(attributeGroupRecord);
		}

		return attributeGroupData;
	}

	@Override
	public String getAffinity() {
		return "%IBM.KVDXDS";
	}

	@Override
	public String getType() {
		return "XDS";
	}

	@Override
	public List<String> getNodes() throws ApplicationException {
		return subnodeInformationHolder.getSubnodeInformationNames("XDS");
	}

	@Override
	public String getRelease() {
		return "07.04.01";
	}

}
