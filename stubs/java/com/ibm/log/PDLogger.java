// Stand-in for IBM's JLog (com.ibm.log), written from its callers in this project.
package com.ibm.log;

public class PDLogger extends CorporateLevelLogger {
	/** The name is not used by this stand-in. */
	public PDLogger(String name) {
	}
}
