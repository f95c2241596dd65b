/*
 * Handles incoming requests with the run state, and supports shutdown and waiting for termination.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

public interface IRequestHandlerSource {
	void handle(Request request, IDataGatheringRunState dataGatheringRunState);

	void shutdown();

	void waitAndTerminate();
}
