// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

public interface LogEventListener {
	void handleEvent(LogEvent event);
}
