/*
 * Implements IClientInterface by forwarding each call to the agent framework's customProvider
 * ClientInterface held in one field, adding no state of its own. Most methods pass their arguments
 * straight through. A few fill in extra framework parameters, such as an array length or a fixed
 * group value, so callers need not supply them. CpciException and SocketException from the
 * framework propagate unchanged to the caller.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

import java.net.SocketException;
import java.util.Properties;
import java.util.logging.Logger;

public class ClientInterface
	implements IClientInterface
{
	/**
	 * The wrapped framework object, assigned once in the constructor and never reassigned in this
	 * class.
	 */
	private com.ibm.tivoli.monitoring.agentFactory.customProvider.ClientInterface clientInterface;

	public ClientInterface( com.ibm.tivoli.monitoring.agentFactory.customProvider.ClientInterface clientInterface )
	{
		this.clientInterface = clientInterface;
	}

	@Override
	public Logger initJlog()
	{
		return this.clientInterface.initJavaLogging();
	}

	@Override
	public void openConnection( Properties props )
		throws CpciException
	{
		this.clientInterface.openConnection( props );
	}

	@Override
	public Properties getEnvironment()
	{
		return this.clientInterface.getEnvironment();
	}

	@Override
	public void closeConnection()
	{
		this.clientInterface.closeConnection();
	}

	@Override
	public void registerAttributeGroup( String attributeGroupName, Object handle )
		throws CpciException
	{
		// Supplies a fixed 1 as the framework's middle argument, so callers cannot choose another
		// value through this method.
		this.clientInterface.registerAttrGroup( attributeGroupName, 1, handle );
	}

	@Override
	public void registrationComplete()
		throws CpciException
	{
		this.clientInterface.registrationComplete();
	}

	@Override
	public Request waitForRequest()
		throws CpciException, SocketException
	{
		return this.clientInterface.waitForRequest();
	}

	@Override
	public void setAttributeValues( String[] preparedData, String requestId )
		throws CpciException
	{
		// The count argument comes from the array itself, so a 3-element array sends a count of 3;
		// a null array throws NullPointerException here before the framework is called.
		this.clientInterface.setAttributeValues( preparedData, preparedData.length, requestId );
	}

	@Override
	public void sendError( int errorCode, String requestId )
		throws CpciException
	{
		this.clientInterface.sendError( errorCode, requestId );
	}

	@Override
	public void sendData( String id )
		throws CpciException
	{
		this.clientInterface.sendData( id );
	}

	@Override
	public void sendEventData( String[] data, Object handle )
		throws CpciException
	{
		// As in setAttributeValues, the count is taken from data, which keeps count and array in
		// step.
		this.clientInterface.sendEventData( data, data.length, handle );
	}

	@Override
	public void sendSubnodeEventData( String[] data, Object handle, String subnode )
		throws CpciException
	{
		// Same length rule, with the subnode name passed through unchanged.
		this.clientInterface.sendSubnodeEventData( data, data.length, handle, subnode );
	}

	@Override
	public void sendTaskRC( int rc, String requestId )
		throws CpciException
	{
		this.clientInterface.sendTaskRC( rc, requestId );
	}

	@Override
	public void updateConfig( boolean saveConfig )
		throws CpciException
	{
		this.clientInterface.updateConfig( saveConfig );
	}

	@Override
	public void addEnvironmentVariable( String name, String value )
		throws CpciException
	{
		this.clientInterface.addEnvironmentVariable( name, value );
	}

	@Override
	public void addSubnodeConfigProperty( String name, String value, String subnodeType, String instanceName )
		throws CpciException
	{
		this.clientInterface.addSubnodeConfigProperty( name, value, subnodeType, instanceName );
	}

	@Override
	public String[] getConfiguredSubnodeInstanceIDs( String subnodeType )
		throws CpciException
	{
		return this.clientInterface.getConfiguredSubnodeInstanceIDs( subnodeType );
	}

	@Override
	public String getSubnodeConfigurationProperty( String name, String subnodeType, String instanceName )
		throws CpciException
	{
		return this.clientInterface.getSubnodeConfigurationProperty( name, subnodeType, instanceName );
	}
}
