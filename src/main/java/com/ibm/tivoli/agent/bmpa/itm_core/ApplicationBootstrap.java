package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.logging.Level;

public class ApplicationBootstrap implements IApplicationBootstrap {
	
	private IApplicationBuilder applicationBuilder;
	private IIBMWrapper ibmWrapper;
	
	public ApplicationBootstrap(IApplicationBuilder applicationBuilder, IIBMWrapper ibmWrapper) {
		this.applicationBuilder = applicationBuilder;
		this.ibmWrapper = ibmWrapper;
	}
	
	@Override
	public void start() {
		// create client interface
		IClientInterface clientInterface = ibmWrapper.getClientInterface();

		// initialize the application logger for the client interface
		ibmWrapper.initApplicationLogger(clientInterface);

		// log that the data provider is starting
		ApplicationLogger.info("Data provider starting.");

		try {
			IApplication application = this.applicationBuilder.buildApplication(clientInterface);
			application.run();
		}
		
		// catch everything
		catch (Throwable t) {
			ApplicationLogger.exception("Caught an exception at the top level.", Level.SEVERE, t);
		}
		// log again when it shuts down 
		finally {
			ApplicationLogger.info("Data provider shutting down.");
		}
	}
}
