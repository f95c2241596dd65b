/*
 * Application exception for failures while gathering data, with a message and optionally a wrapped
 * cause.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public class DataGatheringException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	public DataGatheringException(String message) {
		super(message);
	}

	public DataGatheringException(String message, Throwable cause) {
		super(message, cause);
	}
}
