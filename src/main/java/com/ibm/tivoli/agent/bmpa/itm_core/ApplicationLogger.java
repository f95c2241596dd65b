package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging utility.  In addition to the standard logger, the logging utility assumes a CriticalSectionRunner 
 * so log entries are synchronized and serialized via the lock.
 */
public class ApplicationLogger {
	
	// log objects are statically bound, therefore accessible from anywhere
	private static Logger logger;
	private static ICriticalSectionRunner criticalSectionRunner;
	
	private static final String JAVA_TRACE_LEVEL = "JAVA_TRACE_LEVEL";
	
	public static void init(Logger pLogger, ICriticalSectionRunner pCriticalSectionRunner) {
		logger = pLogger;
		criticalSectionRunner = pCriticalSectionRunner;
		
		Map<String, String> environmentVariables = System.getenv();
		if ( environmentVariables.containsKey(JAVA_TRACE_LEVEL) ) {
			String javaTraceLevel = environmentVariables.get(JAVA_TRACE_LEVEL);
			Level level;
			if ( javaTraceLevel.equalsIgnoreCase("OFF") ) {
				level = Level.OFF;
			}
			else if ( javaTraceLevel.equalsIgnoreCase("FATAL") ) {
				level = Level.SEVERE;
			}
			else if ( javaTraceLevel.equalsIgnoreCase("ERROR") ) {
				level = Level.SEVERE;
			}
			else if ( javaTraceLevel.equalsIgnoreCase("WARN") ) {
				level = Level.WARNING;
			}
			else if ( javaTraceLevel.equalsIgnoreCase("INFO") ) {
				level = Level.INFO;
			}
			else if ( javaTraceLevel.equalsIgnoreCase("DEBUG_MIN") ) {
				level = Level.FINE;
			}
			else if ( javaTraceLevel.equalsIgnoreCase("DEBUG_MID") ) {
				level = Level.FINER;
			}
			else if ( javaTraceLevel.equalsIgnoreCase("DEBUG_MAX") ) {
				level = Level.FINEST;
			}
			else {
				level = Level.ALL;
			}
			logger.setLevel(level);
		}
	}
	
	public static void debug( String message) {
		log(Level.FINEST, message);
	}
	
	public static void info(String message) {
		log(Level.INFO, message);
	}

	public static void warn(String message) {
		log(Level.WARNING, message);
	}

	public static void error(String message) {
		log(Level.SEVERE, message);
	}

	public static void fatal(String message) {
		log(Level.SEVERE, message);
	}
	
	public static void exception(String message, Level level, Throwable exception) {
		log(level, message, exception);
	}
	
	private static void log(Level level, String message) {
		log(level, message, null);
	}
	
	private static void log(final Level level, final String message, final Throwable exception) {

		// get log source information on this thread
		final ImmutableMap<String, String> logSourceNames = getLogSourceNames();
		
		if ( logger != null && criticalSectionRunner != null ) {
			criticalSectionRunner.run(new Runnable() {
	
				@Override
				public void run() {
					if ( logger != null && 
						 message != null && 
						 ! message.trim().equals("") ) {
						logger.logp(level, logSourceNames.get("className"), logSourceNames.get("methodName"), message + System.getProperty("line.separator"), exception);
					}
				}
			});
		}
	}
	
	/**
	 * This method returns the class name and method name of the Java class that called this logger, up the stack trace from
	 * this method.
	 * 
	 * @return Map<String, String> mapping "className" and "methodName" to their respective values
	 */
	private static ImmutableMap<String, String> getLogSourceNames() {
		StackTraceElement stack[] = Thread.currentThread().getStackTrace();
		
		// default values
		String className = "";
		String methodName = "";
		
		// walk up the stack trace to find some method that is not the logging utility
		for (StackTraceElement stackTraceElement : stack) {
			String fullClass = stackTraceElement.getClassName();

			if ( fullClass.contains("com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger") ||
				 fullClass.contains("java.lang.Thread") ) {
				continue;
			}
			
			String[] classPath = fullClass.split("\\.");
			if ( classPath.length > 0 ) {
				className = classPath[ classPath.length - 1];
			}
			methodName = stackTraceElement.getMethodName();
			
			break;
		}
		
		return ImmutableMap.of("className", className, "methodName", methodName);
	}

	public static void logAttributeGroupData(IAttributeGroupData attributeGroupData, String attributeGroup, String subnode) {
		for (int i = 0; i < attributeGroupData.getSize(); i++) {
			try {
				IAttributeGroupRecord record = attributeGroupData.getRecord(i);
				ApplicationLogger.logAttributeGroupRecord(record, attributeGroup, subnode);
			} catch (ApplicationException e) {
				ApplicationLogger.debug("Could not getRecord for [" + attributeGroup + "_" + subnode + "]");
			}
		}
	}
	
	public static void logAttributeGroupRecord(IAttributeGroupRecord attributeGroupRecord, String attributeGroup, String subnode) {
		String recordString = "";
		for (String datum : attributeGroupRecord.getData()) {
			recordString += datum + " | ";
		}
		// strip the trailing separator
		if (recordString.length() > 3) {
			recordString = recordString.substring(0, recordString.length() - 3);
		}
		ApplicationLogger.debug("[" + attributeGroup + "_" + subnode + "]: " + recordString);
	}
}
