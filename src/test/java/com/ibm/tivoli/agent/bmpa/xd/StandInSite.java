package com.ibm.tivoli.agent.bmpa.xd;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.DataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.EnvironmentReader;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupData;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatherer;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.IEvent;
import com.ibm.tivoli.agent.bmpa.itm_core.IEventNotifier;
import com.ibm.tivoli.agent.bmpa.itm_core.NodesFinder;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformationHolder;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.Events;
import com.ibm.tivoli.agent.bmpa.xd.core.ExUnoDataProvider;
import com.ibm.tivoli.agent.bmpa.xd.core.XdContext;
import com.ibm.tivoli.agent.bmpa.xd.helpers.SubnodeInitializer;
import standin.MonitorServiceStandIn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/**
 * One site, Site1, configured as the data provider configures it (XdContext's injector, SubnodeInitializer fed
 * the agent's environment entries), its controller a Monitor Service stand-in on a free loopback port.
 */
final class StandInSite {

	static final String SITE = "Site1";
	/**
	 * The sample data, resolved against the basedir system property when set, otherwise against
	 * "..".
	 */
	static final String DATA = new File(System.getProperty("basedir", ".."), "stubs/monitor-data.json").getPath();

	final MonitorServiceStandIn monitor;
	final String controller;
	private final ApplicationConfiguration configuration = new ApplicationConfiguration(new ConcurrentHashMap<>());
	private final IDataGatheringRunState runState = new DataGatheringRunState();
	private Injector injector;

	/** Starts the stand-in with the given name=value settings and removes collector state files left for its address. */
	StandInSite(String... settings) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("data", DATA);
		properties.setProperty("user", "odata");
		properties.setProperty("password", "secret");
		properties.setProperty("domain", "XD");
		for (String setting : settings) {
			// Split at the first '=', so values may hold '='; a setting without '=' throws
			// StringIndexOutOfBoundsException.
			properties.setProperty(setting.substring(0, setting.indexOf('=')), setting.substring(setting.indexOf('=') + 1));
		}
		monitor = new MonitorServiceStandIn(properties);
		monitor.start();
		controller = "127.0.0.1:" + monitor.getPort();
		// Collector state files for this address are removed, so a later site reusing the port
		// does not continue an earlier one's windows; listFiles gives null if the directory cannot
		// be read.
		File[] stale = new File(".").listFiles((directory, name) -> name.startsWith(controller + "_"));
		for (File file : stale == null ? new File[0] : stale) {
			file.delete();
		}
		configuration.setProductCode("KVD");
	}

	/** A copy of the sample data, changed, in the working directory; returns its path. */
	static String variant(Consumer<ObjectNode> change) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(new File(DATA));
		change.accept(data);
		// Written to the working directory and removed only when the JVM exits.
		File file = File.createTempFile("monitor-data", ".json", new File("."));
		file.deleteOnExit();
		mapper.writeValue(file, data);
		return file.getPath();
	}

	/** A new XD injector, hence a new ExUnoDataProvider with nothing cached, and the site registered in it. */
	StandInSite connect() throws ApplicationException {
		// A separate injector whose only purpose is an IEventNotifier over an events queue for
		// XdContext.
		IEventNotifier eventNotifier = Guice.createInjector(binder -> binder.bind(new TypeLiteral<BlockingQueue<IEvent>>() {
		}).annotatedWith(Events.class).toInstance(new LinkedBlockingQueue<>())).getInstance(IEventNotifier.class);
		injector = new XdContext().build(configuration, eventNotifier, runState);
		Map<String, String> environment = new HashMap<>();
		environment.put("KVD_XDS_IDLABEL_1", SITE);
		environment.put("KVD_XDS_KVD_XDS_DELIVERY_CONTROLLER_1", controller);
		environment.put("KVD_XDS_KVD_XDS_ODATA_USERNAME_1", "odata");
		environment.put("KVD_XDS_KVD_XDS_ODATA_PASSWORD_1", "secret");
		environment.put("KVD_XDS_KVD_XDS_ODATA_DOMAIN_DEFAULT", "XD");
		// Only the entries above can be read; any other variable reads as null.
		EnvironmentReader reader = new EnvironmentReader() {
			@Override
			public String read(String variable) {
				return environment.get(variable);
			}
		};
		new SubnodeInitializer(new NodesFinder(reader, configuration), reader, configuration,
				injector.getInstance(SubnodeInformationHolder.class), injector.getInstance(ExUnoDataProvider.class))
				.initializeSubnodes();
		return this;
	}

	/** The rows the attribute group answers for the site, each a list of column values. */
	List<List<String>> rows(Class<? extends IDataGatherer> group) throws ApplicationException {
		// Every call gathers the group anew.
		IAttributeGroupData data = injector.getInstance(group).gatherData(SITE, runState);
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < data.getSize(); i++) {
			rows.add(data.getRecord(i).getData());
		}
		return rows;
	}

	/** The row whose first column is the given key. */
	List<String> row(Class<? extends IDataGatherer> group, String key) throws ApplicationException {
		for (List<String> row : rows(group)) {
			if (row.get(0).equals(key)) {
				return row;
			}
		}
		// Gathers once more for the message.
		throw new AssertionError("No row " + key + " in " + rows(group));
	}
}
