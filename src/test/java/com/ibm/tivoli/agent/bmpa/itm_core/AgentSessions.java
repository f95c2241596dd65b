/*
 * Builds Properties for AgentStandIn and clears the disk cache between tests. settings numbers
 * sites from 1 under "site.N." keys and points every site at one loopback port found closed by
 * closedPort, so no site reaches a controller. clearDiskCache empties the directory that
 * DiskCachePathGetter names.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.DiskCachePathGetter;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

/** Settings for starting the data provider under the ITM agent stand-in (standin.AgentStandIn). */
final class AgentSessions {

	private AgentSessions() {
	}

	/** The sites' controllers default to a loopback port where nothing listens. */
	static Properties settings(String name, String... sites) throws IOException {
		Properties settings = new Properties();
		settings.setProperty("candlehome", new File("test-candle/" + name).getAbsolutePath());
		settings.setProperty("trace.level", "DEBUG_MAX");
		settings.setProperty("record.limit", "0");
		settings.setProperty("answer.timeout.seconds", "60");
		String controller = "127.0.0.1:" + closedPort();
		// n runs from 1 to the number of sites. With no sites, no site keys are set at all.
		for (int n = 1; n <= sites.length; n++) {
			settings.setProperty("site." + n + ".name", sites[n - 1]);
			// All sites share one controller address.
			settings.setProperty("site." + n + ".controller", controller);
			settings.setProperty("site." + n + ".user", "monitor");
			settings.setProperty("site." + n + ".password", "secret");
			settings.setProperty("site." + n + ".domain", "XD");
		}
		return settings;
	}

	static int closedPort() throws IOException {
		// Binds a free loopback port and closes it on return, so nothing listens there.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	static void clearDiskCache() throws IOException {
		Path cache = new File(DiskCachePathGetter.getDiskCachePath()).toPath();
		if (Files.exists(cache)) {
			try (Stream<Path> paths = Files.walk(cache)) {
				// Reverse order deletes children before their parents, since File.delete removes a
				// directory only when it is empty.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
