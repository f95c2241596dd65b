/*
 * Lookups scan the list in order, so with duplicate commands the first handler wins.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.collect.ImmutableList;
import com.google.inject.Singleton;

import java.util.List;
import java.util.NoSuchElementException;

/** Holds the data provider's task handlers. */
@Singleton
public class TaskHandlerHolder implements ITaskHandlerHolder {

	/**
	 * Volatile and swapped whole, so concurrent lookups see one complete immutable list.
	 */
	private volatile List<ITaskHandler> taskHandlers = ImmutableList.of();

	@Override
	public void set(List<ITaskHandler> taskHandlers) {
		// Copied, so later edits to the caller's list are not seen.
		this.taskHandlers = ImmutableList.copyOf(taskHandlers);
	}

	@Override
	public ITaskHandler get(String command) {
		for (ITaskHandler taskHandler : this.taskHandlers) {
			if (taskHandler.getCommand().equals(command)) {
				return taskHandler;
			}
		}
		throw new NoSuchElementException("No task handler for the command [" + command + "].");
	}
}
