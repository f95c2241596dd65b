/*
 * Builds an application around the given client interface; it may throw any Throwable.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IApplicationBuilder {
	IApplication buildApplication(IClientInterface clientInterface) throws Throwable;
}
