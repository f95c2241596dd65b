// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

/** Writes each formatted event to stderr. */
public class ConsoleHandler implements LogEventListener {
	private LogEventFormatter formatter = new Formatter();

	/** The name is not used by this stand-in. */
	public ConsoleHandler(String name) {
	}

	public void setFormatter(LogEventFormatter formatter) {
		this.formatter = formatter;
	}

	public void handleEvent(LogEvent event) {
		System.err.println(formatter.format(event));
	}
}
