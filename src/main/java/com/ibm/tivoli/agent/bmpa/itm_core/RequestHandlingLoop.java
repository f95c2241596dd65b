/*
 * Runs the agent's request loop: it blocks for each request from the client interface, checks for
 * fatal errors, and passes the request to the request manager. It stops on a shutdown request, on
 * a socket reset, or when the recycle time has passed. The run state is then cleared and the
 * request manager shut down.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

import java.net.SocketException;
import java.util.Calendar;

public class RequestHandlingLoop implements IRequestHandlingLoop {
	
	private final IClientInterface clientInterface;
	private final IFatalErrorChecker fatalErrorChecker;
	private final IRequestManager requestManager;
	private EnvironmentReader environmentReader;
	private ApplicationConfiguration applicationConfiguration;
	/**
	 * Reset on each start call; a current time before it means the clock moved back, which also
	 * counts as restart time.
	 */
	private Calendar startTime;
	private Calendar restartTime;
	/**
	 * Minutes between recycles; 0 turns off the timed recycle.
	 */
	private int recycleInterval;
	
	@Inject
	RequestHandlingLoop(IClientInterface clientInterface,
		IFatalErrorChecker fatalErrorChecker,
		IRequestManager requestManager,
		EnvironmentReader environmentReader,
		ApplicationConfiguration applicationConfiguration) {
		this.clientInterface = clientInterface;
		this.fatalErrorChecker = fatalErrorChecker;
		this.requestManager = requestManager;
		this.environmentReader = environmentReader;
		this.applicationConfiguration = applicationConfiguration;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.tivoli.agent.bmpa.itm_core.IRequestHandlingLoop#start(com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState)
	 */
	@Override
	public boolean start(IDataGatheringRunState runState) throws ApplicationException {
		setupTimers();

		// Stays true after a shutdown request or a connection reset; only a recycle sets it to
		// false, and it is returned to the caller.
		boolean disconnectCpci = true;
		try {
			// Will block while waiting for the request
			Request request = this.clientInterface.waitForRequest();
			
			while(this.isNotShutDownRequest(request)) {
				this.fatalErrorChecker.check();
				this.requestManager.process(request, runState);
				// Checked only after a request is processed, so a recycle that is due waits until
				// the next request arrives.
				if(isRestartTime()) {
					disconnectCpci = false;
					break;
				}
				request = this.clientInterface.waitForRequest();
			}
			ApplicationLogger.info("Received a SHUT_DOWN request from ITM, or began recycle.");
		} catch (CpciException e) {
			throw new ApplicationException("Caught a CpciException while waiting for request.", e);
		} catch (SocketException e) {
			ApplicationLogger.info("Received a connection reset from ITM.");
		} finally {
			// shutdown all of the handlers
			ApplicationLogger.info("Setting run state to false.");
			// Runs even when a CpciException is rethrown, so the run state is cleared on every
			// exit.
			runState.setRunning(false);
			this.requestManager.shutdown();
		}
		return disconnectCpci;
	}
	
	// request type 0 is the SHUT_DOWN request
	private boolean isNotShutDownRequest(Request request) {
		return (request.request != Request.SHUTDOWN);
	}
	
	private void setupTimers() {
		startTime = Calendar.getInstance();
		restartTime = Calendar.getInstance();
		recycleInterval = this.recycleInterval();
		restartTime.add(Calendar.MINUTE, recycleInterval);
	}
	
	private boolean isRestartTime() {
		Calendar now = Calendar.getInstance();
		// With an interval of 60, restartTime is start plus 60 minutes; a negative value puts
		// restartTime in the past, so a recycle follows the first request.
		return now.before(startTime) || (recycleInterval != 0 && now.after(restartTime));
	}

	/**
	 * Returns the number of minutes until the next recycle.
	 */
	private int recycleInterval() {
		int interval = 0;
		
		// The value is read from the variable named by the product code followed by
		// "_RECYCLE_INTERVAL".
		String recycleIntervalEnvironmentVariable = applicationConfiguration.getProductCode() + "_RECYCLE_INTERVAL";
		String intervalStringFromEnvironment = this.environmentReader.read(recycleIntervalEnvironmentVariable);
		
		// An unset or non-numeric value leaves the interval at 0.
		if (intervalStringFromEnvironment != null) {
			try {
				interval = Integer.parseInt(intervalStringFromEnvironment);
			} catch (NumberFormatException e) {
				ApplicationLogger.warn(e.getMessage());
			}
				
		}
		return interval;
	}
	


}
