/*
 * Declares the operations an agent uses toward the monitoring framework. These cover reading
 * configuration, opening and closing the connection, registering attribute groups and action
 * prefixes, waiting for requests, and answering them with data, errors, events or action return
 * codes. AgentConnectionImpl forwards each call to a ClientInterface, and ConnectionFactory
 * returns such an implementation.
 */
package com.ibm.tivoli.monitoring.agent.custom;

import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;

import java.util.Properties;
import java.util.logging.Logger;

public interface AgentConnection
{
	/**
	 * In AgentConnectionImpl both forms go straight to ClientInterface.initJavaLogging, and the
	 * no-argument form returns the Logger the client gives back.
	 */
	public abstract void initJavaLogging(Logger logger);

	public abstract Logger initJavaLogging();

	public abstract Properties getConfigurationProperties();

	public abstract String getConfigurationProperty(String property);

	public abstract String getSubnodeConfigurationProperty(String property, String subnodeType, String subnodeInstanceId);

	public abstract String[] getConfiguredSubnodeInstanceIDs(String subnodeType);

	public abstract void openConnection() throws CpciException;

	/**
	 * AgentConnectionImpl sets CP_MULTITHREADED to true in the properties it passes, and only when
	 * multiThreaded is true.
	 */
	public abstract void openConnection(boolean multiThreaded) throws CpciException;

	public abstract void closeConnection();

	public abstract void registerAttributeGroup(String attrGroup, Object handle) throws CpciException;

	public abstract void attributeGroupRegistrationComplete() throws CpciException;

	/**
	 * In AgentConnectionImpl the returned Request is built by copying the library's own request
	 * object, so callers work only with this package's Request type.
	 */
	public abstract Request waitForRequest() throws CpciException;

	/**
	 * AgentConnectionImpl rejects a null attrValue with InvalidArgumentException and passes its
	 * length to the client along with the array.
	 */
	public abstract void setAttributeValues(String attrValue[], String id) throws CpciException;

	public abstract void sendData(String id) throws CpciException;

	public abstract void sendError(int rc, String id) throws CpciException;

	public abstract void sendEventData(String attrValue[], Object handle) throws CpciException;

	public abstract void sendSubnodeEventData(String attrValue[], Object handle, String subnodeInstanceId) throws CpciException;

	public abstract void sendEventError(int rc, Object handle) throws CpciException;

	public abstract void sendSubnodeEventError(int rc, Object handle, String subnodeInstanceId) throws CpciException;

	public abstract void sendActionReturnCode(int actionRC, String id) throws CpciException;

	public abstract void registerActionPrefix(String prefix) throws CpciException;
}
