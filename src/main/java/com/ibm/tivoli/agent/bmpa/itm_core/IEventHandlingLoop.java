/*
 * Starts event handling, given the shared run state.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(EventHandlingLoop.class)
public interface IEventHandlingLoop {
	void start(IDataGatheringRunState runState);
}
