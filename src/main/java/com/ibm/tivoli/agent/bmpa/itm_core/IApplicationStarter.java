/*
 * Starts the given application with the given client interface.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IApplicationStarter {
	void start(IApplication application, IClientInterface clientInterface);
}
