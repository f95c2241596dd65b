/*
 * Builds the monitoring framework's client interface object.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IIBMBuilder {
	com.ibm.tivoli.monitoring.agentFactory.customProvider.ClientInterface buildIBMClientInterface();
}
