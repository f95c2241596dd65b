/*
 * Starts the data provider's Main once through AgentStandIn with sites SiteA and SiteB, then
 * checks what it sends: registered attribute groups, node rows, config updates, task return codes
 * and error codes. Other tests drive ClientInterface, Proc and JavaLogFactory directly. One of
 * them opens a ServerSocket and plays the agent itself, reading one XML message per line. The
 * shared agent is started before all tests and shut down after them, so no test may stop it.
 * traceLog reads that agent's trace file.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.ibm.tivoli.monitoring.agentFactory.customProvider.ClientInterface;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.ConfigData;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.JavaLogFactory;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Proc;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import standin.AgentStandIn;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The data provider's Main started by the agent stand-in, the test playing the agent. */
public class DataProviderStartTest {

	private static AgentStandIn agent;
	/**
	 * Attribute group names that start returns, read by the registration test.
	 */
	private static List<String> groups;

	@BeforeClass
	public static void start() throws Exception {
		// The cache is cleared so that answers come from this run's gathering.
		AgentSessions.clearDiskCache();
		agent = new AgentStandIn(AgentSessions.settings("start", "SiteA", "SiteB"));
		groups = agent.start();
	}

	@AfterClass
	public static void shutdown() throws Exception {
		agent.shutdown();
	}

	@Test
	public void registersEveryAttributeGroupAfterTestingEachSite() throws Exception {
		// 53 groups are registered, including the six listed below.
		assertEquals(53, groups.size());
		assertTrue(groups.containsAll(Arrays.asList("XDS_nodes", "XenDesktop_Resource_Properties", "Site_Connection_Summary",
				"Desktop_Resource_Information", "Session_Connection_Details", "Hypervisor_Average_Load_Index_Summary")));
		String log = traceLog();
		assertTrue(log.contains("Build number: [07.04.01]"));
		// Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
		// number of occurrences: two, matching the two sites.
		assertEquals(2, log.split("KVD00014", -1).length - 1);
	}

	@Test
	public void discoversOneNodePerSite() throws Exception {
		// Local host name, expected in each node row.
		String host = java.net.InetAddress.getLocalHost().getHostName();
		// Asking for SiteA's XDS_nodes returns one row per site, each with the site name, host and
		// 07.04.01.
		assertEquals(Arrays.asList(Arrays.asList("SiteA", "%IBM.KVDXDS", "XDS", host, "07.04.01", "SiteA"),
				Arrays.asList("SiteB", "%IBM.KVDXDS", "XDS", host, "07.04.01", "SiteB")),
				agent.data("XDS_nodes", "SiteA").rows);
	}

	@Test
	public void sendsEachSiteNameToTheAgent() {
		List<String> configUpdates = agent.configUpdates();
		// A single update carries both site names, numbered from 1 in site order.
		assertEquals(1, configUpdates.size());
		assertTrue(configUpdates.get(0).contains("<environment key=\"KVD_XDS_SITE_NAME_1\" value=\"SiteA\"/>"));
		assertTrue(configUpdates.get(0).contains("<environment key=\"KVD_XDS_SITE_NAME_2\" value=\"SiteB\"/>"));
	}

	@Test
	public void answersTasksWithTheirReturnCodes() throws Exception {
		assertEquals(String.valueOf(TaskReturnCode.UNKNOWN_COMMAND.code()), agent.task("SiteA", "Restart broker"));
		// A blank command gives MISSING_COMMAND, and unrecognised text gives UNKNOWN_COMMAND.
		assertEquals(String.valueOf(TaskReturnCode.MISSING_COMMAND.code()), agent.task("SiteA", " "));
	}

	@Test
	public void answersAGroupItDidNotRegisterWithAnErrorAndGoesOn() throws Exception {
		// An unregistered group is answered with error code 99, and the next request for a
		// registered group still gets its rows.
		assertEquals("99", agent.data("No_Such_Group", "SiteA").errorRc);
		assertEquals(2, agent.data("XDS_nodes", "SiteB").rows.size());
	}

	@Test
	public void escapesValuesInItsMessagesToTheAgentAndMasksPasswordsInTheTrace() throws Exception {
		ByteArrayOutputStream traced = new ByteArrayOutputStream();
		StreamHandler trace = new StreamHandler(traced, new SimpleFormatter());
		trace.setLevel(Level.ALL);
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.ALL);
		logger.addHandler(trace);
		ClientInterface client = new ClientInterface();
		client.initJavaLogging(logger);
		// The test accepts the client's connection on a loopback port it opened, acting as the
		// agent. The 10-second timeouts on accept and reads keep a missing message from hanging
		// the test.
		try (ServerSocket agentSide = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			client.setPort(agentSide.getLocalPort());
			client.openConnection();
			agentSide.setSoTimeout(10000);
			try (Socket socket = agentSide.accept()) {
				socket.setSoTimeout(10000);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				client.addEnvironmentVariable("KVD_XDS_SITE_NAME_1", "Sales & Marketing");
				client.addPasswordConfigProperty("ODATA_PASSWORD", "s3cret&key", null);
				client.updateConfig(false);
				// Each message is one line of XML. Reading "Sales & Marketing" back from a parsed
				// line shows the ampersand was escaped, since a raw one would not parse.
				Element update = parse(in.readLine());
				assertEquals("Sales & Marketing", attribute(update, "environment", "value"));
				assertEquals("s3cret&key", attribute(update, "property", "value"));
				// Flushing puts everything logged so far into traced before checking that the
				// password is absent.
				trace.flush();
				assertFalse(traced.toString(), traced.toString().contains("s3cret"));

				client.registerAttrGroup("Group", 1, "group");
				client.registrationComplete();
				// Skips the one line written after registration.
				in.readLine();
				// The request row {"Owner", "Smith & Sons", "EQ"} comes back as the value of
				// requestInfo.
				client.sendRequest("Group", "Sales & Marketing", new String[][] { { "Owner", "Smith & Sons", "EQ" } }, false);
				Element request = parse(in.readLine());
				assertEquals("Sales & Marketing", request.getAttribute("subnode"));
				assertEquals("Smith & Sons", attribute(request, "requestInfo", "value"));
				client.sendSubnodeEventData(new String[] { "a" }, 1, "group", "Sales & Marketing");
				assertEquals("Sales & Marketing", parse(in.readLine()).getAttribute("subnode"));
				Properties audit = new Properties();
				audit.setProperty("user", "O'Brien & Co");
				client.logAuditRecord(audit);
				assertEquals("O'Brien & Co", attribute(parse(in.readLine()), "auditProp", "value"));
			}
		} finally {
			client.closeConnection();
		}
	}

	@Test
	public void failsAShellCommandThatCannotStartAndEndsOneThatOverrunsItsTimeout() throws Exception {
		try {
			// A path that does not exist cannot start, so runShellCommand must throw IOException.
			Proc.runShellCommand(new String[] { "/no/such/command" }, 1000, null);
			fail();
		} catch (IOException e) {
			// the command could not be started
		}
		// nanoTime % 1000 makes the command text unique, for example "sleep 37.412", so only this
		// test's process matches. Its 37 seconds far exceed the 2000 ms timeout.
		String sleep = "sleep 37." + System.nanoTime() % 1000;
		Proc.runShellCommand(new String[] { "/bin/sh", "-c", sleep }, 2000, null);
		// Waits up to 10 seconds for each matching process still running. get throws
		// TimeoutException, failing the test, if one outlives that wait.
		for (ProcessHandle left : ProcessHandle.allProcesses().filter(h -> h.info().commandLine().orElse("").endsWith(sleep))
				.toArray(ProcessHandle[]::new)) {
			left.onExit().get(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void aReconfiguredTraceLoggerKeepsWritingToItsFile() throws Exception {
		File candleHome = Files.createTempDirectory("kvd-trace").toFile();
		File logs = new File(candleHome, "logs");
		logs.mkdir();
		// CANDLEHOME points at a temporary directory that already has a logs folder.
		ConfigData config = new ConfigData(Collections.singletonMap("CANDLEHOME", candleHome.getPath()), null);
		Logger logger = Logger.getAnonymousLogger();
		// The logger is updated twice with the same configuration.
		JavaLogFactory.updateJavaLogger(logger, config);
		JavaLogFactory.updateJavaLogger(logger, config);
		// File names are taken before cleanup and sorted so the comparison is stable.
		String[] files = logs.list();
		Arrays.sort(files);
		// Handlers are closed first so their files and lock can be deleted.
		for (Handler handler : logger.getHandlers()) {
			handler.close();
		}
		for (File file : logs.listFiles()) {
			file.delete();
		}
		logs.delete();
		candleHome.delete();
		// Expected files: the first trace file with its lock file, plus a second trace file after
		// the second update.
		assertEquals(Arrays.asList("k_trace0.log", "k_trace0.log.lck", "k_trace1.log"), Arrays.asList(files));
	}

	private static Element parse(String line) throws Exception {
		// Parses one line as a whole XML document and returns its root element.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(line))).getDocumentElement();
	}

	private static String attribute(Element root, String element, String name) {
		// Uses the first element with that tag anywhere under root. If there is none, item(0) is
		// null and getAttribute throws NullPointerException.
		return ((Element) root.getElementsByTagName(element).item(0)).getAttribute(name);
	}

	@Test
	public void writesTheTraceLogUnderCandleHome() throws Exception {
		// The trace file sits under logs in the shared agent's candlehome.
		assertTrue(new File(agent.candleHome(), "logs/kvd_trace0.log").isFile());
		assertTrue(traceLog().contains("Data provider starting."));
	}

	private static String traceLog() throws Exception {
		// Reads the whole trace file as UTF-8.
		return new String(Files.readAllBytes(new File(agent.candleHome(), "logs/kvd_trace0.log").toPath()), StandardCharsets.UTF_8);
	}
}
