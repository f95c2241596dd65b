/*
 * Holds one shared flag, false until set, that tells whether startup initialization has finished.
 * As a Guice singleton, one instance is shared by threads that set it and threads that poll it.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;

import java.util.concurrent.atomic.AtomicBoolean;

@Singleton
public class InitializationState
{
    private AtomicBoolean initializationComplete;

    @Inject
    public InitializationState()
    {
        initializationComplete = new AtomicBoolean(false);
    }

    public synchronized boolean isComplete()
    {
        return initializationComplete.get();
    }

    public synchronized void setComplete(boolean complete)
    {
        ApplicationLogger.info("InitializationComplete: setting to " + complete);
        initializationComplete.set(complete);
    }
}
