/*
 * Consumes events from the shared events queue, which the notifier fills. A single task submitted
 * to the injected executor sends each event to the responder for as long as the run state reports
 * running.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.Events;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class EventHandlingLoop implements IEventHandlingLoop {

	private final ExecutorService executorService;
	private final BlockingQueue<IEvent> eventQueue;
	private final IITMResponder itmResponder;

	@Inject
	EventHandlingLoop(@Events ExecutorService executorService,
			@Events BlockingQueue<IEvent> eventQueue,
			IITMResponder itmResponder) {
		this.executorService = executorService;
		this.eventQueue = eventQueue;
		this.itmResponder = itmResponder;
	}

	@Override
	public void start(final IDataGatheringRunState runState) {
		ApplicationLogger.debug("Starting event handling thread");
		// The loop runs on an executor thread, so start returns at once.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				processEvents(runState);
			}
		});
	}

	private void processEvents(IDataGatheringRunState runState) {
		while (runState.isRunning()) {
			try {
				// The three-second timeout bounds how long the loop takes to notice that the run
				// state has stopped.
				IEvent event = eventQueue.poll(3, TimeUnit.SECONDS);
				// The poll returns null on timeout; don't send events once the run state has stopped
				if (event != null && runState.isRunning()) {
					itmResponder.sendEventData(event);
				}
			} catch (InterruptedException e) {
				ApplicationLogger.warn("EventHandlingLoop thread interrupted. No longer processing events");
				return;
			} catch (Throwable t) {
				ApplicationLogger.exception("Error sending event", Level.SEVERE, t);
			}
		}
		ApplicationLogger.debug("Event handling loop exiting.");
	}
}
