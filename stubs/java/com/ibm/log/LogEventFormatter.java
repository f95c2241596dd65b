// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

public interface LogEventFormatter {
	String getHeader();

	String format(LogEvent event);
}
