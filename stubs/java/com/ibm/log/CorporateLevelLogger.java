// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CorporateLevelLogger {
	private volatile Level level = Level.ERROR;
	private final List<LogEventListener> listeners = new CopyOnWriteArrayList<LogEventListener>();

	public Level getLevel() {
		return level;
	}

	/** A null level restores the default (ERROR), so getLevel() never returns null. */
	public void setLevel(Level level) {
		this.level = (level == null) ? Level.ERROR : level;
	}

	public boolean isLoggable(Level l) {
		return l != null && l != Level.OFF && l.getValue() >= level.getValue();
	}

	public void text(Level l, String cls, String method, String msg) {
		if (isLoggable(l)) {
			LogEvent event = new LogEvent(l, cls, method, msg);
			for (LogEventListener listener : listeners) {
				listener.handleEvent(event);
			}
		}
	}

	public void entry(Level l, String cls, String method, Object arg1, Object arg2) {
		if (isLoggable(l))
			text(l, cls, method, "Entry " + Arrays.deepToString(new Object[] { arg1, arg2 }));
	}

	public void entry(Level l, String cls, String method, Object arg) {
		if (isLoggable(l))
			text(l, cls, method, "Entry " + Arrays.deepToString(new Object[] { arg }));
	}

	public void exit(Level l, String cls, String method) {
		text(l, cls, method, "Exit");
	}

	public void exception(Level l, String cls, String method, Throwable t) {
		if (isLoggable(l)) {
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			text(l, cls, method, "Exception " + sw.toString().trim());
		}
	}

	public void addLogEventListener(LogEventListener listener) {
		listeners.add(listener);
	}

	public LogEventListener[] getLogEventListeners() {
		return listeners.toArray(new LogEventListener[0]);
	}
}
