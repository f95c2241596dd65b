/*
 * Checks the $filter start times, the kept entities and the controller order of ODataCaller across
 * several collections. Each test starts one or more Controller HTTP servers on loopback in front
 * of a MonitorServiceStandIn. Each server records the entity set and query of every request and
 * forwards the request, or answers 503 for the sets named by failing. collect runs deserialize,
 * getLatestResultSet and serialize in that order against the test's TemporaryFolder, so each
 * collection reads the state the last one saved. Expected start times are formatted in UTC to
 * whole seconds and matched against the datetime literal captured by START.
 */
package com.ibm.tivoli.agent.bmpa.xd;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garterel.citrix.xendesktop.dataRetrieval.ODataCaller;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.exuno.request.ConnectionInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.MonitorServiceStandIn;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/**
 * The rules ODataCaller's collections rest on: the $filter windows it sends, the entities it keeps, and the order in
 * which it tries the delivery controllers. Each collection is a new ODataCaller over the state files of the last one,
 * as in XenDesktopDataCollector.collect. Joda's clock is fixed and its default zone moved off UTC, where the
 * controllers' dates are.
 */
public class ODataCallerRulesTest {

	/**
	 * Captures the timestamp inside a datetime'…' literal, to the second and without a zone.
	 */
	private static final Pattern START = Pattern.compile("datetime'(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)'");
	/**
	 * The sets whose windows start from the last successful call. LoadIndexes is checked
	 * separately with its own one-hour window.
	 */
	private static final List<String> DIFFERENTIAL_SETS = asList("ApplicationInstances", "ConnectionFailureLogs", "Connections",
			"MachineFailureLogs", "Sessions");

	@Rule
	public TemporaryFolder state = new TemporaryFolder();
	private final DateTimeZone zone = DateTimeZone.getDefault();
	private final List<Controller> controllers = new ArrayList<>();
	private MonitorServiceStandIn monitor;

	@Before
	public void moveTheDefaultZone() {
		DateTimeZone.setDefault(DateTimeZone.forOffsetHoursMinutes(5, 30));
	}

	@After
	public void stop() {
		DateTimeZone.setDefault(zone);
		DateTimeUtils.setCurrentMillisSystem();
		// Stops each server without waiting for exchanges that are still running.
		controllers.forEach(controller -> controller.server.stop(0));
		if (monitor != null) {
			monitor.stop();
		}
	}

	@Test
	public void firstCollectionAsksForTheLastIntervalAndForTheLastHourOfLoadIndexes() throws Exception {
		Controller controller = start(1, StandInSite.DATA)[0];
		long now = fixClock();
		collect(controller);
		for (String set : DIFFERENTIAL_SETS) {
			// The five sets start 299 s before the clock and the load indexes start one hour
			// before it. If now is 12:00:04.999, the sets start at 11:55:05 and the load indexes
			// at 11:00:04, because utc drops the milliseconds.
			assertEquals(set, utc(now - 299_000), controller.start(set));
		}
		assertEquals(utc(now - 3_600_000), controller.start("LoadIndexes"));
	}

	@Test
	public void nextCollectionStartsJustAfterTheLastSuccessfulCallOfEachSet() throws Exception {
		Controller controller = start(1, StandInSite.DATA)[0];
		// In the first collection only Sessions gets 503s; the other four sets succeed.
		controller.failing = "Sessions";
		long first = fixClock();
		collect(controller);
		// Clearing the list lets start() find only the second collection's requests.
		controller.requests.clear();
		DateTimeUtils.setCurrentMillisFixed(first + 60_000);
		collect(controller);
		for (String set : DIFFERENTIAL_SETS.subList(0, 4)) {
			// The four successful sets resume 1 ms after the first collection's clock. Since that
			// clock ends in .999, the start rounds to the next whole second.
			assertEquals(set, utc(first + 1), controller.start(set));
		}
		// Sessions never succeeded, so it gets the fresh 299 s window, counted back from the new
		// clock.
		assertEquals(utc(first + 60_000 - 299_000), controller.start("Sessions"));
	}

	@Test
	public void keepsTheNewestLoadIndexOfEachKnownMachineAndTheConnectionsOfKnownSessions() throws Exception {
		String data = StandInSite.variant(sample -> {
			// VDA01 has 1001 (50 min old), 1002 (5 min) and now 1020 (20 min): in HashMap order the newest is neither first nor last.
			ObjectNode loadIndex = (ObjectNode) sample.get("LoadIndexes").get(0);
			// Load index 1021 is for the machine …99, which is not in the sample.
			sample.withArray("LoadIndexes").add(loadIndex.deepCopy().put("Id", 1020).put("CreatedDate", "now-20m"))
					.add(loadIndex.deepCopy().put("Id", 1021).put("MachineId", "44444444-0000-0000-0000-000000000099"));
			ObjectNode connection = (ObjectNode) sample.get("Connections").get(0);
			// Connection 111 is in the session …99, which is not in the sample.
			sample.withArray("Connections").add(connection.deepCopy().put("Id", 111).put("SessionKey", "66666666-0000-0000-0000-000000000099"));
		});
		ResultSet result = collect(start(1, data)[0]).getLatestResultSet();
		// Exactly one load index is kept for each of the four machines. 1001 and 1020 are older
		// than 1002, and 1021 is dropped.
		assertEquals(new HashSet<>(asList(1002L, 1004L, 1006L, 1008L)), result.getLoadIndexes().keySet());
		assertEquals(new HashSet<>(asList(101L, 102L, 103L, 104L, 105L, 106L, 107L, 108L)), result.getConnections().keySet());
	}

	@Test
	public void movesTheControllerThatAnsweredToTheFrontOfTheFailOverList() throws Exception {
		// Both controllers front the same monitor, as "controller" and "controller2".
		Controller[] pair = start(2, StandInSite.DATA);
		collect(pair[0]);
		// An empty prefix matches every set, so pair[0] answers 503 to every request.
		pair[0].failing = "";
		// All 6 machines still arrive, although collect names only pair[0].
		assertEquals(6, collect(pair[0]).getLatestResultSet().getAllMachines().size());
		// pair[0] works again, yet the next collection is expected to go only to pair[1], the
		// controller that answered last time.
		pair[0].failing = null;
		pair[0].requests.clear();
		pair[1].requests.clear();
		ODataCaller caller = collect(pair[0]);
		assertEquals(pair[1].address(), caller.getLastSuccessfulDeliveryController());
		assertEquals(0, pair[0].requests.size());
		// In this collection all 12 requests reach pair[1] and none reach pair[0].
		assertEquals(12, pair[1].requests.size());
	}

	/** The stand-in serving the data, behind the given number of controllers, which its DDC machines name. */
	private Controller[] start(int count, String data) throws IOException {
		Properties settings = new Properties();
		settings.setProperty("data", data);
		settings.setProperty("user", "odata");
		settings.setProperty("password", "secret");
		settings.setProperty("domain", "XD");
		Controller[] started = new Controller[count];
		for (int i = 0; i < count; i++) {
			// Each server starts before the monitor exists; it reads the monitor field only when a
			// request arrives.
			started[i] = new Controller();
			controllers.add(started[i]);
			// The first address is set as "controller", and the others as "controller2",
			// "controller3" and so on.
			settings.setProperty(i == 0 ? "controller" : "controller" + (i + 1), started[i].address());
		}
		monitor = new MonitorServiceStandIn(settings);
		monitor.start();
		return started;
	}

	/** One collection as XenDesktopDataCollector makes it, state files in the test's folder; the caller keeps its result set. */
	private ODataCaller collect(Controller controller) {
		ConnectionInfo connectionInfo = new ConnectionInfo();
		connectionInfo.add("delivery_controller", controller.address());
		connectionInfo.add("odata_username", "odata");
		connectionInfo.add("odata_password", "secret");
		connectionInfo.add("odata_domain", "XD");
		// The trailing slash is kept because the state files are written under this folder.
		connectionInfo.add("serialized_object_path", state.getRoot().getPath() + "/");
		ODataCaller caller = new ODataCaller(connectionInfo);
		// Loads the state saved by the last collect, if any; on the first collect there is none.
		// serialize then saves this collection's state for the next one.
		caller.deserialize();
		caller.getLatestResultSet();
		caller.serialize();
		return caller;
	}

	/** Fixes Joda's clock, which ODataCaller reads, at the last millisecond of the previous second, and returns it. */
	private static long fixClock() {
		// Rounds down to the whole second and subtracts 1 ms, so 12_345 becomes 11_999.
		long now = System.currentTimeMillis() / 1000 * 1000 - 1;
		DateTimeUtils.setCurrentMillisFixed(now);
		return now;
	}

	private static String utc(long millis) {
		// Drops the milliseconds to match START's capture, and formats in UTC because the
		// controllers' dates are in UTC.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(millis));
	}

	/** A delivery controller in front of the stand-in: records each request, answers 503 for the sets named by failing. */
	private final class Controller {
		final HttpServer server;
		/**
		 * Written on the server's thread and read on the test thread, so it uses a concurrent
		 * list.
		 */
		final List<String[]> requests = new CopyOnWriteArrayList<>();
		/**
		 * null fails no set. Otherwise any set that starts with this prefix gets a 503, so ""
		 * fails every set.
		 */
		volatile String failing;

		Controller() throws IOException {
			// Port 0 lets the system pick a free loopback port; address() reads it back.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", this::answer);
			server.start();
		}

		String address() {
			// Returns a host and port without a scheme, the form ConnectionInfo and the monitor's
			// settings are given.
			return "127.0.0.1:" + server.getAddress().getPort();
		}

		/** The start time in the $filter of the first request for the set. */
		String start(String set) {
			// Scans in the order the requests were recorded and returns the first dated request
			// for the set.
			for (String[] request : requests) {
				Matcher start = START.matcher(request[1]);
				if (request[0].equals(set) && start.find()) {
					return start.group(1);
				}
			}
			throw new AssertionError("No dated request for " + set + " in " + Arrays.deepToString(requests.toArray()));
		}

		private void answer(HttpExchange exchange) throws IOException {
			URI uri = exchange.getRequestURI();
			// Keeps only what follows "/Data/", so a path ending in "/Data/Sessions" gives
			// "Sessions". A request with no query is recorded with "null" as its query.
			String set = uri.getPath().replaceFirst(".*/Data/?", "");
			requests.add(new String[] {set, String.valueOf(uri.getQuery())});
			int status = 503;
			byte[] body = new byte[0];
			if (failing == null || !set.startsWith(failing)) {
				// Forwards the raw path and query, so the encoded $filter reaches the monitor
				// unchanged.
				HttpURLConnection forward = (HttpURLConnection) new URL("http://127.0.0.1:" + monitor.getPort() + uri.getRawPath()
						+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openConnection();
				// Sends Basic credentials built from the domain, user and password that start
				// gives the monitor.
				forward.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString("XD\\odata:secret".getBytes(StandardCharsets.UTF_8)));
				status = forward.getResponseCode();
				// Responses of 400 and above carry their body on the error stream.
				body = (status < 400 ? forward.getInputStream() : forward.getErrorStream()).readAllBytes();
				exchange.getResponseHeaders().set("Content-Type", forward.getContentType());
			}
			// A length of -1 tells HttpExchange there is no body; 0 would mean a chunked body.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}
	}
}
