package com.ibm.tivoli.agent.bmpa.itm_core;

/** A task handler's failure, with the return code that is sent to ITM for the task. */
public class TaskHandlerException extends ApplicationException {

	private static final long serialVersionUID = 1L;

	private final ITaskReturnCode returnCode;

	public TaskHandlerException(String message, ITaskReturnCode returnCode) {
		super(message);
		this.returnCode = returnCode;
	}

	public TaskHandlerException(String message, ITaskReturnCode returnCode, Throwable cause) {
		super(message, cause);
		this.returnCode = returnCode;
	}

	public ITaskReturnCode getReturnCode() {
		return returnCode;
	}
}
