package com.ibm.tivoli.agent.bmpa.itm_core;

import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.DiskCachePathGetter;
import org.junit.Test;
import standin.AgentStandIn;

import java.io.File;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Shutdown, the disk cache across a restart and the record limit, through Main under the agent stand-in. */
public class DataProviderRestartTest {

	@Test
	public void endsOnShutdownAndARestartedDataProviderAnswersFromTheDiskCache() throws Exception {
		// Cleared so that a cached answer can only come from this run.
		AgentSessions.clearDiskCache();
		AgentStandIn first = new AgentStandIn(AgentSessions.settings("restart", "SiteA", "SiteB"));
		first.start();
		List<List<String>> rows = first.data("XDS_nodes", "SiteA").rows;
		// One node row per site.
		assertEquals(2, rows.size());
		File cached = new File(DiskCachePathGetter.getDiskCachePath(), "XDS_nodes_SiteA.ser");
		// Waits at most 300 × 100 ms = 30 s.
		for (int wait = 0; !cached.isFile() && wait < 300; wait++) {
			Thread.sleep(100); // the disk manager writes gathered data in the background
		}
		// Exit code 0, and destroyed() false: Main ended on its own rather than being killed.
		assertEquals(0, first.shutdown());
		assertFalse(first.destroyed());

		// no sites: nothing is gathered, so the answer can only come from the disk cache
		AgentStandIn restarted = new AgentStandIn(AgentSessions.settings("restart"));
		restarted.start();
		try {
			assertEquals(rows, restarted.data("XDS_nodes", "SiteA").rows);
		} finally {
			restarted.shutdown();
		}
	}

	@Test
	public void truncatesAnswersToTheRecordLimit() throws Exception {
		AgentSessions.clearDiskCache();
		Properties settings = AgentSessions.settings("limit", "SiteA", "SiteB");
		// One record of the two node rows.
		settings.setProperty("record.limit", "1");
		AgentStandIn agent = new AgentStandIn(settings);
		agent.start();
		try {
			assertEquals(1, agent.data("XDS_nodes", "SiteB").rows.size());
		} finally {
			agent.shutdown();
		}
	}
}
