/*
 * Declares the one step that turns the agent's configuration, event notifier and run state into a
 * Guice injector for xd classes.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.google.inject.Injector;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.IEventNotifier;

public interface IXdContext {

	Injector build(IApplicationConfiguration applicationConfiguration,
			IEventNotifier eventNotifier, IDataGatheringRunState runState);

}
