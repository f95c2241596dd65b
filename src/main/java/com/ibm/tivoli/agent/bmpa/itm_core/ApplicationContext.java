/*
 * Builds the Guice injector for the agent core, binding the caller's client interface, request
 * handlers, handler sources, executors, an event queue and the configuration map. Handlers,
 * sources and executors come in parallel bindings told apart by the DataGathering, Task and Events
 * annotations, so a consumer must request the matching annotation. Executors and the event queue
 * are bound as instances created when configure runs. Every injector built here therefore gets its
 * own, and all injections within that injector share them.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Stage;
import com.google.inject.TypeLiteral;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.DataGathering;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.Events;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.Task;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class ApplicationContext implements IApplicationContext {
	
	/**
	 * Builds the Guice injector that wires the application's components together.
	 */
	@Override
	public Injector build(IClientInterface clientInterface) {
		// The production stage makes Guice create singleton-scoped bindings, such as
		// ApplicationConfiguration, eagerly while the injector is built rather than on first use.
		return Guice.createInjector(Stage.PRODUCTION, new ITMCoreModule(clientInterface));
	}
	
	private class ITMCoreModule extends AbstractModule {
		
		private IClientInterface clientInterface;
		
		public ITMCoreModule(IClientInterface clientInterface) {
			this.clientInterface = clientInterface;
		}
		
		@Override
		protected void configure() {
			// initialize the client interface
			this.bind(IClientInterface.class).toInstance(this.clientInterface);
			
			// initialize the data gathering request handlers and their source
			this.bind(IRequestHandler.class).annotatedWith(DataGathering.class).to(DataGatheringRequestHandler.class);
			this.bind(IRequestHandlerSource.class).annotatedWith(DataGathering.class).toProvider(DataGatheringRequestHandlerSourceProvider.class);
			// Data gathering runs on a single thread, so requests are processed one at a time in
			// submission order; that thread comes from DaemonThreadFactory wrapping the default
			// factory.
			this.bind(ExecutorService.class).annotatedWith(DataGathering.class).toInstance(Executors.newSingleThreadExecutor(new DaemonThreadFactory(Executors.defaultThreadFactory())));
			
			// initialize the task handlers and their source
			this.bind(IRequestHandler.class).annotatedWith(Task.class).to(TaskRequestHandler.class);
			// A cached pool starts threads on demand and reuses idle ones, so several tasks can
			// run at the same time.
			this.bind(ExecutorService.class).annotatedWith(Task.class).toInstance(Executors.newCachedThreadPool());
			this.bind(IRequestHandlerSource.class).annotatedWith(Task.class).toProvider(TaskRequestHandlerSourceProvider.class);
			
			// initialize the ThreadFactory
			this.bind(ThreadFactory.class).to(DaemonThreadFactory.class);
			
			// initialize the Map<Integer, IRequestHandlerSource>
			this.bind(new TypeLiteral<Map<Integer, IRequestHandlerSource>>() {}).toProvider(RequestHandlerSourceMapProvider.class);
			
			// initialize the event notifier ExecutorService
			this.bind(ExecutorService.class).annotatedWith(Events.class).toInstance(Executors.newSingleThreadExecutor(new DaemonThreadFactory(Executors.defaultThreadFactory())));
			
			// initialize the event notifier BlockingQueue
			this.bind(new TypeLiteral<BlockingQueue<IEvent>>() {}).annotatedWith(Events.class).toInstance(new LinkedBlockingQueue<IEvent>());
			
			// initialize the configuration map
			this.bind(new TypeLiteral<ConcurrentMap<String, String>>() {}).to(new TypeLiteral<ConcurrentHashMap<String, String>>() {});
		}
	}
}
