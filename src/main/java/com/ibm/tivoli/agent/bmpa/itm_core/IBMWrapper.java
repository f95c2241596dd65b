/*
 * Bridges to the custom provider library. getClientInterface wraps a freshly built client in the
 * local ClientInterface adapter, and initApplicationLogger sets up ApplicationLogger from a
 * client's jlog.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public class IBMWrapper implements IIBMWrapper {

	private IIBMBuilder ibmBuilder;

	public IBMWrapper(IIBMBuilder ibmBuilder){
		this.ibmBuilder = ibmBuilder;
	}

	@Override
	public IClientInterface getClientInterface(){
		// Each call builds a new underlying client instead of reusing an earlier one.
		com.ibm.tivoli.monitoring.agentFactory.customProvider.ClientInterface clientInterface = ibmBuilder.buildIBMClientInterface();
		return new ClientInterface(clientInterface);
	}

	@Override
	public void initApplicationLogger(IClientInterface clientInterface){
		ApplicationLogger.init(clientInterface.initJlog(), new CriticalSectionRunner());
	}
}
