package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import java.util.List;

/** Splits a task command line at white space into the command and its arguments. */
public class TaskCommandParser implements ITaskCommandParser {

	@Override
	public List<String> parse(String commandLine) {
		if (commandLine == null) {
			return ImmutableList.of();
		}
		return Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(commandLine);
	}
}
