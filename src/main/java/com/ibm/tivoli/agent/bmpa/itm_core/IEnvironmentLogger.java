/*
 * Writes the environment to the log, given the provider's configuration variables.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(EnvironmentLogger.class)
public interface IEnvironmentLogger {
	void dumpEnvironment(IDataProviderConfigurationVariables dataProviderConfigurationVariables);
}
