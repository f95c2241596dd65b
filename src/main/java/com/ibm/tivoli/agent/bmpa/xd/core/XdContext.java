/*
 * Creates a new, independent Guice injector on every build call, seeded by XdModule with the three
 * objects the caller passes in. Injected classes can then receive them. Types annotated with
 * @ImplementedBy, such as IXdDefinitionFactory and IXdInitializer, resolve through their defaults,
 * because the module does not bind them.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.TypeLiteral;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.IEventNotifier;

import java.util.HashMap;
import java.util.Map;

public class XdContext implements IXdContext {

	public Injector build(IApplicationConfiguration applicationConfiguration,
			IEventNotifier eventNotifier, IDataGatheringRunState runState) {

		return Guice.createInjector(new XdModule(applicationConfiguration,
				eventNotifier, runState));

	}

	static class XdModule extends AbstractModule {

		private IApplicationConfiguration applicationConfiguration;
		private IEventNotifier eventNotifier;
		private IDataGatheringRunState runState;

		public XdModule(IApplicationConfiguration applicationConfiguration,
				IEventNotifier eventNotifier, IDataGatheringRunState runState) {
			this.applicationConfiguration = applicationConfiguration;
			this.eventNotifier = eventNotifier;
			this.runState = runState;
		}

		@Override
		protected void configure() {
			// toInstance binds the exact objects handed to the constructor, so every injection
			// point in this injector shares them.
			bind(IApplicationConfiguration.class).toInstance(
					applicationConfiguration);
			bind(IEventNotifier.class).toInstance(eventNotifier);
			bind(IDataGatheringRunState.class).toInstance(runState);
			// This is a linked binding to an unscoped concrete class, so each request for
			// Map<String, Integer> gets its own new HashMap.
			bind(new TypeLiteral<Map<String, Integer>>() {
			}).to(new TypeLiteral<HashMap<String, Integer>>() {
			});
		}
	}
}
