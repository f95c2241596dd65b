package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;
import java.util.List;
import java.util.NoSuchElementException;

@ImplementedBy(TaskHandlerHolder.class)
public interface ITaskHandlerHolder {
	void set(List<ITaskHandler> taskHandlers);

	/** @throws NoSuchElementException when no task handler runs the given command */
	ITaskHandler get(String command);
}
