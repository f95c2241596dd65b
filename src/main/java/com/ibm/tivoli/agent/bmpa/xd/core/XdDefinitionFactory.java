/*
 * Builds the agent's data-gathering objects from a Guice injector that the context creates. build
 * must run first: it stores the injector, and every public getter checks it through
 * validateInjector and throws ApplicationException while it is still null. getDataGatherers and
 * getDiscoveryAttributeGroups ask the injector for a fixed list of classes.
 * getOverriddenConfigurationVariables reads one optional site-name setting for each "XDS" subnode
 * and stores it under a name built from that subnode's affinity and id number, using a
 * configuration reader that it fetches from the injector on that call.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.google.inject.Injector;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.ConfigurationVariable;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.IConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.IConfigurationReader;
import com.ibm.tivoli.agent.bmpa.itm_core.IConfigurationVariable;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderInitializer;
import com.ibm.tivoli.agent.bmpa.itm_core.IDiscoveryAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.IEventNotifier;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformation;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformationHolder;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.ApplicationConnectionFailureCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.ApplicationConnectionSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.ApplicationInstanceSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.ApplicationResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.ApplicationSessionConnectionStateCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.ApplicationSessionCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.CatalogAverageLoadIndexSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.CatalogConnectionFailureCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.CatalogConnectionSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.CatalogResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.CatalogSessionConnectionStateCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.CatalogSessionCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DdcMachineEvents;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DdcMachineResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DeliveryGroupAverageLoadIndexSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DeliveryGroupConnectionFailureCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DeliveryGroupConnectionSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DeliveryGroupResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DeliveryGroupSessionConnectionStateCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DeliveryGroupSessionCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DesktopConnectionFailureCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DesktopConnectionSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DesktopInstanceSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DesktopResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DesktopSessionConnectionStateCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.DesktopSessionCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.HypervisorAverageLoadIndexSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.HypervisorConnectionFailureCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.HypervisorConnectionSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.HypervisorResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.HypervisorSessionConnectionStateCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.HypervisorSessionCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SessionConnectionDetails;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SessionResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteAverageLoadIndexSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteConnectionFailureCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteConnectionSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteDAG;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteEvents;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteResourceCounts;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteSessionConnectionStateCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.SiteSessionCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.UserResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.VdaMachineConnectionFailureCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.VdaMachineConnectionSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.VdaMachineEvents;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.VdaMachineLoadIndexSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.VdaMachineResourceInformation;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.VdaMachineSessionConnectionStateCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.VdaMachineSessionCountSummary;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.XenDesktopODataPerformance;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.XenDesktopResourceProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XdDefinitionFactory implements IXdDefinitionFactory {
	/**
	 * Set once by the constructor and used only by build to create the injector.
	 */
	private IXdContext xdContext;
	/**
	 * Stays null until build runs, and the getters refuse to work while it is null.
	 */
	private Injector xdInjector;
	/**
	 * Filled by buildConfigurationOverrideDependencies inside getOverriddenConfigurationVariables,
	 * so it is null until that method has been called.
	 */
	private IConfigurationReader configurationReader;

	public XdDefinitionFactory(IXdContext xdContext) {
		this.xdContext = xdContext;
	}

	@Override
	public void build(IApplicationConfiguration applicationConfiguration, IEventNotifier eventNotifier,
			IDataGatheringRunState runState) {
		// A later call replaces the injector, so getters called after it resolve their objects
		// from the new one.
		xdInjector = xdContext.build(applicationConfiguration, eventNotifier, runState);
	}

	@Override
	public IDataProviderInitializer getDataProviderInitializer() throws ApplicationException {
		// Fails with ApplicationException and this message, not a NullPointerException, when build
		// has not yet run.
		validateInjector("Tried to build the xd initializer without an initialized context.");
		// The injector's binding for IXdInitializer decides which concrete class comes back.
		return xdInjector.getInstance(IXdInitializer.class);
	}

	@Override
	public List<IAttributeGroup> getDataGatherers() throws ApplicationException {
		validateInjector("Tried to build the xd gatherers without an initialized context.");
		List<IAttributeGroup> xdGatherers = new ArrayList<IAttributeGroup>();

		// The returned list keeps this array's order, which has 53 classes grouped as site, DDC
		// machine, catalog, VDA machine, delivery group, hypervisor, application, desktop, session
		// and user. SiteDAG also appears in getDiscoveryAttributeGroups, and whether both calls
		// yield one object depends on its Guice scope.
		@SuppressWarnings("rawtypes")
		Class[] gatherers = { XenDesktopResourceProperties.class, XenDesktopODataPerformance.class, SiteDAG.class,
				SiteAverageLoadIndexSummary.class, SiteSessionConnectionStateCountSummary.class,
				SiteConnectionFailureCountSummary.class, SiteSessionCountSummary.class, SiteConnectionSummary.class,
				SiteEvents.class, SiteResourceCounts.class, SiteResourceInformation.class,

				DdcMachineResourceInformation.class, DdcMachineEvents.class,

				CatalogAverageLoadIndexSummary.class, CatalogConnectionFailureCountSummary.class,
				CatalogConnectionSummary.class, CatalogResourceInformation.class,
				CatalogSessionConnectionStateCountSummary.class, CatalogSessionCountSummary.class,

				VdaMachineConnectionFailureCountSummary.class, VdaMachineConnectionSummary.class,
				VdaMachineEvents.class, VdaMachineLoadIndexSummary.class, VdaMachineResourceInformation.class,
				VdaMachineSessionConnectionStateCountSummary.class, VdaMachineSessionCountSummary.class,

				DeliveryGroupAverageLoadIndexSummary.class, DeliveryGroupConnectionFailureCountSummary.class,
				DeliveryGroupConnectionSummary.class, DeliveryGroupResourceInformation.class,
				DeliveryGroupSessionConnectionStateCountSummary.class, DeliveryGroupSessionCountSummary.class,

				HypervisorAverageLoadIndexSummary.class, HypervisorConnectionFailureCountSummary.class,
				HypervisorConnectionSummary.class, HypervisorResourceInformation.class,
				HypervisorSessionConnectionStateCountSummary.class, HypervisorSessionCountSummary.class,

				ApplicationConnectionFailureCountSummary.class, ApplicationConnectionSummary.class,
				ApplicationInstanceSummary.class, ApplicationResourceInformation.class,
				ApplicationSessionConnectionStateCountSummary.class, ApplicationSessionCountSummary.class,

				DesktopConnectionFailureCountSummary.class, DesktopConnectionSummary.class,
				DesktopInstanceSummary.class, DesktopResourceInformation.class,
				DesktopSessionConnectionStateCountSummary.class, DesktopSessionCountSummary.class,

				SessionResourceInformation.class, SessionConnectionDetails.class,

				UserResourceInformation.class };

		// Guice builds each class and supplies its constructor dependencies. The array is raw, so
		// the cast is unchecked at compile time, and a listed class that is not an IAttributeGroup
		// fails here with ClassCastException.
		for (Class gatherer : gatherers) {
			xdGatherers.add((IAttributeGroup) xdInjector.getInstance(gatherer));
		}

		// A new list is built on every call.
		return xdGatherers;
	}

	@Override
	public List<IDiscoveryAttributeGroup> getDiscoveryAttributeGroups() throws ApplicationException {
		validateInjector("Tried to build the discovery xd gatherers without an initialized context.");
		List<IDiscoveryAttributeGroup> discoveryAttributeGroups = new ArrayList<IDiscoveryAttributeGroup>();

		@SuppressWarnings("rawtypes")
		Class[] dags = { SiteDAG.class };

		for (Class dag : dags) {
			discoveryAttributeGroups.add((IDiscoveryAttributeGroup) xdInjector.getInstance(dag));
		}

		return discoveryAttributeGroups;
	}

	@Override
	public Map<IConfigurationVariable, String> getOverriddenConfigurationVariables() throws ApplicationException {
		validateInjector("Tried to build the xd overridden configuration variables without an initialized context.");
		// This must run before the loop, because configurationReader stays null until this call
		// sets it.
		buildConfigurationOverrideDependencies();

		Map<IConfigurationVariable, String> overriddenVariables = new HashMap<IConfigurationVariable, String>();

		// Only subnodes registered under the "XDS" type are covered, and if there are none the
		// method returns an empty map.
		ArrayList<SubnodeInformation> subnodeInformations = xdInjector.getInstance(SubnodeInformationHolder.class).getSubnodeInformations("XDS");
		for (SubnodeInformation subnodeInformation : subnodeInformations) {
			// The site name is read for this one subnode, found by its affinity and id number, and
			// it is stored exactly as returned.
			String site = configurationReader.readOptionalSubnode(subnodeInformation.getAffinity(),
					subnodeInformation.getIdNumber(), XdConfiguration.SiteName);
			putSubnodeOverriddenVariable(overriddenVariables, subnodeInformation, XdConfiguration.SiteName.value(),
					site);
		}

		return overriddenVariables;
	}

	/**
	 * Stores the value under a configuration name of the form affinity_key_idNumber. For example,
	 * affinity "aff", key "KEY" and id 2 give "aff_KEY_2", so each subnode gets its own entry for
	 * the same setting.
	 */
	private void putSubnodeOverriddenVariable(Map<IConfigurationVariable, String> overriddenVariables,
			SubnodeInformation subnodeInformation, String key, String value) {
		IConfiguration configuration = new IConfiguration() {
			@Override
			public String value() {
				// The name is rebuilt on each value() call from the captured subnode and key
				// parameters, which the anonymous class can use because they are effectively
				// final.
				return subnodeInformation.getAffinity() + "_" + key + "_" + subnodeInformation.getIdNumber();
			}
		};
		IConfigurationVariable configurationVariable = new ConfigurationVariable.Builder(configuration).build();
		// If a key that the map treats as equal is already present, this put replaces the earlier
		// value.
		overriddenVariables.put(configurationVariable, value);
	}

	private void buildConfigurationOverrideDependencies() {
		// The reader is fetched again from the current injector on every call, so it follows any
		// later rebuild.
		configurationReader = xdInjector.getInstance(IConfigurationReader.class);

	}

	/**
	 * All four public getters use this guard, each passing its own error message.
	 */
	private void validateInjector(String message) throws ApplicationException {
		if (xdInjector == null) {
			throw new ApplicationException(message);
		}
	}

	/**
	 * Returns true only for a non-null string with at least one character that trim keeps, so
	 * null, "" and "  " all give false.
	 */
	private boolean isSet(String val) {
		return (val != null && !val.trim().equals(""));
	}
}
