/*
 * Guice provider that builds a request handler source from the handler and executor bound under
 * the Task qualifier.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.Task;

import java.util.concurrent.ExecutorService;

public class TaskRequestHandlerSourceProvider implements Provider<IRequestHandlerSource> {
	
	private final IRequestHandler requestHandler;
	private final ExecutorService executorService;
	
	@Inject
	TaskRequestHandlerSourceProvider(@Task IRequestHandler requestHandler, @Task ExecutorService executorService) {
		this.requestHandler = requestHandler;
		this.executorService = executorService;
		
	}
	
	public IRequestHandlerSource get() {
		// Each call returns a new source, but every source shares the same injected handler and
		// executor.
		return new RequestHandlerSource(this.executorService, this.requestHandler);
	}
}
