package com.ibm.tivoli.monitoring.agentFactory.customProvider;

/**
 * This exception is used to indicate that an argument was not valid.
 */
public class InvalidArgumentException extends CpciException
{

    private static final long serialVersionUID = 5248581442362325415L;

    protected static final String Copyright = "Licensed Materials - Property of IBM.  " + "5724-C04 (C) Copyright IBM Corporation 2011.  " + "All Rights Reserved.  " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$ //$NON-NLS-2$

    public InvalidArgumentException(String s)
    {
        super(s);
    }
}
