package com.garterel.exuno;

import com.garterel.citrix.xendesktop.XenDesktopDataCollector;
import com.garterel.exuno.filter.DetailLevelFilter;
import com.garterel.exuno.filter.MetricTagFilter;
import com.garterel.exuno.filter.MetricTypeFilter;
import com.garterel.exuno.filter.MultiMetricTagFilter;
import com.garterel.exuno.filter.MultiMetricTypeFilter;
import com.garterel.exuno.filter.NoFilter;
import com.garterel.exuno.filter.ResourceTypeFilter;
import com.garterel.exuno.logging.ILogger;
import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.request.CollectionOptions.DetailLevel;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;
import com.garterel.exuno.result.Relationship;
import com.garterel.exuno.result.TestConnectionResult;
import com.garterel.exuno.result.TestResult;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.MonitorServiceStandIn;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** com.garterel.exuno.DataProvider with the XenDesktop collector against the Monitor Service stand-in. */
public class DataProviderTest {

	/**
	 * Resource type of the VDA machines, used by several filters below.
	 */
	private static final String VDA = "xen_desktop_vda_machine";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MonitorServiceStandIn monitor;

	@After
	public void stopMonitor() {
		if (monitor != null) {
			monitor.stop();
		}
	}

	@Test(timeout = 60000)
	public void collectKeepsOnlyWhatTheFilterAndTheDetailLevelName() throws Exception {
		// Keeps only VDA machines with the DnsName and CPU metrics, at detail level RESOURCES. The
		// stub data holds four such machines.
		CollectionResult result = provider(connection(startMonitor())).collect(new CollectionOptions(DetailLevel.RESOURCES,
				new MetricTypeFilter(VDA, Set.of("DnsName", "CPU")), -1));
		assertEquals(4, result.getResources().size());
		for (IResource vda : result.getResources()) {
			assertEquals(VDA, vda.getType());
			// Id is kept although it was not named, because key metrics survive every metric
			// filter, as assertKept also expects.
			assertEquals(Set.of("Id", "DnsName", "CPU"), types(vda));
		}
		// Detail level RESOURCES drops every relationship.
		assertTrue(result.getRelationships().isEmpty());
	}

	@Test(timeout = 60000)
	public void testConnectionPassesOnlyWithAReachableControllerAndTheRightCredentials() throws Exception {
		ConnectionInfo right = connection(startMonitor());
		assertTrue(provider(right).testConnection().passed());
		ConnectionInfo wrongPassword = connection(right.get("delivery_controller"));
		wrongPassword.add("odata_password", "wrong");
		TestResult refused = failure(wrongPassword);
		assertEquals("Connecting to OData API through " + right.get("delivery_controller"), refused.getDescription());
		assertEquals("Unable to connect to a known version of the OData API.", refused.getMessage());
		int closedPort;
		// Binding port 0 on loopback yields a free port. Try-with-resources closes the socket at
		// once, leaving a port where nothing listens.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		// A refused connection gives the same message as wrong credentials.
		assertEquals("Unable to connect to a known version of the OData API.", failure(connection("127.0.0.1:" + closedPort)).getMessage());
		// Without odata_password, the failure names the missing key instead.
		ConnectionInfo noPassword = new ConnectionInfo();
		noPassword.add("delivery_controller", right.get("delivery_controller"));
		noPassword.add("odata_username", "monitor");
		noPassword.add("odata_domain", "XD");
		assertEquals("'odata_password' was not specified.", failure(noPassword).getMessage());
	}

	@Test(timeout = 60000)
	public void aCallSlowerThanItsTimeOutGivesAnEventOnTheConnectionPoint() throws Exception {
		ConnectionInfo connectionInfo = connection(startMonitor("delay.Users", "3"));
		connectionInfo.add("timeout_for_users_in_seconds", "1");
		CollectionResult result = provider(connectionInfo).collect();
		// The time-out comes back as a single event on the first connection point resource, not as
		// a failed collection.
		List<IResourceEvent> events = result.getResourcesOfType("xen_desktop_connection_point").get(0).getEvents();
		assertEquals(1, events.size());
		assertEquals("odata_api_request_timeout", events.get(0).getType());
		// ExUnoDataProvider gives KVD00012 for a message naming Data/Users
		assertTrue(events.get(0).getMessage(), events.get(0).getMessage().startsWith("The call to URI 'Data/Users"));
		// The other calls still complete: both catalogs in the stub data are collected.
		assertEquals(2, result.getResourcesOfType("xen_desktop_catalog").size());
	}

	@Test(timeout = 60000)
	public void recordsACollectionAndATestConnectionAndReplaysThemWithTheComparison() throws Exception {
		ConnectionInfo connectionInfo = connection(startMonitor());
		// This setting is part of the recorded connection info, which the replay reuses for its
		// own run.
		connectionInfo.add("ignore_last_collection_time_parameter", "true");
		DataProvider recording = provider(connectionInfo);
		recording.startRecording(folder.getRoot());
		recording.collect(new CollectionOptions(DetailLevel.ALL, new ResourceTypeFilter("xen_desktop_catalog"), -1));
		recording.testConnection();
		recording.stopRecording();

		File[] recordings = folder.getRoot().listFiles();
		// One recording makes one subfolder holding four XML files. Each file must parse as XML.
		assertEquals(1, recordings.length);
		assertEquals(new TreeSet<>(Arrays.asList("collectionOptions.xml", "collectionResult.xml", "connectionInfo.xml",
				"testConnectionResult.xml")), new TreeSet<>(Arrays.asList(recordings[0].list())));
		for (File xml : recordings[0].listFiles()) {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		}

		// The replay is built from the recorded folder and reruns the collection and test
		// connection, comparing each with what was recorded. The outcome is logged as a message
		// containing "*** Test".
		DataProvider replay = new DataProvider("Collection", new XenDesktopDataCollector(), recordings[0]);
		List<String> verdicts = Collections.synchronizedList(new ArrayList<>());
		// The logger proxy keeps only messages whose first argument contains "*** Test". Every
		// call returns a boolean that is true only when a message was kept.
		replay.setLogger((ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(), new Class<?>[] {ILogger.class},
				(proxy, method, args) -> args != null && String.valueOf(args[0]).contains("*** Test") && verdicts.add(String.valueOf(args[0]))));
		// Two resources come back, the same count as the two catalogs the type-filtered recording
		// holds. One verdict is logged for the collection and one for the test connection.
		assertEquals(2, replay.collect().getResources().size());
		assertTrue(replay.testConnection().passed());
		assertEquals(2, verdicts.size());
		assertTrue(verdicts.toString(), verdicts.stream().allMatch(verdict -> verdict.endsWith("*** Test Passed! ***")));

		monitor.stop();
		monitor = null;
		verdicts.clear();
		assertEquals(0, replay.collect().getResources().size());
		assertEquals(1, verdicts.size());
		assertTrue(verdicts.get(0), verdicts.get(0).endsWith("*** Test Failed! ***"));

		File failed = folder.newFolder();
		recording.startRecording(failed);
		assertFalse(recording.testConnection().passed());
		recording.stopRecording();
		// Index 0 assumes startRecording made exactly one subfolder, as the first recording did.
		File[] failedRecordings = failed.listFiles();
		for (File xml : failedRecordings[0].listFiles()) {
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		}
		assertFalse(new DataProvider("Collection", new XenDesktopDataCollector(), failedRecordings[0]).testConnection().passed());
	}

	@Test(timeout = 60000)
	public void twoCollectionsOfASiteHaveEqualRelationships() throws Exception {
		ConnectionInfo site = connection(startMonitor());
		site.add("ignore_last_collection_time_parameter", "true");
		// Each collection uses a new DataProvider. Relationships are compared as sets, so their
		// order does not matter.
		List<Relationship> first = provider(site).collect().getRelationships();
		assertFalse(first.isEmpty());
		assertEquals(new HashSet<>(first), new HashSet<>(provider(site).collect().getRelationships()));
	}

	@Test(timeout = 60000)
	public void aCollectorExceptionWithoutAMessageGivesAFailedTestConnection() {
		// A collector whose every method throws an IllegalStateException with no message.
		IDataCollector collector = (IDataCollector) Proxy.newProxyInstance(IDataCollector.class.getClassLoader(),
				new Class<?>[] {IDataCollector.class}, (proxy, method, args) -> { throw new IllegalStateException(); });
		TestConnectionResult result = new DataProvider("Collection", collector, new ConnectionInfo()).testConnection();
		assertFalse(result.passed());
		// With no message, the reported message is the exception's class name.
		assertEquals("java.lang.IllegalStateException", result.getCriticalTestResults().get(0).getMessage());
	}

	@Test(timeout = 60000)
	public void eachFilterAndDetailLevelKeepOnlyWhatTheyName() throws Exception {
		// One full collection is filtered in several ways, and each filtered result is checked
		// against it.
		CollectionResult all = provider(connection(startMonitor())).collect();
		assertFalse(all.getRelationships().isEmpty());
		assertEquals(ids(all, null), ids(new NoFilter().apply(all), null));
		// RESOURCES keeps every resource but no relationship, while ALL keeps every relationship.
		assertEquals(0, new DetailLevelFilter(DetailLevel.RESOURCES).apply(all).getRelationships().size());
		assertEquals(ids(all, null), ids(new DetailLevelFilter(DetailLevel.RESOURCES).apply(all), null));
		assertEquals(all.getRelationships().size(), new DetailLevelFilter(DetailLevel.ALL).apply(all).getRelationships().size());

		// A resource type filter keeps exactly the named types, each with all its metrics.
		CollectionResult kept = new ResourceTypeFilter(Set.of("xen_desktop_catalog", "xen_desktop_hypervisor")).apply(all);
		assertEquals(Set.of("xen_desktop_catalog", "xen_desktop_hypervisor"), kept.getResourceTypes());
		assertKept(all, kept, "xen_desktop_catalog", metric -> true);
		assertKept(all, kept, "xen_desktop_hypervisor", metric -> true);

		kept = new MetricTypeFilter(VDA, Set.of("DnsName")).apply(all);
		assertEquals(Set.of(VDA), kept.getResourceTypes());
		assertKept(all, kept, VDA, metric -> metric.getType().equals("DnsName"));

		// A multi filter applies one metric type filter per type. Each type keeps only its named
		// metrics plus key metrics.
		kept = new MultiMetricTypeFilter(new ArrayList<>(Arrays.asList(new MetricTypeFilter("xen_desktop_catalog", Set.of("Name")),
				new MetricTypeFilter("xen_desktop_user", Set.of("UserName"))))).apply(all);
		assertEquals(Set.of("xen_desktop_catalog", "xen_desktop_user"), kept.getResourceTypes());
		assertKept(all, kept, "xen_desktop_catalog", metric -> metric.getType().equals("Name"));
		assertKept(all, kept, "xen_desktop_user", metric -> metric.getType().equals("UserName"));

		// Tag filters choose metrics by tag rather than by metric type.
		kept = new MetricTagFilter("xen_desktop_session", Set.of("mg_session_details")).apply(all);
		assertEquals(Set.of("xen_desktop_session"), kept.getResourceTypes());
		assertKept(all, kept, "xen_desktop_session", metric -> metric.hasTag("mg_session_details"));

		kept = new MultiMetricTagFilter(new ArrayList<>(Arrays.asList(new MetricTagFilter("xen_desktop_site", Set.of("mg_resource_counts")),
				new MetricTagFilter(VDA, Set.of("mg_load_index_summary_for_machine"))))).apply(all);
		assertEquals(Set.of("xen_desktop_site", VDA), kept.getResourceTypes());
		assertKept(all, kept, "xen_desktop_site", metric -> metric.hasTag("mg_resource_counts"));
		assertKept(all, kept, VDA, metric -> metric.hasTag("mg_load_index_summary_for_machine"));
	}

	/** Each resource of the type is kept, with its events, its key and the metrics named; no other metric. */
	private static void assertKept(CollectionResult all, CollectionResult kept, String type, Predicate<IMetric> named) {
		// Both results must hold the same unique ids for the type. Each kept resource is then
		// matched to its original by unique id.
		assertEquals(ids(all, type), ids(kept, type));
		for (IResource resource : kept.getResourcesOfType(type)) {
			IResource original = all.getResourceById(resource.getUniqueId());
			// The expected metric types are the original's key metrics plus those the predicate
			// names. For example, a VDA filtered on DnsName expects {Id, DnsName}.
			assertEquals(original.getMetrics().stream().filter(metric -> metric.isKey() || named.test(metric)).map(IMetric::getType)
					.collect(Collectors.toSet()), types(resource));
			assertEquals(original.getEvents().size(), resource.getEvents().size());
		}
	}

	private static Set<String> ids(CollectionResult result, String type) {
		// A null type means all resources. The TreeSet makes the comparison independent of order.
		return (type == null ? result.getResources() : result.getResourcesOfType(type)).stream().map(IResource::getUniqueId)
				.collect(Collectors.toCollection(TreeSet::new));
	}

	private static Set<String> types(IResource resource) {
		return resource.getMetrics().stream().map(IMetric::getType).collect(Collectors.toSet());
	}

	private static TestResult failure(ConnectionInfo connectionInfo) {
		TestConnectionResult result = provider(connectionInfo).testConnection();
		assertFalse(result.passed());
		// Returns the first failing critical result. get throws NoSuchElementException if none
		// failed, although assertFalse has already required an overall failure.
		return result.getCriticalTestResults().stream().filter(test -> !test.passed()).findFirst().get();
	}

	private static DataProvider provider(ConnectionInfo connectionInfo) {
		return new DataProvider("Collection", new XenDesktopDataCollector(), connectionInfo);
	}

	/**
	 * Settings come in key and value pairs: ("delay.Users", "3") sets delay.Users to 3. An odd
	 * count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	private String startMonitor(String... settings) throws Exception {
		Properties properties = new Properties();
		// The port is set to 0, and the port actually used is read back with getPort. The data
		// path is relative to the working directory.
		properties.setProperty("port", "0");
		properties.setProperty("data", new File("../stubs/monitor-data.json").getAbsolutePath());
		properties.setProperty("user", "monitor");
		properties.setProperty("password", "secret");
		properties.setProperty("domain", "XD");
		for (int i = 0; i < settings.length; i += 2) {
			properties.setProperty(settings[i], settings[i + 1]);
		}
		monitor = new MonitorServiceStandIn(properties);
		monitor.start();
		return "127.0.0.1:" + monitor.getPort();
	}

	private static ConnectionInfo connection(String controller) {
		ConnectionInfo connectionInfo = new ConnectionInfo();
		connectionInfo.add("delivery_controller", controller);
		connectionInfo.add("odata_username", "monitor");
		connectionInfo.add("odata_password", "secret");
		connectionInfo.add("odata_domain", "XD");
		return connectionInfo;
	}
}
