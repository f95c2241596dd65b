/*
 * Creates a new custom provider ClientInterface on every call, for IBMWrapper to wrap.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public class IBMBuilder implements IIBMBuilder {
	@Override
	public com.ibm.tivoli.monitoring.agentFactory.customProvider.ClientInterface buildIBMClientInterface(){
		return new com.ibm.tivoli.monitoring.agentFactory.customProvider.ClientInterface();
	}
}
