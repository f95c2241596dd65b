/*
 * Implements AgentConnection by forwarding every call to one ClientInterface created in the
 * constructor. Most methods pass their arguments straight through. A few first check for null and
 * throw InvalidArgumentException, and some map onto differently named client calls, such as
 * sendActionReturnCode onto sendTaskRC. waitForRequest copies the library's request into this
 * package's Request. The constructor is protected, so code outside the package and its subclasses
 * obtains instances through ConnectionFactory.createAgentConnectionObject.
 */
package com.ibm.tivoli.monitoring.agent.custom;

import com.ibm.tivoli.monitoring.agentFactory.customProvider.ClientInterface;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.InvalidArgumentException;

import java.util.Properties;
import java.util.logging.Logger;

public class AgentConnectionImpl
    implements AgentConnection
{

    /**
     * Kept as a constant and exposed only through the protected getCopyright.
     */
    private static final String Copyright = "Licensed Materials - Property of IBM.  5724-C04 (C) Copyright IBM Corporation 2011.  All Rights Reserved. " + " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The client every method uses. It is set once in the constructor and never reassigned, so
     * each AgentConnectionImpl has its own ClientInterface.
     */
    private ClientInterface client;

    protected String getCopyright()
    {
        return Copyright;
    }

    protected AgentConnectionImpl()
    {
        client = new ClientInterface();
    }

    public void initJavaLogging(Logger logger)
    {
        client.initJavaLogging(logger);
    }

    public Logger initJavaLogging()
    {
        return client.initJavaLogging();
    }

    /**
     * Returns whatever Properties the client's getEnvironment supplies.
     */
    public Properties getConfigurationProperties()
    {
        return client.getEnvironment();
    }

    public String getConfigurationProperty(String property)
    {
        return client.getConfigurationProperty(property);
    }

    public String getSubnodeConfigurationProperty(String property, String subnodeType, String subnodeInstanceId)
    {
        return client.getSubnodeConfigurationProperty(property, subnodeType, subnodeInstanceId);
    }

    public String[] getConfiguredSubnodeInstanceIDs(String subnodeInstanceType)
    {
        return client.getConfiguredSubnodeInstanceIDs(subnodeInstanceType);
    }

    public void openConnection()
        throws CpciException
    {
        client.openConnection();
    }

    public void openConnection(boolean multiThreaded)
        throws CpciException
    {
        // With multiThreaded false the properties object is passed empty. It still goes through
        // the Properties overload of client.openConnection rather than the no-argument one.
        Properties props = new Properties();
        if (multiThreaded)
            props.setProperty("CP_MULTITHREADED", "true");
        client.openConnection(props);
    }

    public void closeConnection()
    {
        client.closeConnection();
    }

    public void registerAttributeGroup(String attrGroup, Object handle)
        throws CpciException
    {
        // Checked here so that a null handle fails with InvalidArgumentException before the client
        // is called.
        if (handle == null)
            throw new InvalidArgumentException("Called with a null attribute group handle parameter.");
        // The second argument is always the fixed value 1, whatever the caller passes.
        client.registerAttrGroup(attrGroup, 1, handle);
    }

    public void attributeGroupRegistrationComplete()
        throws CpciException
    {
        client.registrationComplete();
    }

    public Request waitForRequest()
        throws CpciException
    {
        // Copies the nine public fields of the library request into a new Request: request.request
        // becomes the request type and request.subnode the subnode instance id. A field on the
        // library type that is not copied here does not reach callers.
        com.ibm.tivoli.monitoring.agentFactory.customProvider.Request request = client.waitForRequest();
        Request newRequest = new Request();
        newRequest.setAction(request.action);
        newRequest.setHandle(request.handle);
        newRequest.setId(request.id);
        newRequest.setRequestType(request.request);
        newRequest.setSubnodeInstanceID(request.subnode);
        newRequest.setSubnodeType(request.subnodeType);
        newRequest.setUser(request.user);
        newRequest.setResponseData(request.responseData);
        newRequest.setErrorCode(request.errorCode);
        return newRequest;
    }

    public void setAttributeValues(String attrValue[], String id)
        throws CpciException
    {
        // The null check guards attrValue.length on the next line, which the client receives as
        // the value count. sendEventData and sendSubnodeEventData use the same pattern.
        if (attrValue == null)
            throw new InvalidArgumentException("Called with null attribute data");
        client.setAttributeValues(attrValue, attrValue.length, id);
    }

    public void sendData(String id)
        throws CpciException
    {
        client.sendData(id);
    }

    public void sendError(int rc, String id)
        throws CpciException
    {
        client.sendError(rc, id);
    }

    public void sendEventData(String attrValue[], Object handle)
        throws CpciException
    {
        if (attrValue == null)
            throw new InvalidArgumentException("Called with null attribute data");
        client.sendEventData(attrValue, attrValue.length, handle);
    }

    public void sendSubnodeEventData(String attrValue[], Object handle, String subnodeInstanceId)
        throws CpciException
    {
        if (attrValue == null)
            throw new InvalidArgumentException("Called with null attribute data");
        client.sendSubnodeEventData(attrValue, attrValue.length, handle, subnodeInstanceId);
    }

    public void sendEventError(int rc, Object handle)
        throws CpciException
    {
        client.sendEventError(rc, handle);
    }

    public void sendSubnodeEventError(int rc, Object handle, String subnodeInstanceId)
        throws CpciException
    {
        client.sendSubnodeEventError(rc, handle, subnodeInstanceId);
    }

    public void sendActionReturnCode(int actionRC, String id)
        throws CpciException
    {
        // Action return codes are sent through the client's sendTaskRC.
        client.sendTaskRC(actionRC, id);
    }

    public void registerActionPrefix(String prefix)
        throws CpciException
    {
        // A null prefix throws. Otherwise the prefix is registered through the client's
        // registerTaskPrefix.
        if (prefix == null)
        {
            throw new InvalidArgumentException("Called with null prefix argument");
        } else
        {
            client.registerTaskPrefix(prefix);
            return;
        }
    }

    /**
     * Not declared in AgentConnection, so callers holding the interface type cannot reach it
     * without a cast. The client's int result is returned as a decimal string; for example, 42
     * becomes "42".
     */
    public String sendRequest(String attributeGroup, String subnode, String filter[][], boolean forceCollection)
        throws CpciException
    {
        return Integer.toString(client.sendRequest(attributeGroup, subnode, filter, forceCollection));
    }
}
