/*
 * Keeps a data gathering fatal error; Guice binds DataGatheringFatalError by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataGatheringFatalError.class)
public interface IDataGatheringFatalError {
	void setFatalError(String message, Throwable cause);

	boolean isFatalError();

	ApplicationException getFatalError();
}
