// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

public class Formatter implements LogEventFormatter {
	public String getHeader() {
		return "";
	}

	public String format(LogEvent event) {
		return getText(event);
	}

	protected String getText(LogEvent event) {
		return event.getText();
	}
}
