/*
 * Starts request handling against the shared run state and reports the outcome as a boolean; Guice
 * binds it to RequestHandlingLoop by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(value = RequestHandlingLoop.class)
public interface IRequestHandlingLoop {
    boolean start(IDataGatheringRunState dataGatheringRunState)
            throws ApplicationException;
}
