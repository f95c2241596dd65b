/*
 * Supplies the client interface and uses it to set up the application logger; Main passes one to
 * ApplicationBootstrap.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IIBMWrapper {
    IClientInterface getClientInterface();

    void initApplicationLogger(IClientInterface clientInterface);
}
