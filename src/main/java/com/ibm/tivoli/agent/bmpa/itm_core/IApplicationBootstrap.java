/*
 * Single start call that takes no arguments and throws no checked exceptions.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IApplicationBootstrap {
	public void start();
}
