/*
 * Routes each incoming request to a handler source chosen by the request's integer type code, and
 * stops all handler sources at shutdown. The injected map, keyed by request type, is the only
 * state and is shared by both operations. A type code with no entry fails with
 * ApplicationException instead of being ignored.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

import java.util.Map;

public class RequestManager implements IRequestManager {
	private final Map<Integer, IRequestHandlerSource> requestHandlerSources;
	
	@Inject
	RequestManager(Map<Integer, IRequestHandlerSource> requestHandlerSources)
	{
		this.requestHandlerSources = requestHandlerSources;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.agent.bmpa.itm_core.IRequestManager#process(com.ibm.tivoli.monitoring.agentFactory.customProvider.Request, com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState)
	 */
	@Override
	public void process(Request request, IDataGatheringRunState runState) throws ApplicationException
	{
		ApplicationLogger.debug(String.format("Received request (%s) of type: %s", request.id, request.request));
		// Map.get returns null for an unmapped key, so a request of type 7 with no entry for 7
		// reaches the throw below.
		IRequestHandlerSource requestHandlerSource = requestHandlerSources.get(request.request);
		if(requestHandlerSource == null) {
			throw new ApplicationException("Received unknown request type [" + request.request + "].");
		}
		requestHandlerSource.handle(request, runState);			
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.agent.bmpa.itm_core.IRequestManager#shutdown()
	 */
	@Override
	public void shutdown() {
		for(IRequestHandlerSource requestHandlerSource : this.requestHandlerSources.values()) {
			requestHandlerSource.shutdown();
		}
		
		// A second loop, so every source is told to shut down before the code waits on any of
		// them; one combined loop would wait on each source before signalling the next.
		for(IRequestHandlerSource requestHandlerSource : this.requestHandlerSources.values()) {
			requestHandlerSource.waitAndTerminate();
		}
	}
}
