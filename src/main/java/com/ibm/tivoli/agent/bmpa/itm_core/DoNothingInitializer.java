package com.ibm.tivoli.agent.bmpa.itm_core;

/**
 * This initializer will not perform any initialization.
 */
public class DoNothingInitializer implements IDataProviderInitializer {
    @Override
	public void initialize() throws ApplicationException {
	}
}
