/*
 * Runs each request on a supplied executor so the caller does not wait for the handler. Any
 * Throwable from the handler is logged with the request id and does not reach the executor thread.
 * shutdown stops new work from being accepted, and waitAndTerminate then waits up to 10 seconds
 * before forcing the rest to stop. If shutdown was not called first, awaitTermination cannot
 * finish early and waits the full timeout.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class RequestHandlerSource implements IRequestHandlerSource {
    private final ExecutorService executorService;
    private final IRequestHandler requestHandler;

    RequestHandlerSource(ExecutorService executorService, IRequestHandler requestHandler) {
        this.executorService = executorService;
        this.requestHandler = requestHandler;
    }

    @Override
    public void handle(final Request request, final IDataGatheringRunState dataGatheringRunState) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    requestHandler.handle(request, dataGatheringRunState);
                } catch (Throwable t) {
                    ApplicationLogger.exception("Exception escaped from request handler for request id: " + request.id, Level.SEVERE, t);
                }
            }
        });
    }

    @Override
    public void shutdown() {
        executorService.shutdown();
    }

    @Override
    public void waitAndTerminate() {
        try {
            // The boolean result is ignored; whether or not the tasks finished in time, the
            // finally block calls shutdownNow, which attempts to interrupt tasks still running.
            executorService.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        } finally {
            executorService.shutdownNow();
        }
    }
}
