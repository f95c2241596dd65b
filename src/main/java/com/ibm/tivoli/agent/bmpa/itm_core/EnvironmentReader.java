/*
 * Reads one process environment variable, returning null when it is unset.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public class EnvironmentReader implements IEnvironmentReader {

	@Override
	public String read(String variable) {
		return System.getenv(variable);
	}

}
