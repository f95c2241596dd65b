/*
 * Top-level application contract, bound to Application by default through Guice.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(Application.class)
public interface IApplication {
	void run() throws Throwable;
}
