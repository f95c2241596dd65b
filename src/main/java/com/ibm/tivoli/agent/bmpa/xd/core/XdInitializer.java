/*
 * Carries out the IXdInitializer step by handing subnode setup to SubnodeInitializer. Guice
 * supplies that helper and the application configuration, and initialize delegates to the helper,
 * passing on any ApplicationException it throws.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.google.inject.Inject;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.xd.helpers.SubnodeInitializer;

public class XdInitializer implements IXdInitializer {
	private IApplicationConfiguration applicationConfiguration;
	private SubnodeInitializer subnodeInitializer;

	@Inject
	public XdInitializer(IApplicationConfiguration applicationConfiguration, SubnodeInitializer subnodeInitializer) {
		this.applicationConfiguration = applicationConfiguration;
		this.subnodeInitializer = subnodeInitializer;
	}

	@Override
	public void initialize() throws ApplicationException {
		// Any ApplicationException from subnode setup reaches the caller unchanged.
		subnodeInitializer.initializeSubnodes();
	}
}
