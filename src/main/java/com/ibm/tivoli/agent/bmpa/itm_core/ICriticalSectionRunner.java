/*
 * Runs a given Runnable; Guice binds this interface to CriticalSectionRunner by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(CriticalSectionRunner.class)
public interface ICriticalSectionRunner {
    void run(Runnable runnable);
}
