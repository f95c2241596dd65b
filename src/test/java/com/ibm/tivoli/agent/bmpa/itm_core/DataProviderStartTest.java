package com.ibm.tivoli.agent.bmpa.itm_core;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.AgentStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data provider's Main started by the agent stand-in, the test playing the agent (J1, J2, J3, J12, J17). */
public class DataProviderStartTest {

	private static AgentStandIn agent;
	private static List<String> groups;

	@BeforeClass
	public static void start() throws Exception {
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
		assertEquals(53, groups.size());
		assertTrue(groups.containsAll(Arrays.asList("XDS_nodes", "XenDesktop_Resource_Properties", "Site_Connection_Summary",
				"Desktop_Resource_Information", "Session_Connection_Details", "Hypervisor_Average_Load_Index_Summary")));
		String log = traceLog();
		assertTrue(log.contains("Build number: [07.04.01]"));
		assertEquals(2, log.split("KVD00014", -1).length - 1);
	}

	@Test
	public void discoversOneNodePerSite() throws Exception {
		String host = java.net.InetAddress.getLocalHost().getHostName();
		assertEquals(Arrays.asList(Arrays.asList("SiteA", "%IBM.KVDXDS", "XDS", host, "07.04.01", "SiteA"),
				Arrays.asList("SiteB", "%IBM.KVDXDS", "XDS", host, "07.04.01", "SiteB")),
				agent.data("XDS_nodes", "SiteA").rows);
	}

	@Test
	public void sendsEachSiteNameToTheAgent() {
		List<String> configUpdates = agent.configUpdates();
		assertEquals(1, configUpdates.size());
		assertTrue(configUpdates.get(0).contains("<environment key=\"KVD_XDS_SITE_NAME_1\" value=\"SiteA\"/>"));
		assertTrue(configUpdates.get(0).contains("<environment key=\"KVD_XDS_SITE_NAME_2\" value=\"SiteB\"/>"));
	}

	@Test
	public void answersTasksWithTheirReturnCodes() throws Exception {
		assertEquals(String.valueOf(TaskReturnCode.UNKNOWN_COMMAND.code()), agent.task("SiteA", "Restart broker"));
		assertEquals(String.valueOf(TaskReturnCode.MISSING_COMMAND.code()), agent.task("SiteA", " "));
	}

	@Test
	public void answersAGroupItDidNotRegisterWithAnErrorAndGoesOn() throws Exception {
		assertEquals("99", agent.data("No_Such_Group", "SiteA").errorRc);
		assertEquals(2, agent.data("XDS_nodes", "SiteB").rows.size());
	}

	@Test
	public void writesTheTraceLogUnderCandleHome() throws Exception {
		assertTrue(new File(agent.candleHome(), "logs/kvd_trace0.log").isFile());
		assertTrue(traceLog().contains("Data provider starting."));
	}

	private static String traceLog() throws Exception {
		return new String(Files.readAllBytes(new File(agent.candleHome(), "logs/kvd_trace0.log").toPath()), StandardCharsets.UTF_8);
	}
}
