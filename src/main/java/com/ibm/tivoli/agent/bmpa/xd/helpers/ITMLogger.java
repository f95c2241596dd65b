/*
 * Adapts the ILogger interface onto the static ApplicationLogger methods, so code written against
 * ILogger logs through ApplicationLogger. Each plain-message method goes to an ApplicationLogger
 * method named for its level, and each overload that takes a Throwable goes to
 * ApplicationLogger.exception with a java.util.logging Level chosen per method.
 */
package com.ibm.tivoli.agent.bmpa.xd.helpers;

import com.garterel.exuno.logging.ILogger;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;

import java.util.logging.Level;

public class ITMLogger implements ILogger {
	@Override
	public void fatal(String message) {
		ApplicationLogger.fatal(message);
	}

	/**
	 * Fatal with a throwable is logged at SEVERE, the same level as error with a throwable, so the
	 * two cannot be told apart by level.
	 */
	@Override
	public void fatal(String message, Throwable thrown) {
		ApplicationLogger.exception(message, Level.SEVERE, thrown);
	}

	@Override
	public void error(String message) {
		ApplicationLogger.error(message);
	}

	@Override
	public void error(String message, Throwable thrown) {
		ApplicationLogger.exception(message, Level.SEVERE, thrown);
	}

	@Override
	public void warn(String message) {
		ApplicationLogger.warn(message);
	}

	@Override
	public void warn(String message, Throwable thrown) {
		ApplicationLogger.exception(message, Level.WARNING, thrown);
	}

	@Override
	public void info(String message) {
		ApplicationLogger.info(message);
	}

	@Override
	public void info(String message, Throwable thrown) {
		ApplicationLogger.exception(message, Level.INFO, thrown);
	}

	@Override
	public void debug(String message) {
		ApplicationLogger.debug(message);
	}

	/**
	 * Debug with a throwable drops to FINEST, the lowest standard level, rather than a level
	 * matching plain debug.
	 */
	@Override
	public void debug(String message, Throwable thrown) {
		ApplicationLogger.exception(message, Level.FINEST, thrown);
	}

	/**
	 * Trace has no level of its own here: plain trace messages go through debug and throwables at
	 * FINEST, exactly as debug does.
	 */
	@Override
	public void trace(String message) {
		ApplicationLogger.debug(message);
	}

	@Override
	public void trace(String message, Throwable thrown) {
		ApplicationLogger.exception(message, Level.FINEST, thrown);
	}

}
