/*
 * Gathers Citrix XenDesktop/XenApp monitoring data for the ExUno framework and checks that the
 * connection settings work. testConnection first requires four OData parameters, then tries the
 * OData API and, only when PowerShell credentials are set, PowerShell on the delivery controller.
 * collect reads one OData result set, optionally adds site database and session latency metrics
 * through PowerShell, and builds one adapter resource. It then builds one resource for each kind
 * and key produced by MetricConsolidationHelper, adding names, labels and failure-log events. It
 * finishes with relationships across all built resources; ODataCaller.deserialize() must run
 * before the result set is read, and serialize() runs last.
 */
package com.garterel.citrix.xendesktop;

import com.google.common.collect.Sets;
import org.apache.http.impl.client.WinHttpClients;

import com.garterel.citrix.xendesktop.dataRetrieval.ODataCaller;
import com.garterel.citrix.xendesktop.dataRetrieval.PowerShellCaller;
import com.garterel.citrix.xendesktop.helpers.AdapterPerformanceHelper;
import com.garterel.citrix.xendesktop.helpers.ExternalEventHelper;
import com.garterel.citrix.xendesktop.helpers.MetricConsolidationHelper;
import com.garterel.citrix.xendesktop.helpers.RelationshipHelper;
import com.garterel.citrix.xendesktop.helpers.ResourceInformationHelper;
import com.garterel.citrix.xendesktop.helpers.SessionLatencyHelper;
import com.garterel.citrix.xendesktop.helpers.SiteDatabaseHelper;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.ConnectionFailureLog;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.MachineFailureLog;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.citrix.xendesktop.types.User;
import com.garterel.exuno.IDataCollector;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;
import com.garterel.exuno.result.ITestConnectionResult;
import com.garterel.exuno.result.Metric;
import com.garterel.exuno.result.MutableTestConnectionResult;
import com.garterel.exuno.result.Relationship;
import com.garterel.exuno.result.Resource;
import com.garterel.exuno.result.TestResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements IDataCollector which provides macro metadata about this
 * Exuno collector (name/version etc) as well as methods to test connection and
 * collect data.
 */
public class XenDesktopDataCollector implements IDataCollector {

	/**
	 * Kinds whose events come from the connection and machine failure logs in getEvents; each
	 * entry must also be in kindsWithEvents, or it is never reached.
	 */
	private final List<String> vdaDdcOrSite = Arrays.asList(
			"xen_desktop_vda_machine", "xen_desktop_ddc_machine",
			"xen_desktop_site");

	/**
	 * Kinds that get any events at all; a kind listed here but not in vdaDdcOrSite and not the
	 * connection point makes getEvents throw.
	 */
	private final List<String> kindsWithEvents = Arrays.asList(
			"xen_desktop_vda_machine", "xen_desktop_ddc_machine",
			"xen_desktop_site", "xen_desktop_connection_point");

	@Override
	public String getCollectorType() {
		return "citrix.xendesktop";
	}

	@Override
	public String getCollectorVersion() {
		return "1.0.11";
	}

	@Override
	public String getCollectorLabel() {
		return "Citrix XenDesktop Data Provider";
	}

	@Override
	public String getCollectorDescription() {
		return "Collects metrics from XenDesktop/XenApp 7.x systems";
	}

	/**
	 * testConnection
	 * <p>
	 * Checks that the required connection parameters exist, then tests the
	 * OData API connection and, if configured, PowerShell on the delivery controller.
	 *
	 * @param connectionInfo
	 *         A map of key-value pairs holding the connection parameters.
	 * @return ITestConnectionResult implementation
	 */
	@Override
	public ITestConnectionResult testConnection(ConnectionInfo connectionInfo) {
		ExUnoLogger.debug("Entered XenDesktopDataCollector.testConnection().");

		MutableTestConnectionResult result = new MutableTestConnectionResult();

		// All four parameters are checked before the failure test, so the result reports every
		// missing parameter rather than only the first.
		result.addCriticalResult(connectionInfo.testParameterExists("delivery_controller"));
		result.addCriticalResult(connectionInfo.testParameterExists("odata_username"));
		result.addCriticalResult(connectionInfo.testParameterExists("odata_password"));
		result.addCriticalResult(connectionInfo.testParameterExists("odata_domain"));

		// Stops before any OData attempt when a required parameter is missing.
		if (result.failed()) {
			ExUnoLogger.error("Could not complete testConnection. One or more connection parameters are missing (eg. username, password, domain, DDC).");
			return result;
		}

		ExUnoLogger.debug("Connection parameters exist. Attempting to connect to OData API.");

		String getDataDesc = "Connecting to OData API through " + connectionInfo.get("delivery_controller");

		try {
			// Any exception from building the caller or from its test becomes a failed critical
			// result instead of escaping testConnection.
			ODataCaller oDataCaller = new ODataCaller(connectionInfo);
			oDataCaller.testConnection();
			result.addCriticalResult(true, getDataDesc, "Successfully connected to the OData API using DDC: " + connectionInfo.get("delivery_controller"));
		} catch (Exception e) {
			result.addCriticalResult(getDataDesc, e);
			// Added only after an OData failure, as an optional hint about whether Windows
			// authentication is available on this host; it does not affect pass or fail.
			result.addOptionalResult(isWinAuthAvailable());
		}

		// Skipped entirely, with no result at all, unless the delivery controller and all three
		// PowerShell credentials are present and non-empty.
		if (powerShellEnabled(connectionInfo)) {
			String getPowerShellDesc = "Running PowerShell on " + connectionInfo.get("delivery_controller");
			String getPowerShellMessage = null;
			boolean getPowerShellTest;
			try {
				PowerShellCaller powerShellCaller = new PowerShellCaller(connectionInfo);
				getPowerShellTest = powerShellCaller.hasPowerShell();
			} catch (Exception e) {
				// An exception message takes priority, because the generic success or failure text
				// below is filled in only while the message is still null.
				getPowerShellMessage = e.getMessage();
				getPowerShellTest = false;
			}

			if (getPowerShellMessage == null) {
				getPowerShellMessage = getPowerShellTest
						? "Successfully ran PowerShell on " + connectionInfo.get("delivery_controller")
						: "Could not run PowerShell on " + connectionInfo.get("delivery_controller");
			}

			// Recorded as critical, so a PowerShell failure fails the whole test even when the
			// OData connection succeeded.
			result.addCriticalResult(getPowerShellTest, getPowerShellDesc, getPowerShellMessage);
		}


		ExUnoLogger.debug("Exiting XenDesktopDataCollector.testConnection().");
		return result;
	}

	/**
	 * collect
	 * <p>
	 * Collects the resources, metrics, events and relationships from the OData API
	 * and, if configured, adds site database and session latency data gathered via PowerShell.
	 *
	 * @param connectionInfo
	 *         A map of key-value pairs holding the connection parameters.
	 * @param collectionOptions
	 *         A map of key-value pairs that correspond to selector parameters.
	 * @return ICollectionResult implementation
	 */
	@Override
	public ICollectionResult collect(ConnectionInfo connectionInfo, CollectionOptions collectionOptions) throws ExUnoException {
		ExUnoLogger.debug("Entered XenDesktopDataCollector.collect().");


		// One timestamp shared by the adapter metrics and the consolidation helper, so all data
		// from one run carries the same time.
		long currentTimeMilliseconds = System.currentTimeMillis();
		Collection<IResource> resources = new ArrayList<>();

		String deliveryControllerValue = connectionInfo.get("delivery_controller");
		// Fixed name, used both as the site resource's name and as the site name given to the
		// consolidation helper.
		String siteNameValue = "Site";

		// Empty defaults keep the resource loop below working when PowerShell is disabled,
		// unavailable or fails.
		Collection<IMetric> psSiteDatabaseProperties = new ArrayList<>();
		HashMap<String, Collection<IMetric>> psSessionMetrics = new HashMap<>();


		// Boolean.valueOf is true only for "true" in any letter case; a missing key or any other
		// value turns session latency off.
		boolean getSessionLatency = connectionInfo.has("get_session_latency")
				&& Boolean.valueOf(connectionInfo.get("get_session_latency"));

		// Make OData Calls
		ODataCaller oDataCaller = new ODataCaller(connectionInfo);
		// Must run before getLatestResultSet; its counterpart serialize() is called only after
		// relationships are built, so the caller's state brackets the whole collection.
		oDataCaller.deserialize();
		ResultSet resultSet = oDataCaller.getLatestResultSet();
		// Hosts for the session latency query, taken from the same result set the resources are
		// built from.
		Collection<String> vdaMachines = getVdaMachinesString(resultSet.getVdaMachines());

		// Every PowerShell failure, including in the constructor, is logged and swallowed, so
		// collection continues with OData data only; metrics gathered before the failure are kept.
		try {
			PowerShellCaller powerShellCaller = new PowerShellCaller(connectionInfo);

			// Make PowerShell Calls
			if (powerShellEnabled(connectionInfo) && powerShellCaller.hasPowerShell()) {
				ExUnoLogger.debug("This machine has PowerShell, about to makes PS calls.");
				// Set on the shared connectionInfo before the helpers are built from it; this
				// changes the caller's object for the rest of the run.
				connectionInfo.add("powershell_authentication_mechanism", "Kerberos");

				SiteDatabaseHelper siteDatabaseHelper = new SiteDatabaseHelper(connectionInfo, powerShellCaller);
				psSiteDatabaseProperties = siteDatabaseHelper.getSiteDatabaseProperties();

				if (getSessionLatency) {
					SessionLatencyHelper sessionLatencyHelper = new SessionLatencyHelper(connectionInfo, vdaMachines);
					psSessionMetrics = sessionLatencyHelper.getSessionLatency();
				}
			}
		} catch (Exception e) {
			ExUnoLogger.error(e.getLocalizedMessage(), e);
		}

		// ADAPTER Information

		if (deliveryControllerValue != null && !deliveryControllerValue.isEmpty()) {
			resources.add(getConnectionPointResource(resultSet, oDataCaller, currentTimeMilliseconds, deliveryControllerValue));
		}

		// Prepare and metrics and relationships
		MetricConsolidationHelper metricConsolidationHelper = new MetricConsolidationHelper(resultSet, currentTimeMilliseconds, siteNameValue, connectionInfo.get("delivery_controller"));
		// Kind, then resource key, then that resource's metric list; the loop below turns each
		// inner entry into one resource.
		HashMap<String, HashMap<String, ArrayList<IMetric>>> kindToKeyToMetricData = metricConsolidationHelper.getKindToKeyToMetricData();

		for (String kind : kindToKeyToMetricData.keySet()) {
			if (!kindToKeyToMetricData.containsKey(kind)) {
				ExUnoLogger.debug("No resources were found of type <" + kind + ">.");
				continue;
			}

			// Get ID and metric Collection
			for (Map.Entry<String, ArrayList<IMetric>> resourceKeyAndMetrics : kindToKeyToMetricData.get(kind).entrySet()) {
				// An ID missing from the result set yields an empty name plus a logged error
				// rather than an exception.
				String resourceName = getResourceName(kind, resourceKeyAndMetrics.getKey(), resultSet, siteNameValue);
				// Kinds outside kindsWithEvents get an empty event list; a listed kind without
				// handling throws ExUnoException out of collect.
				ArrayList<IResourceEvent> events = getEvents(kind, resourceKeyAndMetrics.getKey(), resourceName, resultSet);

				// Add PowerShell data for particular Site and/or Session

				if (powerShellEnabled(connectionInfo)) {
					if (kind.equalsIgnoreCase("xen_desktop_site")) {
						// Every site entry receives the same PowerShell site database metrics,
						// appended to its existing list.
						resourceKeyAndMetrics.getValue().addAll(psSiteDatabaseProperties);
					} else if (kind.equalsIgnoreCase("xen_desktop_session") && getSessionLatency) {

						// Session
						String sessionKey = resourceKeyAndMetrics.getKey();
						ExUnoLogger.debug("SessionKey: " + sessionKey);
						// Latency metrics are attached only when the OData session key is also a
						// key in the PowerShell map; other sessions keep their OData metrics only.
						if (psSessionMetrics.containsKey(sessionKey) && sessionKey != null) {
							ExUnoLogger.debug("Session <" + sessionKey + "> was also found in the PowerShell result.");
							resourceKeyAndMetrics.getValue().addAll(psSessionMetrics.get(sessionKey));
							ExUnoLogger.debug("Added " + psSessionMetrics.get(sessionKey) + " to " + sessionKey);
						}
					}
				}
				// The metric list is the helper's own list, already extended above with any
				// PowerShell metrics.
				resources.add(new Resource(kind, getLabel(kind), resourceName, resourceKeyAndMetrics.getValue(), events));
			}
		}

		// Built from the finished resource list, so it includes the adapter resource and every
		// consolidated resource.
		Collection<Relationship> relationships = RelationshipHelper.getRelationships(oDataCaller, resources);

		oDataCaller.serialize();

		ExUnoLogger.debug("Exiting XenDesktopDataCollector.collect().");

		return new CollectionResult(resources, relationships);
	}

	/**
	 * Returns the DNS names of the Windows VDA machines that currently have sessions.
	 *
	 * @param vdaMachines
	 *         VDA machines keyed by ID
	 * @return the matching DNS names
	 */
	private Collection<String> getVdaMachinesString(HashMap<String, Machine> vdaMachines) {
		// Example: a machine with 2 current sessions and OS type "Windows 10" is included; one
		// with 0 sessions, or an OS type without the case-sensitive text "Windows", is not.
		Collection<String> vdaMachinesCollection = new ArrayList<>();
		for (Machine vdaMachine : vdaMachines.values()) {
			if (vdaMachine.getCurrentSessionCount() > 0 && vdaMachine.getOSType().contains("Windows")) {
				vdaMachinesCollection.add(vdaMachine.getDnsName());
			}
		}
		return vdaMachinesCollection;
	}

	/**
	 * Generates the Adapter resource
	 */
	private IResource getConnectionPointResource(ResultSet resultSet, ODataCaller oDataCaller, Long currentTimeMilliseconds, String deliveryController) throws ExUnoException {
		// The total user count is the size of the result set's user map.
		int numberOfUsers = resultSet.getUsers().size();
		Date timestamp = new Date(currentTimeMilliseconds);
		// Copied into a new list so the three metrics below can be added to it.
		ArrayList<IMetric> metrics = new ArrayList<>(AdapterPerformanceHelper.getMetrics(oDataCaller.getLastCollectionPerformance(), currentTimeMilliseconds));

		// Uses the configured controller name, while the next metric reports the controller the
		// OData caller last reached successfully; the two can differ.
		metrics.add(new Metric("delivery_controller", ResourceInformationHelper.prettifySnakeCasedString("delivery_controller"), deliveryController, true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet("mg_delivery_controller")));

		String activeDeliveryControllerKey = "active_delivery_controller";
		metrics.add(new Metric(activeDeliveryControllerKey, ResourceInformationHelper.prettifySnakeCasedString(activeDeliveryControllerKey), oDataCaller.getLastSuccessfulDeliveryController(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet("mg_resource_properties")));

		String totalUsersKey = "total_users";
		metrics.add(new Metric(totalUsersKey, ResourceInformationHelper.prettifySnakeCasedString(totalUsersKey), Integer.toString(numberOfUsers), false, null, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet("mg_resource_properties")));

		// The ID and name are null because the connection point branch of getEvents reads only the
		// adapter event list.
		ArrayList<IResourceEvent> events = getEvents("xen_desktop_connection_point", null, null, resultSet);

		String kind = "xen_desktop_connection_point";
		// The null arguments are never read, because the connection point branch returns its fixed
		// name first.
		String resourceName = getResourceName(kind, null, null, null);

		return new Resource(kind, getLabel(kind), resourceName, metrics, events);
	}

	/**
	 * Matches the kind case-insensitively and looks the ID up in the matching result set map. Most
	 * kinds return the entity's name, a user its full name, a session its session key and an
	 * application instance its ID. A site always gets siteNameValue regardless of ID. An unknown
	 * kind or missing ID falls through to a logged error and an empty name.
	 */
	private String getResourceName(String kind, String resourceId, ResultSet resultSet, String siteNameValue) {
		if (kind.equalsIgnoreCase("xen_desktop_connection_point")) {
			return "Adapter Instance";
		} else if (kind.equalsIgnoreCase("xen_desktop_application")) {
			if (resultSet.getApplications().containsKey(resourceId)) {
				return resultSet.getApplications().get(resourceId).getName();
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_catalog")) {
			if (resultSet.getCatalogs().containsKey(resourceId)) {
				return resultSet.getCatalogs().get(resourceId).getName();
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_ddc_machine")) {
			if (resultSet.getDdcMachines().containsKey(resourceId)) {
				return resultSet.getDdcMachines().get(resourceId).getName();
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_delivery_group")) {
			if (resultSet.getDesktopGroups().containsKey(resourceId)) {
				return resultSet.getDesktopGroups().get(resourceId).getName();
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_desktop")) {
			if (resultSet.getDesktopIdToName().containsKey(resourceId)) {
				return resultSet.getDesktopIdToName().get(resourceId);
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_hypervisor")) {
			if (resultSet.getHypervisors().containsKey(resourceId)) {
				return resultSet.getHypervisors().get(resourceId).getName();
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_site")) {
			return siteNameValue;
		} else if (kind.equalsIgnoreCase("xen_desktop_vda_machine")) {
			if (resultSet.getNonDdcMachines().containsKey(resourceId)) {
				return resultSet.getNonDdcMachines().get(resourceId).getName();
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_user")) {
			if (resultSet.getStringKeyToUsers().containsKey(resourceId)) {
				return resultSet.getStringKeyToUsers().get(resourceId).getFullName();
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_session")) {
			if (resultSet.getSessions().containsKey(resourceId)) {
				return resultSet.getSessions().get(resourceId).getSessionKey();
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_application_instance")) {
			if (resultSet.getStringKeyToApplicationInstances().containsKey(resourceId)) {
				return resultSet.getStringKeyToApplicationInstances().get(resourceId).getId();
			}
		}
		ExUnoLogger.error("We were unable to find a name for resource of kind <" + kind + "> with ID <" + resourceId + ">.");
		return "";
	}

	/**
	 * Fixed display label per kind, matched case-insensitively; an unknown kind gets an empty
	 * label and a logged error.
	 */
	private String getLabel(String kind) {
		if (kind.equalsIgnoreCase("xen_desktop_connection_point")) return "Adapter Instance";
		else if (kind.equalsIgnoreCase("xen_desktop_application")) return "Application";
		else if (kind.equalsIgnoreCase("xen_desktop_catalog")) return "Catalog";
		else if (kind.equalsIgnoreCase("xen_desktop_ddc_machine")) return "DDC Machine";
		else if (kind.equalsIgnoreCase("xen_desktop_delivery_group")) return "Delivery Group";
		else if (kind.equalsIgnoreCase("xen_desktop_desktop")) return "Desktop";
		else if (kind.equalsIgnoreCase("xen_desktop_hypervisor")) return "Hypervisor";
		else if (kind.equalsIgnoreCase("xen_desktop_site")) return "Site";
		else if (kind.equalsIgnoreCase("xen_desktop_vda_machine")) return "VDA Machine";
		else if (kind.equalsIgnoreCase("xen_desktop_user")) return "User";
		else if (kind.equalsIgnoreCase("xen_desktop_session")) return "Session";
		else if (kind.equalsIgnoreCase("xen_desktop_application_instance")) return "Application Instance";

		ExUnoLogger.error("We were passed an unexpected resource kind, <" + kind + ">.");
		return "";
	}

	/**
	 * Builds the events for a resource from the connection and machine failure logs,
	 * looked up by resource ID first and by kind otherwise.
	 *
	 * @throws ExUnoException
	 *         if the kind has events but no handling here
	 */
	private ArrayList<IResourceEvent> getEvents(String kind, String id, String resourceName, ResultSet resultSet) throws ExUnoException {
		// Returns a new empty list, so callers can always add to the result.
		if (!kindsWithEvents.contains(kind)) {
			return new ArrayList<>();
		}

		ArrayList<IResourceEvent> output = new ArrayList<>();

		if (vdaDdcOrSite.contains(kind)) {
			HashMap<String, List<ConnectionFailureLog>> resourceIdToConnectionFailureLogs = resultSet.getResourceIdToConnectionFailureLogs();
			HashMap<String, List<MachineFailureLog>> resourceIdToMachineFailureLogs = resultSet.getResourceIdToMachineFailureLogs();

			// Logs keyed by this resource's ID win; only when none exist are logs stored under the
			// kind string used. For example, a site whose key has no entry but where
			// "xen_desktop_site" has three logs gets all three.
			if (resourceIdToConnectionFailureLogs.containsKey(id)) {
				for (ConnectionFailureLog entry : resourceIdToConnectionFailureLogs.get(id)) {
					IResourceEvent resourceEvent = ExternalEventHelper
							.getEventForLog(
									"Connection",
									entry.getConnectionFailureType(),
									entry.getSessionFailureCode(),
									resourceName,
									entry.getFailureDate()
							);
					// A log the helper returns no event for is dropped rather than added as null.
					if (resourceEvent != null) {
						output.add(resourceEvent);
					}
				}
			} else if (resourceIdToConnectionFailureLogs.containsKey(kind)) {
				for (ConnectionFailureLog entry : resourceIdToConnectionFailureLogs.get(kind)) {
					IResourceEvent resourceEvent = ExternalEventHelper
							.getEventForLog(
									"Connection",
									entry.getConnectionFailureType(),
									entry.getSessionFailureCode(),
									resourceName,
									entry.getFailureDate()
							);
					if (resourceEvent != null) {
						output.add(resourceEvent);
					}
				}
			}

			// Checked independently of the connection logs, so one resource can get both
			// connection and machine events.
			if (resourceIdToMachineFailureLogs.containsKey(id)) {
				for (MachineFailureLog entry : resourceIdToMachineFailureLogs.get(id)) {
					IResourceEvent resourceEvent = ExternalEventHelper
							.getEventForLog(
									"Machine",
									entry.getFaultState(),
									entry.getLastDeregisteredCode(),
									resourceName,
									entry.getFailureStartDate()
							);
					if (resourceEvent != null) {
						output.add(resourceEvent);
					}
				}
			} else if (resourceIdToMachineFailureLogs.containsKey(kind)) {
				for (MachineFailureLog entry : resourceIdToMachineFailureLogs.get(kind)) {
					IResourceEvent resourceEvent = ExternalEventHelper
							.getEventForLog(
									"Machine",
									entry.getFaultState(),
									entry.getLastDeregisteredCode(),
									resourceName,
									entry.getFailureStartDate()
							);
					if (resourceEvent != null) {
						output.add(resourceEvent);
					}
				}
			}
		} else if (kind.equalsIgnoreCase("xen_desktop_connection_point")) {
			// The adapter's events come straight from the result set; the ID and name arguments
			// play no part here.
			for (IResourceEvent event : resultSet.getEventsForAdapterInstance()) {
				output.add(event);
			}
		} else {
			// Reached only when kindsWithEvents and the branches above disagree, so the two must
			// be changed together.
			throw new ExUnoException("The kind supplied, <" + kind + ">, is present in the variable 'kindsWithEvents' but does not have an appropriate block in getEvents().");
		}


		return output;
	}

	private Boolean powerShellEnabled(ConnectionInfo connectionInfo) {
		// The delivery controller only needs to be present, but the three credentials must also be
		// non-empty.
		boolean allParams = connectionInfo.has("delivery_controller")
				&& connectionInfo.has("powershell_username")
				&& connectionInfo.has("powershell_password")
				&& connectionInfo.has("powershell_domain");

		// When a key is missing this returns allParams, which is false, so the method returns true
		// only when every check passes.
		return allParams
				? !connectionInfo.get("powershell_username").isEmpty()
				&& !connectionInfo.get("powershell_password").isEmpty()
				&& !connectionInfo.get("powershell_domain").isEmpty()
				: allParams;
	}

	public TestResult isWinAuthAvailable() {
		// Wraps WinHttpClients.isWinAuthAvailable() in a TestResult that carries a message for
		// each outcome; testConnection uses it as an optional hint.
		return new TestResult(WinHttpClients.isWinAuthAvailable(), "Windows Auth is Available", "Windows Auth is not available.");
	}
}
