/*
 * Guice provider that builds a request handler source from the handler and executor service bound
 * under the DataGathering qualifier, handing both to RequestHandlerSource.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.DataGathering;

import java.util.concurrent.ExecutorService;

public class DataGatheringRequestHandlerSourceProvider implements Provider<IRequestHandlerSource> {
    private final IRequestHandler requestHandler;
    private final ExecutorService executorService;

    private DaemonThreadFactory daemonThreadFactory;

    @Inject
    DataGatheringRequestHandlerSourceProvider( @DataGathering IRequestHandler requestHandler,
                                               @DataGathering ExecutorService executorService ) {
        this.requestHandler = requestHandler;
        this.executorService = executorService;
    }

    @Override
    public IRequestHandlerSource get() {
        return new RequestHandlerSource( this.executorService, this.requestHandler );
    }
}
