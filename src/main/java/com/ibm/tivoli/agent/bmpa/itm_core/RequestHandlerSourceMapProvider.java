package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.DataGathering;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.Task;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

import java.util.Map;

/** Maps each request type that ITM sends to the source of its handlers: 1 is a data request, 2 a task request. */
public class RequestHandlerSourceMapProvider implements Provider<Map<Integer, IRequestHandlerSource>> {

	private final IRequestHandlerSource dataGatheringSource;
	private final IRequestHandlerSource taskSource;

	/**
	 * The binding annotations are the only thing telling the two IRequestHandlerSource parameters
	 * apart when Guice injects them.
	 */
	@Inject
	RequestHandlerSourceMapProvider(@DataGathering IRequestHandlerSource dataGatheringSource, @Task IRequestHandlerSource taskSource) {
		this.dataGatheringSource = dataGatheringSource;
		this.taskSource = taskSource;
	}

	@Override
	public Map<Integer, IRequestHandlerSource> get() {
		// Builds a new map on each call. ImmutableMap.of throws if COLLECTDATA and TASKREQUEST
		// were equal, so the two request types must stay distinct.
		return ImmutableMap.of(Request.COLLECTDATA, dataGatheringSource, Request.TASKREQUEST, taskSource);
	}
}
