package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Singleton;

/** Holds the first fatal error of data gathering, which the request loop rethrows. */
@Singleton
public class DataGatheringFatalError implements IDataGatheringFatalError {

	private ApplicationException fatalError;

	@Override
	public synchronized void setFatalError(String message, Throwable cause) {
		if (this.fatalError == null) {
			this.fatalError = new ApplicationException(message, cause);
		}
	}

	@Override
	public synchronized boolean isFatalError() {
		return this.fatalError != null;
	}

	@Override
	public synchronized ApplicationException getFatalError() {
		return this.fatalError;
	}
}
