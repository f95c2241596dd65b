package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;
import java.util.List;

@ImplementedBy(TaskCommandParser.class)
public interface ITaskCommandParser {
	/** Splits a task command line into the command and its arguments; an empty line gives an empty list. */
	List<String> parse(String commandLine);
}
