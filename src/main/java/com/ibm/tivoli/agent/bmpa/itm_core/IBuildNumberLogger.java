/*
 * Logs the build number; bound to BuildNumberLogger by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(BuildNumberLogger.class)
public interface IBuildNumberLogger {
	void logBuildNumber() throws ApplicationException;
}
