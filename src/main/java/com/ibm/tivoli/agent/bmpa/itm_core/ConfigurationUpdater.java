/*
 * Reconciles one configuration variable with the agent framework's environment, where the key is
 * the product code, an underscore and the variable name. If that key is missing or blank, the
 * given value is pushed into the environment and true is returned. Otherwise the environment value
 * wins and is copied into the application configuration, and false is returned.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;

import java.util.Properties;

@Singleton
public class ConfigurationUpdater
	implements IConfigurationUpdater
{
	private final IApplicationConfiguration applicationConfiguration;
	private final IClientInterface clientInterface;

	@Inject
	public ConfigurationUpdater( IApplicationConfiguration applicationConfiguration, IClientInterface clientInterface )
	{
		this.applicationConfiguration = applicationConfiguration;
		this.clientInterface = clientInterface;
	}

	@Override
	public boolean updateProperty( IConfigurationVariable configVariable, String value )
	{
		boolean doUpdateConfig = false;
		Properties properties = this.clientInterface.getEnvironment();

		String entry = configVariable.getName();
		String productCode = this.applicationConfiguration.getProductCode();
		String envName = productCode + "_" + entry;
		String envValue = properties.getProperty( envName );

		// Example: product code KXX and variable PORT give the key KXX_PORT; a value of "  "
		// counts as unset, so the passed value is added.
		if ( envValue == null || envValue.trim().length() == 0 )
		{
			try
			{
				this.clientInterface.addEnvironmentVariable( envName, value );
				ApplicationLogger.debug( String.format( "Added environment variable %s with value %s to IRA", envName, value ) );
				// True reports that the environment was changed; on CpciException the failure is
				// only logged and false is returned.
				doUpdateConfig = true;
			}
			catch ( CpciException e )
			{
				ApplicationLogger.error( String.format( "Unable to addEntry environment variable %s with value %s", envName, value ) );
			}
		}
		else
		{
			this.applicationConfiguration.setVariable( entry, envValue );
			ApplicationLogger.debug( String.format( "Updated application configuration variable %s with value %s from IRA environment", entry, envValue ) );
		}

		return doUpdateConfig;
	}
}
