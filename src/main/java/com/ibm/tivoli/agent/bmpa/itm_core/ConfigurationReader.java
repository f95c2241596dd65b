/*
 * Adapts the injected application configuration to the reader interface by forwarding every call
 * to that one object: plain reads pass along the key's value(), and subnode reads pass the
 * affinity, instance number and key through unchanged.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

public class ConfigurationReader
	implements IConfigurationReader
{
	private IApplicationConfiguration applicationConfiguration;

	@Inject
	public ConfigurationReader( IApplicationConfiguration applicationConfiguration )
	{
		this.applicationConfiguration = applicationConfiguration;
	}

	@Override
	public String read( IConfiguration configuration )
		throws ApplicationException
	{
		return this.applicationConfiguration.get( configuration.value() );
	}

	/**
	 * Unlike read and the two subnode readers, this declares no checked exception, so callers need
	 * no ApplicationException handler for it.
	 */
	@Override
	public String readOptional( IConfiguration entry )
	{
		return this.applicationConfiguration.getOptional( entry.value() );
	}

	@Override
	public String getProductCode()
	{
		return this.applicationConfiguration.getProductCode();
	}

    @Override
    public String readSubnode(String affinity, int numInstance, IConfiguration configuration) throws ApplicationException {
        return this.applicationConfiguration.getSubnode(affinity, numInstance, configuration);
    }

    @Override
    public String readOptionalSubnode(String affinity, int numInstance, IConfiguration configuration) throws ApplicationException {
        return this.applicationConfiguration.getOptionalSubnode(affinity, numInstance, configuration);
    }

}
