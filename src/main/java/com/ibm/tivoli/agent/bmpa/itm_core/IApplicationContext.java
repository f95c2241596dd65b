/*
 * Builds a Guice injector configured for the given client interface.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Injector;

public interface IApplicationContext {
	Injector build(IClientInterface clientInterface);
}
