/*
 * Runs a task request. It parses the request's action into a command and its arguments, looks up a
 * handler by that command, runs it, and reports a return code through the responder. A request
 * that arrives while the run state is not running is dropped without any response. Once a command
 * is present, handler failures are caught and turned into return codes, so a response is still
 * sent.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;

public class TaskRequestHandler implements IRequestHandler {
	private final ITaskHandlerHolder taskHandlerHolder;
	private final ITaskCommandParser taskCommandParser;
	private final IITMResponder itmResponder;

	@Inject
	public TaskRequestHandler(ITaskHandlerHolder taskHandlerHolder,
			ITaskCommandParser taskCommandParser,
			IITMResponder itmResponder) {
		this.taskHandlerHolder = taskHandlerHolder;
		this.taskCommandParser = taskCommandParser;
		this.itmResponder = itmResponder;
	}

	public void handle(Request request, IDataGatheringRunState runState) throws ApplicationException {

		// Parsing happens before the run-state check, so a parse failure surfaces even while the
		// provider is shutting down.
		List<String> commandArgs = this.taskCommandParser.parse(request.action);

		if (!runState.isRunning()) {
			String message = "Disregarded task (request: " + request.id + ") data provider was shutting down.";
			ApplicationLogger.debug(message);
			return;
		}

		if (commandArgs.isEmpty()) {
			this.itmResponder.sendTaskResponse(request.id, TaskReturnCode.MISSING_COMMAND);
			return;
		}

		String command = commandArgs.get(0);
		// The first token is the command and the rest are its arguments, so ["restart","a","b"]
		// gives command "restart" and args ["a","b"]; the list is a view, not a copy.
		List<String> taskArgs = commandArgs.subList(1, commandArgs.size());

		ApplicationLogger.debug(String.format("Starting processing request %s for command: %s with args: %s", request.id, command, Joiner.on(", ").join(taskArgs)));
		ITaskReturnCode returnCode = TaskReturnCode.SUCCESS;

		try {
			ITaskHandler handler = this.taskHandlerHolder.get(command);
			handler.execute(taskArgs, request.subnode, runState);
		} catch (NoSuchElementException e) {
			ApplicationLogger.error(String.format("No task handler found for: %s", command));
			returnCode = TaskReturnCode.UNKNOWN_COMMAND;
		} catch (TaskHandlerException e) {
			ApplicationLogger.exception(String.format("Error executing task: %s with args: %s", command, Joiner.on(", ").join(taskArgs)), Level.SEVERE, e);
			// A TaskHandlerException carries its own return code, which is reported as given.
			returnCode = e.getReturnCode();
		} catch (Throwable e) {
			ApplicationLogger.exception(String.format("Unexpected error executing task: %s with args: %s", command, Joiner.on(", ").join(taskArgs)), Level.SEVERE, e);
			returnCode = TaskReturnCode.EXECUTION_ERROR;
		}

		this.itmResponder.sendTaskResponse(request.id, returnCode);

		ApplicationLogger.debug(String.format("Finished processing request %s for command [%s]", request.id, command));
	}
}
