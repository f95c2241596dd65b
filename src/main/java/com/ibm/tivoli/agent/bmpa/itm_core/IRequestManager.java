/*
 * Processes each incoming request against the shared run state and offers a shutdown; Guice binds
 * it to RequestManager by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

@ImplementedBy(RequestManager.class)
public interface IRequestManager {
    void process(final Request request, final IDataGatheringRunState dataGatheringRunState)
            throws ApplicationException;

    void shutdown();
}
