/*
 * Adds one record of column values to a request through the client interface. Any CpciException is
 * rethrown as an ApplicationException that keeps the original as its cause.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;

public class ITMRecordSetter implements IITMRecordSetter {
    private IClientInterface clientInterface;

    @Inject
    public ITMRecordSetter(IClientInterface clientInterface) {
        this.clientInterface = clientInterface;
    }

    @Override
    public void set(String[] data, String requestId)
            throws ApplicationException {
        try {
            // Each call adds one record to the request, so the values should follow the requested
            // table's column order.
            this.clientInterface.setAttributeValues(data, requestId);
        } catch (CpciException e) {
            throw new ApplicationException("Caught a CpciException while trying to set attribute values.", e);
        }
    }
}
