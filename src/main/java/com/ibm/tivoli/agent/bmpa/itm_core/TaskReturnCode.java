/*
 * Return codes sent to ITM for a task, each with its fixed integer code.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public enum TaskReturnCode implements ITaskReturnCode {
	SUCCESS(0),
	MISSING_COMMAND(1),
	UNKNOWN_COMMAND(2),
	EXECUTION_ERROR(3);

	private final int code;

	TaskReturnCode(int code) {
		this.code = code;
	}

	@Override
	public int code() {
		return this.code;
	}
}
