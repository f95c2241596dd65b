/*
 * Static factory that gets around AgentConnectionImpl's protected constructor and returns a new
 * connection typed as AgentConnection. The class is final with a private constructor, so it is
 * used only through its static method.
 */
package com.ibm.tivoli.monitoring.agent.custom;

public final class ConnectionFactory
{

    private static final String Copyright = "Licensed Materials - Property of IBM.  5724-C04 (C) Copyright IBM Corporation 2011.  All Rights Reserved. " + " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    protected String getCopyright()
    {
        return Copyright;
    }

    /**
     * Private, so the factory is never instantiated from outside this class.
     */
    private ConnectionFactory()
    {
    }

    /**
     * Each call builds a new AgentConnectionImpl with its own ClientInterface, and no instance is
     * cached or shared.
     */
    public static AgentConnection createAgentConnectionObject()
    {
        return new AgentConnectionImpl();
    }

}
