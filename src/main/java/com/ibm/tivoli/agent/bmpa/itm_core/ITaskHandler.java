package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.List;

public interface ITaskHandler {
	/** The command that runs this task handler. */
	String getCommand();

	void execute(List<String> arguments, String subnode, IDataGatheringRunState dataGatheringRunState) throws TaskHandlerException;
}
