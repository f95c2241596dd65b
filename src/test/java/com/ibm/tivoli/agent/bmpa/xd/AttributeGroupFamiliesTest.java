/*
 * Checks the rows of each attribute group family, gathered through StandInSite, against fixed
 * values from the sample data. A single site is connected before all tests and stopped after them.
 * Tests that need changed data build their own StandInSite from StandInSite.variant, which edits
 * the sample as Jackson nodes, and stop its monitor in a finally block. Rows are lists of strings,
 * narrowed to chosen columns with pick or sorted, and looked up by keys made with id.
 */
package com.ibm.tivoli.agent.bmpa.xd;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatherer;
import com.ibm.tivoli.agent.bmpa.xd.attribute_groups.*;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static com.ibm.tivoli.agent.bmpa.xd.StandInSite.SITE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * One attribute group family per test, gathered as the agent gathers them, from the sample data: the
 * server-side $filter windows leave 8 of 9 sessions, 8 of 10 connections, 3 of 4 connection failure logs and 3 of 4
 * machine failure logs, and the newest load index of each of the 4 VDA machines.
 */
public class AttributeGroupFamiliesTest {

	/**
	 * Shared by every test that does not build its own site; tests only read rows from it.
	 */
	private static StandInSite site;

	@BeforeClass
	public static void collect() throws Exception {
		site = new StandInSite().connect();
	}

	@AfterClass
	public static void stop() {
		site.monitor.stop();
	}

	@Test
	public void adapterTablesNameTheControllerAndTimeEachEntitySet() throws Exception {
		// With a single controller configured, both controller columns name the same address.
		assertEquals(asList(asList(site.controller, site.controller, "4")), site.rows(XenDesktopResourceProperties.class));
		List<List<String>> performance = site.rows(XenDesktopODataPerformance.class);
		assertEquals(1, performance.size());
		assertEquals(site.controller, performance.get(0).get(0));
		// Column 3 is not checked. These columns hold values that change from run to run, so only
		// their form is asserted: each must parse as a long that is 0 or more.
		for (int column : new int[] {1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13}) {
			assertTrue(performance.get(0).toString(), Long.parseLong(performance.get(0).get(column)) >= 0);
		}
	}

	@Test
	public void siteTablesSumTheWholeSite() throws Exception {
		assertEquals(asList(SITE, "28.0", "10000.0"), only(SiteResourceInformation.class));
		assertEquals(asList("2", "2", "2", "6", "4", "2", "0", "2", "1"), only(SiteResourceCounts.class));
		assertEquals(asList("8", "4", "4", "1", "8"), only(SiteSessionCountSummary.class));
		assertEquals(asList("0", "1", "2", "1", "0", "4", "0", "0", "0", "0"), only(SiteSessionConnectionStateCountSummary.class));
		// Only the first seven columns are compared; the rest of the row is not asserted.
		assertEquals(asList("5000.0", "6000.0", "4000.0", "4000.0", "2000.0", "3250.0", "50.0"),
				only(SiteAverageLoadIndexSummary.class).subList(0, 7));
		// Only the picked columns are compared, in the order they are given.
		assertEquals(asList("6", "4", "8", "40.0", "1.5", "20.0"), pick(only(SiteConnectionSummary.class), 0, 1, 2, 3, 5, 7));
		assertEquals(asList("3", "2", "1"), pick(only(SiteConnectionFailureCountSummary.class), 0, 4, 13));
	}

	@Test
	public void machineTablesKeepVdaAndDdcMachinesApart() throws Exception {
		// There are 4 VDA machines, one for each machine with a load index in the sample, as the
		// class comment counts.
		assertEquals(4, site.rows(VdaMachineResourceInformation.class).size());
		assertEquals(asList("vda01.xd.example", "2", site.controller, "VDA", "4.0", id(2, 1)),
				pick(site.row(VdaMachineResourceInformation.class, id(4, 1)), 1, 13, 14, 19, 20, 22));
		// Both DDC machines are listed, but only id(4, 5) names the controller; id(4, 6) shows
		// "N/A". Sorting by the id column fixes the order of the two rows.
		assertEquals(asList(asList(id(4, 5), site.controller, "DDC"), asList(id(4, 6), "N/A", "DDC")),
				sorted(site.rows(DdcMachineResourceInformation.class), 0, 1, 5));
		// Columns 1 to 6 are compared; column 0 holds the row's key.
		assertEquals(asList("2000.0", "3000.0", "4000.0", "1000.0", "500.0", "5000.0"),
				site.row(VdaMachineLoadIndexSummary.class, id(4, 1)).subList(1, 7));
		assertEquals(asList("0", "2", "1", "2"), site.row(VdaMachineSessionCountSummary.class, id(4, 4)).subList(1, 5));
		assertEquals(asList("0", "1", "0", "0", "0", "1"),
				site.row(VdaMachineSessionConnectionStateCountSummary.class, id(4, 2)).subList(1, 7));
		assertEquals(asList("2", "2", "60.0"), pick(site.row(VdaMachineConnectionSummary.class, id(4, 1)), 2, 3, 4));
		assertEquals(asList("2", "1", "1"), pick(site.row(VdaMachineConnectionFailureCountSummary.class, id(4, 3)), 1, 5, 14));
	}

	@Test
	public void catalogDeliveryGroupAndHypervisorTablesGroupTheirMachines() throws Exception {
		assertEquals(asList("Win10 Desktops", "Single Session", "8.0"), pick(site.row(CatalogResourceInformation.class, id(1, 1)), 1, 7, 9));
		assertEquals("7000.0", site.row(CatalogAverageLoadIndexSummary.class, id(1, 2)).get(1));
		assertEquals(asList("4", "0", "4", "1"), site.row(CatalogSessionCountSummary.class, id(1, 2)).subList(1, 5));
		assertEquals(asList("0", "0", "1", "1", "0", "2"), site.row(CatalogSessionConnectionStateCountSummary.class, id(1, 2)).subList(1, 7));
		assertEquals(asList("4", "4", "60.0"), pick(site.row(CatalogConnectionSummary.class, id(1, 1)), 2, 3, 4));
		assertEquals(asList("2", "1", "1"), pick(site.row(CatalogConnectionFailureCountSummary.class, id(1, 2)), 1, 5, 14));

		assertEquals(asList("Apps", "Apps Only", "20.0"), pick(site.row(DeliveryGroupResourceInformation.class, id(2, 2)), 1, 6, 7));
		assertEquals("3000.0", site.row(DeliveryGroupAverageLoadIndexSummary.class, id(2, 1)).get(1));
		assertEquals(asList("4", "4", "0", "0"), site.row(DeliveryGroupSessionCountSummary.class, id(2, 1)).subList(1, 5));
		assertEquals(asList("0", "1", "1", "0", "0", "2"), site.row(DeliveryGroupSessionConnectionStateCountSummary.class, id(2, 1)).subList(1, 7));
		assertEquals(asList("0", "4", "20.0"), pick(site.row(DeliveryGroupConnectionSummary.class, id(2, 2)), 2, 3, 4));
		assertEquals(asList("1", "1"), pick(site.row(DeliveryGroupConnectionFailureCountSummary.class, id(2, 1)), 1, 5));

		assertEquals(asList("vCenter-A", "14.0"), pick(site.row(HypervisorResourceInformation.class, id(3, 1)), 1, 3));
		assertEquals("6000.0", site.row(HypervisorAverageLoadIndexSummary.class, id(3, 2)).get(1));
		assertEquals(asList("4", "2", "2", "1"), site.row(HypervisorSessionCountSummary.class, id(3, 2)).subList(1, 5));
		assertEquals(asList("0", "1", "0", "1", "0", "2"), site.row(HypervisorSessionConnectionStateCountSummary.class, id(3, 2)).subList(1, 7));
		assertEquals(asList("2", "4", "40.0"), pick(site.row(HypervisorConnectionSummary.class, id(3, 1)), 2, 3, 4));
		assertEquals(asList("3", "2", "1"), pick(site.row(HypervisorConnectionFailureCountSummary.class, id(3, 1)), 1, 5, 14));
	}

	@Test
	public void applicationAndDesktopTablesFollowTheirSessions() throws Exception {
		assertEquals(asList(asList(id(5, 1), "Notepad"), asList(id(5, 2), "Calculator")),
				sorted(site.rows(ApplicationResourceInformation.class), 0, 1));
		assertEquals(asList("60.0", "2.0"), site.row(ApplicationInstanceSummary.class, id(5, 1)).subList(1, 3));
		assertEquals(asList("Calculator", "1", "2"), site.row(ApplicationSessionCountSummary.class, id(5, 2)).subList(1, 4));
		assertEquals(asList("0", "0", "0", "1", "0", "1"), site.row(ApplicationSessionConnectionStateCountSummary.class, id(5, 2)).subList(1, 7));
		assertEquals(asList("2", "20.0"), pick(site.row(ApplicationConnectionSummary.class, id(5, 1)), 3, 4));
		assertEquals(asList("2", "1", "1"), pick(site.row(ApplicationConnectionFailureCountSummary.class, id(5, 1)), 1, 5, 14));

		String desktop = "Desktop_" + id(2, 1);
		assertEquals(asList(asList(desktop, "Desktop on Desktops")), site.rows(DesktopResourceInformation.class));
		assertEquals(asList(desktop, "90.0", "4.0"), only(DesktopInstanceSummary.class));
		assertEquals(asList("0", "4"), only(DesktopSessionCountSummary.class).subList(2, 4));
		assertEquals(asList("0", "1", "1", "0", "0", "2"), only(DesktopSessionConnectionStateCountSummary.class).subList(1, 7));
		assertEquals(asList("4", "4", "60.0"), pick(only(DesktopConnectionSummary.class), 2, 3, 4));
		assertEquals(asList("1", "1"), pick(only(DesktopConnectionFailureCountSummary.class), 1, 5));
	}

	/**
	 * The edits below change only one machine's session count and the application instances; every
	 * other value stays as in the shared site.
	 */
	@Test
	public void summariesHoldForUnevenLoadASessionOfTwoApplicationsAndInstancesWithoutAStart() throws Exception {
		// VDA01: 3 sessions on a session-count load index of 5000; Calculator also runs in Notepad's session 5;
		// Notepad's instance 402 and all of Calculator's have no start date.
		StandInSite uneven = new StandInSite("data=" + StandInSite.variant(data -> {
			((ObjectNode) data.get("Machines").get(0)).put("CurrentSessionCount", 3);
			// withArray returns the existing "ApplicationInstances" array, so the changes below
			// edit the sample in place.
			ArrayNode instances = data.withArray("ApplicationInstances");
			// Copies the instance at index 2 under the new Id 406 and moves the copy into session
			// id(6, 5).
			instances.add(((ObjectNode) instances.get(2)).deepCopy().put("Id", 406).put("SessionKey", id(6, 5)));
			for (int i : new int[] {1, 2, 3, 5}) {
				((ObjectNode) instances.get(i)).putNull("StartDate");
			}
		})).connect();
		try {
			// Column 20 of VDA01's row reads "6.0" here, against "4.0" in the unchanged data.
			assertEquals("6.0", uneven.row(VdaMachineResourceInformation.class, id(4, 1)).get(20));
			assertEquals(asList("0", "0", "0", "1", "0", "2"), uneven.row(ApplicationSessionConnectionStateCountSummary.class, id(5, 2)).subList(1, 7));
			assertEquals(asList("30.0", "1.0"), uneven.row(ApplicationInstanceSummary.class, id(5, 1)).subList(1, 3));
		} finally {
			uneven.monitor.stop();
		}
	}

	@Test
	public void sessionAndUserTablesJoinMachinesClientsUsersAndApplications() throws Exception {
		assertEquals(8, site.rows(SessionResourceInformation.class).size());
		assertEquals(asList("Connected", "4", id(4, 2), "Desktop"), pick(site.row(SessionResourceInformation.class, id(6, 4)), 6, 10, 11, 12));
		assertEquals(asList("Terminated", "Application", "false"), pick(site.row(SessionResourceInformation.class, id(6, 8)), 6, 12, 13));
		assertEquals(asList("XD\\VDA01", "CLIENT-01", "HDX", "alice@xd.example", "Desktop on Desktops"),
				pick(site.row(SessionConnectionDetails.class, id(6, 1)), 2, 3, 6, 13, 14));
		assertEquals(asList("XD\\VDA04", "True", "carol@xd.example", "Calculator"),
				pick(site.row(SessionConnectionDetails.class, id(6, 7)), 2, 11, 13, 14));
		assertEquals(4, site.rows(UserResourceInformation.class).size());
		assertEquals(asList("bob@xd.example", "bob", "Bob Brown"), pick(site.row(UserResourceInformation.class, "2"), 2, 3, 4));
	}

	@Test
	public void sessionDatesAreGivenInTheAgentsTimeZone() throws Exception {
		// The date has no zone suffix.
		StandInSite dated = new StandInSite("data=" + StandInSite.variant(data -> ((ObjectNode) data.withArray("Sessions").get(0))
				.put("ConnectionStateChangeDate", "2020-01-01T10:00:00"))).connect();
		TimeZone zone = TimeZone.getDefault();
		// The default zone is changed after connect but before the row is read, and the assertion
		// expects the date in this new zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		try {
			// The expected value shows hour 15 for the stored 10:00, five hours later, which means
			// the controller's date is read as UTC and given in GMT+05:00.
			assertEquals("1200101150000000", dated.row(SessionResourceInformation.class, id(6, 1)).get(7));
		} finally {
			// Restored in finally so that a failed assertion does not leave GMT+05:00 as the
			// default for later tests.
			TimeZone.setDefault(zone);
			dated.monitor.stop();
		}
	}

	@Test
	public void failureLogsBecomeEventsOfTheirMachineOrOfTheSite() throws Exception {
		// Adds one failure log for the DDC machine id(4, 5), with start, end, created and modified
		// dates written relative to now.
		StandInSite events = new StandInSite("data=" + StandInSite.variant(data -> data.withArray("MachineFailureLogs").addObject()
				.put("Id", 305).put("MachineId", id(4, 5)).put("FailureStartDate", "now-4m").put("FailureEndDate", "now-1m")
				.put("FaultState", 4).put("LastDeregisteredCode", 102).put("CreatedDate", "now-4m").put("ModifiedDate", "now-1m"))).connect();
		try {
			// Exactly one site event is expected.
			assertEquals(asList(asList("StuckOnBoot", "ContactLost", "Serious")), sorted(events.rows(SiteEvents.class), 1, 2, 3));
			assertEquals(asList(asList("ClientConnectionFailure", "ConnectionTimeout", "Warning"),
					asList("ClientConnectionFailure", "ConnectionTimeout", "Warning"), asList("FailedToStart", "AgentShutdown", "Serious"),
					asList("NoCapacityAvailable", "SessionLimitReached", "Critical"), asList("Unregistered", "AgentNotContactable", "Serious")),
					sorted(events.rows(VdaMachineEvents.class), 1, 2, 3));
			// The DDC failure log is expected among the DDC machine events, apart from the VDA
			// machine events above.
			assertEquals(asList(asList("Unregistered", "AgentNotContactable", "Serious")), sorted(events.rows(DdcMachineEvents.class), 1, 2, 3));
		} finally {
			events.monitor.stop();
		}
	}

	@Test
	public void failsOverToTheNextControllerAndReportsIt() throws Exception {
		// second is created first so that its address can be passed to first as controller2.
		StandInSite second = new StandInSite();
		StandInSite first = new StandInSite("controller2=" + second.controller);
		try {
			first.connect();
			// Column 1 names the controller that answered: the first one, while it is running.
			assertEquals(first.controller, only(first, XenDesktopResourceProperties.class).get(1));
			// After first's monitor stops, the second connect is expected to be answered through
			// second.controller.
			first.monitor.stop();
			first.connect();
			// The row now names both controllers, and the counts below match those the shared site
			// reports.
			assertEquals(asList(first.controller, second.controller, "4"), only(first, XenDesktopResourceProperties.class));
			assertEquals(asList("2", "2", "2", "6", "4", "2", "0", "2", "1"), only(first, SiteResourceCounts.class));
		} finally {
			first.monitor.stop();
			second.monitor.stop();
		}
	}

	/** The sample data's ids: kind 1 catalog, 2 delivery group, 3 hypervisor, 4 machine, 5 application, 6 session. */
	private static String id(int kind, int n) {
		// Example: id(4, 1) is "44444444-0000-0000-0000-000000000001". A single digit keeps the
		// last group at 12 digits.
		return String.valueOf(kind).repeat(8) + "-0000-0000-0000-00000000000" + n;
	}

	/**
	 * Reads from the shared site.
	 */
	private static List<String> only(Class<? extends IDataGatherer> group) throws Exception {
		return only(site, group);
	}

	private static List<String> only(StandInSite site, Class<? extends IDataGatherer> group)
			throws Exception {
		List<List<String>> rows = site.rows(group);
		// Fails unless the group has exactly one row, and shows all rows in the failure message.
		assertEquals(rows.toString(), 1, rows.size());
		return rows.get(0);
	}

	/**
	 * Throws IndexOutOfBoundsException if a column is past the end of the row.
	 */
	private static List<String> pick(List<String> row, int... columns) {
		List<String> values = new ArrayList<>();
		for (int column : columns) {
			values.add(row.get(column));
		}
		return values;
	}

	/** The given columns of each row, the rows sorted. */
	private static List<List<String>> sorted(List<List<String>> rows, int... columns) {
		List<List<String>> picked = new ArrayList<>();
		for (List<String> row : rows) {
			picked.add(pick(row, columns));
		}
		// Rows are compared by their string form, for example "[4444…05, …]", so the result does
		// not depend on the order in which rows were gathered.
		picked.sort((a, b) -> a.toString().compareTo(b.toString()));
		return picked;
	}
}
