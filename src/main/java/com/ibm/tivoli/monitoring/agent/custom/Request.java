/*
 * Carries one request to the agent together with its answer. The type, id, action, user, subnode
 * and opaque handle are filled in through protected setters, so only subclasses and this package
 * can set them. responseData and errorCode have public setters for whoever handles the request.
 * toString turns the fields into a one-line description chosen by requestType.
 */
package com.ibm.tivoli.monitoring.agent.custom;

public class Request
{

    private static final String Copyright = "Licensed Materials - Property of IBM.  5724-C04 (C) Copyright IBM Corporation 2011.  All Rights Reserved. " + " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * These are the three request types that toString recognizes; any other value prints as
     * unknown.
     */
    public static final int SHUTDOWN = 0;

    public static final int COLLECTDATA = 1;

    public static final int TAKEACTION = 2;

    /**
     * An opaque object returned as is by getHandle; this class never reads it.
     */
    protected Object handle;

    protected String action;

    protected String user;

    protected String id;

    protected int requestType;

    protected String subnode;

    protected String subnodeType;

    /**
     * Rows of string cells, stored and returned by reference with no copy.
     */
    protected String responseData[][];

    /**
     * Not set in the constructor, so it stays 0 until setErrorCode is called.
     */
    protected int errorCode;

    protected String getCopyright()
    {
        return Copyright;
    }

    protected Request()
    {
        handle = null;
        action = null;
        user = null;
        id = null;
        // -1 matches none of the type constants, so a request whose type is never set prints as
        // "Unknown request type.".
        requestType = -1;
        subnode = null;
        subnodeType = null;
        responseData = null;
    }

    public Object getHandle()
    {
        return handle;
    }

    protected void setHandle(Object handle)
    {
        this.handle = handle;
    }

    public String getAction()
    {
        return action;
    }

    protected void setAction(String action)
    {
        this.action = action;
    }

    public String getUser()
    {
        return user;
    }

    protected void setUser(String user)
    {
        this.user = user;
    }

    public String getID()
    {
        return id;
    }

    protected void setId(String id)
    {
        this.id = id;
    }

    public int getRequestType()
    {
        return requestType;
    }

    protected void setRequestType(int request)
    {
        requestType = request;
    }

    public String getSubnodeInstanceID()
    {
        return subnode;
    }

    protected void setSubnodeInstanceID(String subnode)
    {
        this.subnode = subnode;
    }

    public String getSubnodeType()
    {
        return subnodeType;
    }

    protected void setSubnodeType(String type)
    {
        subnodeType = type;
    }

    public String[][] getResponseData()
    {
        return responseData;
    }

    public void setResponseData(String data[][])
    {
        responseData = data;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int err)
    {
        errorCode = err;
    }

    public String toString()
    {
        String s = "";
        switch (getRequestType())
        {
        case SHUTDOWN:
            s = (new StringBuffer()).append(s).append("SHUTDOWN request.").toString();
            break;

        case COLLECTDATA:
            s = (new StringBuffer()).append(s).append("COLLECTDATA id=").append(getID()).append(" requested").toString();
            // Tests the field directly; with id "7" and subnode "X" the text is "COLLECTDATA id=7
            // requested for subnode instance id X".
            if (subnode != null)
                s = (new StringBuffer()).append(s).append(" for subnode instance id ").append(getSubnodeInstanceID()).toString();
            break;

        case TAKEACTION:
            s = (new StringBuffer()).append(s).append("TAKEACTION id=").append(getID()).append(": Command '").append(getAction()).append("' requested by ").append(getUser()).toString();
            // Only subnode is checked, so a null subnodeType still prints as "null" in this
            // suffix.
            if (subnode != null)
                s = (new StringBuffer()).append(s).append(" for subnode type ").append(getSubnodeType()).append(" instance id ").append(getSubnodeInstanceID()).toString();
            break;

        default:
            s = (new StringBuffer()).append(s).append("Unknown request type.").toString();
            break;
        }
        return s;
    }
}
