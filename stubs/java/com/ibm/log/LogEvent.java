// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

import java.net.InetAddress;

public class LogEvent {
	private static String server;

	private final long timeStamp = System.currentTimeMillis();
	private final String threadName = Thread.currentThread().getName();
	private final Level level;
	private final String loggingClass;
	private final String loggingMethod;
	private final String text;

	public LogEvent(Level level, String loggingClass, String loggingMethod, String text) {
		this.level = level;
		this.loggingClass = loggingClass;
		this.loggingMethod = loggingMethod;
		this.text = text;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public Level getLevel() {
		return level;
	}

	public String getServer() {
		synchronized (LogEvent.class) {
			if (server == null) {
				try {
					server = InetAddress.getLocalHost().getHostName();
				} catch (Exception e) {
					server = "localhost";
				}
			}
			return server;
		}
	}

	public String getThreadName() {
		return threadName;
	}

	public String getLoggingClass() {
		return loggingClass;
	}

	public String getLoggingMethod() {
		return loggingMethod;
	}

	public String getText() {
		return text;
	}
}
