/*
 * Turns a fatal error recorded during data gathering into an exception on the caller's thread.
 * check does nothing until an error is recorded, and then logs it and rethrows it.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

public class FatalErrorChecker implements IFatalErrorChecker {

	private IDataGatheringFatalError dataGatheringFatalError;

	@Inject
	public FatalErrorChecker(IDataGatheringFatalError dataGatheringFatalError) {
		this.dataGatheringFatalError = dataGatheringFatalError;
	}

	@Override
	public void check() throws ApplicationException {
		if (dataGatheringFatalError.isFatalError()) {
			ApplicationLogger.fatal("Detected a fatal error. Rethrowing it.");
			throw dataGatheringFatalError.getFatalError();
		}
	}

}
