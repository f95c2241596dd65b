/*
 * Caches XenDesktop collection results per subnode for five minutes and returns the resources of a
 * requested type from them. collect derives a key from the subnode, then under one lock either
 * reuses the cached result or builds connection settings from the subnode configuration, runs a
 * new collection, logs any OData timeout events and stamps the load time. testConnection uses the
 * same connection settings but only logs whether the test passed. The two maps are shared state
 * and are read and written only inside the lock on synchronizationObject.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.garterel.citrix.xendesktop.XenDesktopDataCollector;
import com.garterel.exuno.DataProvider;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;
import com.garterel.exuno.result.TestConnectionResult;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformation;
import com.ibm.tivoli.agent.bmpa.xd.helpers.ITMLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class ExUnoDataProvider {
	/**
	 * 5 * 60 * 1000 = 300,000 milliseconds; the product fits in int arithmetic before widening to
	 * long.
	 */
	private final long TIME_UNTIL_REFRESH = 5 * 60 * 1000; // Currently 5 minutes

	/**
	 * Holds the time each subnode key's result was stored, written alongside xenDesktopData so the
	 * two maps stay in step.
	 */
	private HashMap<String, Long> timeLoaded = new HashMap<String, Long>();
	private HashMap<String, CollectionResult> xenDesktopData = new HashMap<String, CollectionResult>();
	/**
	 * Guards both maps; because the collection itself runs while holding it, calls for any subnode
	 * wait while one collection is in progress.
	 */
	private final Object synchronizationObject = new Object();

	private IApplicationConfiguration applicationConfiguration = null;

	/* Constructors */
	@Inject
	public ExUnoDataProvider(IApplicationConfiguration applicationConfiguration) {
		super();

		ApplicationLogger.debug("ExUnoDataProvider initialized");

		this.applicationConfiguration = applicationConfiguration;
	}

	/* Methods */
	public void testConnection(SubnodeInformation subnodeInformation) {
		// A fresh DataProvider is built for each test and nothing is cached, so a test never
		// touches the collect cache.
		ConnectionInfo connectionInfo = getSubnodeConnectionInfo(subnodeInformation);

		ITMLogger itmLogger = new ITMLogger();
		DataProvider dataProvider = new DataProvider("Collection", new XenDesktopDataCollector(), connectionInfo, itmLogger);

		ApplicationLogger.debug("DataProvider created");

		String failureMessage =
				"[KVD] KVD00014 The request to start data collection against the XenDesktop system was unsuccessful.";
		
		// Any exception from the test is logged with the same failure message and swallowed; the
		// caller gets no result back.
		try {
			TestConnectionResult result = dataProvider.testConnection();
			if (result.passed()) {
				ApplicationLogger.error(
						"[KVD] KVD00013 The request to start data collection against the XenDesktop system was successful.");
			} else {
				ApplicationLogger.error(failureMessage);
			}
		} catch (Exception e) {
			ApplicationLogger.error(failureMessage);
		}
	}

	private ConnectionInfo getSubnodeConnectionInfo(SubnodeInformation subnodeInformation) {
		final String affinity = subnodeInformation.getAffinity();
		final int idNumber = subnodeInformation.getIdNumber();

		ConnectionInfo connectionInfo = new ConnectionInfo();
		// Each value is looked up for this subnode's affinity and id number.
		connectionInfo.add("delivery_controller", applicationConfiguration.getOptionalSubnode(affinity, idNumber, XdConfiguration.DeliveryController));
		connectionInfo.add("odata_username", applicationConfiguration.getOptionalSubnode(affinity, idNumber, XdConfiguration.ODataUsername));
		connectionInfo.add("odata_password", applicationConfiguration.getOptionalSubnode(affinity, idNumber, XdConfiguration.ODataPassword));
		connectionInfo.add("odata_domain", applicationConfiguration.getOptionalSubnode(affinity, idNumber, XdConfiguration.ODataDomain));

		Map<String, String> env = System.getenv();
		String envKey = "KVD_IGNORE_LAST_COLLECTION_TIME";
		// The environment value is passed through unchanged only when the variable exists;
		// otherwise the key is left out entirely.
		if (env.containsKey(envKey)) {
			connectionInfo.add("ignore_last_collection_time_parameter", env.get(envKey));
		}

		return connectionInfo;
	}

	private String getSubnodeKey(SubnodeInformation subnodeInformation) {
		// For example, product code "X", affinity "aff" and id 2 give "X_aff_2", so subnodes that
		// differ in any part get separate cache entries.
		return subnodeInformation.getProductCode() + "_" + subnodeInformation.getAffinity() + "_" + subnodeInformation.getIdNumber();
	}

	public List<IResource> collect(String resourceType, SubnodeInformation subnodeInformation) {
		try {
			String subnodeKey = getSubnodeKey(subnodeInformation);
			CollectionResult localCollectionResult = null;

			synchronized (synchronizationObject) {
				// A missing entry becomes 0, which forces a reload. Otherwise, with a load at
				// 1,000,000 ms, a call at 1,200,000 is served from cache because it is not later
				// than 1,300,000, while a call at 1,300,001 reloads.
				Long localTimeLoaded = timeLoaded.get(subnodeKey);
				if (localTimeLoaded == null) {
					localTimeLoaded = 0L;
				}

				// Skips the timestamp log when nothing has been loaded yet.
				if (localTimeLoaded > 0) {
					ApplicationLogger.debug("Time of last data collection: " + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(localTimeLoaded)));
				}

				/*
				 * Determine whether any or all of the collection results must
				 * be reloaded.
				 */
				if (System.currentTimeMillis() > localTimeLoaded + TIME_UNTIL_REFRESH || xenDesktopData.get(subnodeKey) == null) {
					ApplicationLogger.info("The cache must be reloaded for subnode <" + subnodeInformation.getUniqueName() + "> (" + subnodeKey + ").");

					ConnectionInfo connectionInfo = getSubnodeConnectionInfo(subnodeInformation);

					ITMLogger itmLogger = new ITMLogger();
					DataProvider dataProvider = new DataProvider("Collection", new XenDesktopDataCollector(), connectionInfo, itmLogger);

					ApplicationLogger.debug("DataProvider created");

					// If collect throws ExUnoException, neither map changes, so the next call
					// tries again and this call returns an empty list.
					xenDesktopData.put(subnodeKey, dataProvider.collect());

					// Runs after the put, so it inspects the result just collected.
					checkForODataErrors(xenDesktopData.get(subnodeKey));

					// Stamped after collection finishes, so the five minutes count from the end of
					// the collection.
					timeLoaded.put(subnodeKey, System.currentTimeMillis());
				}

				// Read inside the lock so the result matches the key's latest load; filtering by
				// type then happens outside the lock.
				localCollectionResult = xenDesktopData.get(subnodeKey);
			}

			return localCollectionResult.getResourcesOfType(resourceType);
		} catch (ExUnoException e) {
			ApplicationLogger.error(e.getMessage());
		}

		// Failures yield an empty list, never null.
		return new ArrayList<IResource>();
	}

	private void checkForODataErrors(CollectionResult collectionResult) {
		// Only events on connection-point resources are checked, and event types are compared
		// ignoring case.
		for (IResource resource : collectionResult.getResourcesOfType("xen_desktop_connection_point")) {
			for (IResourceEvent resourceEvent : resource.getEvents()) {
				if (resourceEvent.getType().equalsIgnoreCase("odata_api_request_timeout")) {
					// Within one event the first matching path decides the single message logged;
					// a timeout whose message matches none of these paths logs nothing.
					if (resourceEvent.getMessage().contains("Data/ApplicationInstances")) {
						ApplicationLogger.error(
								"[KVD] KVD00001 The collection of Application Instance data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/Applications")) {
						ApplicationLogger.error(
								"[KVD] KVD00002 The collection of Application data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/Catalogs")) {
						ApplicationLogger.error(
								"[KVD] KVD00003 The collection of Catalog data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/ConnectionFailureLogs")) {
						ApplicationLogger.error(
								"[KVD] KVD00004 The collection of Connection Failure Log data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/Connections")) {
						ApplicationLogger.error(
								"[KVD] KVD00005 The collection of Connection data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/DesktopGroups")) {
						ApplicationLogger.error(
								"[KVD] KVD00006 The collection of Delivery Group data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/Hypervisors")) {
						ApplicationLogger.error(
								"[KVD] KVD00007 The collection of Hypervisor data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/LoadIndexes")) {
						ApplicationLogger.error(
								"[KVD] KVD00008 The collection of Load Index data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/MachineFailureLogs")) {
						ApplicationLogger.error(
								"[KVD] KVD00009 The collection of Machine Failure Log data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/Machines")) {
						ApplicationLogger.error(
								"[KVD] KVD00010 The collection of Machine data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/Sessions")) {
						ApplicationLogger.error(
								"[KVD] KVD00011 The collection of Session data from the XenDesktop system did not return in a timely fashion.");
					} else if (resourceEvent.getMessage().contains("Data/Users")) {
						ApplicationLogger.error(
								"[KVD] KVD00012 The collection of User data from the XenDesktop system did not return in a timely fashion.");
					}
				}
			}
		}
	}
}
