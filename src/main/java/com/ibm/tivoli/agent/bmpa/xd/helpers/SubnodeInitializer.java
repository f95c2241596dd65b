/*
 * Reads per-subnode settings from environment variables, stores them in the application
 * configuration and tests each subnode's connection. initializeSubnodes gets the subnode list from
 * NodesFinder. For each subnode it builds variable names from the product code, affinity and id,
 * falls back to a DEFAULT variant, and writes five values through setSubnodeVariable under
 * XdConfiguration keys. Only after every subnode has passed testConnection is the list handed to
 * SubnodeInformationHolder. Guice creates a single instance and injects the five collaborators
 * through the constructor.
 */
package com.ibm.tivoli.agent.bmpa.xd.helpers;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.EnvironmentReader;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.NodesFinder;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformation;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformationHolder;
import com.ibm.tivoli.agent.bmpa.xd.core.ExUnoDataProvider;
import com.ibm.tivoli.agent.bmpa.xd.core.XdConfiguration;

import java.util.ArrayList;

@Singleton
public class SubnodeInitializer {
	private NodesFinder nodesFinder;
	private SubnodeInformationHolder subnodeInformationHolder;
	private EnvironmentReader environmentReader;
	private IApplicationConfiguration applicationConfiguration;
	private ExUnoDataProvider exUnoDataProvider;
	
	@Inject
	public SubnodeInitializer(NodesFinder nodesFinder, EnvironmentReader environmentReader, IApplicationConfiguration applicationConfiguration, SubnodeInformationHolder subnodeInformationHolder, ExUnoDataProvider exUnoDataProvider) {
		this.nodesFinder = nodesFinder;
		this.environmentReader = environmentReader;
		this.applicationConfiguration = applicationConfiguration;
		this.subnodeInformationHolder = subnodeInformationHolder;
		this.exUnoDataProvider = exUnoDataProvider;
	}
	
	/**
	 * Any ApplicationException from reading a variable or from testConnection leaves the loop
	 * early. Later subnodes are then not configured, and setSubnodeInformations is never called,
	 * so the holder keeps whatever it held before.
	 */
	public void initializeSubnodes() throws ApplicationException {
		ArrayList<SubnodeInformation> nodes = new ArrayList<SubnodeInformation>();
		ArrayList<SubnodeInformation> siteNodes = nodesFinder.getSubnodes("XDS");
		for(SubnodeInformation subnode : siteNodes) {
			initializeSiteSubnode(subnode);
		}
		// The holder receives a new list with the same elements, not the list returned by
		// getSubnodes. An empty result from getSubnodes still stores an empty list.
		nodes.addAll(siteNodes);
		subnodeInformationHolder.setSubnodeInformations(nodes);
	}
	/**
	 * Looks up the id-specific variable first and the DEFAULT one second. For product code AB,
	 * affinity X, variable IDLABEL and id 3, it reads AB_X_IDLABEL_3 and, if that is null,
	 * AB_X_IDLABEL_DEFAULT.
	 */
	private String readEnvironmentVariable(SubnodeInformation subnodeInformation, String variable) throws ApplicationException {
		String productCode = subnodeInformation.getProductCode();
		String affinity = subnodeInformation.getAffinity();
		Integer id = subnodeInformation.getIdNumber();
		String environmentVariableName = productCode + "_" + affinity + "_" + variable + "_" + id;
		String environmentVariableDefaultName = productCode + "_" + affinity + "_" + variable + "_" + "DEFAULT";
		String value = environmentReader.read(environmentVariableName);
		if(value == null) {
			value = environmentReader.read(environmentVariableDefaultName);
		}
		// When neither variable is set the result is an empty string rather than null, so callers
		// always get a non-null value and an unset setting is stored as "".
		if(value == null) {
			value = "";
		}
		return value;
	}
	/**
	 * All five values are read before any is written, so a failed read leaves this subnode's
	 * configuration untouched. Each name passed in becomes the middle part of the variable names
	 * built by readEnvironmentVariable.
	 */
	private void initializeSiteSubnode(SubnodeInformation subnodeInformation) throws ApplicationException {
		String site_name = readEnvironmentVariable(subnodeInformation, "IDLABEL");
		String delivery_controller_url = readEnvironmentVariable(subnodeInformation, "KVD_XDS_DELIVERY_CONTROLLER");
		String odata_username = readEnvironmentVariable(subnodeInformation, "KVD_XDS_ODATA_USERNAME");
		String odata_password = readEnvironmentVariable(subnodeInformation, "KVD_XDS_ODATA_PASSWORD");
		String odata_domain = readEnvironmentVariable(subnodeInformation, "KVD_XDS_ODATA_DOMAIN");
		applicationConfiguration.setSubnodeVariable(subnodeInformation, XdConfiguration.SiteName.value(), site_name);
		applicationConfiguration.setSubnodeVariable(subnodeInformation, XdConfiguration.DeliveryController.value(), delivery_controller_url);
		applicationConfiguration.setSubnodeVariable(subnodeInformation, XdConfiguration.ODataUsername.value(), odata_username);
		applicationConfiguration.setSubnodeVariable(subnodeInformation, XdConfiguration.ODataPassword.value(), odata_password);
		applicationConfiguration.setSubnodeVariable(subnodeInformation, XdConfiguration.ODataDomain.value(), odata_domain);
		// Runs last for each subnode, after its five values are stored, and an exception here
		// propagates out of initializeSubnodes.
		exUnoDataProvider.testConnection(subnodeInformation);
	}
}
