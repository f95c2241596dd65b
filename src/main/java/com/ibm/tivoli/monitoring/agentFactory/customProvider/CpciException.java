package com.ibm.tivoli.monitoring.agentFactory.customProvider;

/**
 * CpciExceptions are the base class for other cpci exception-derived classes.
 *
 */
public class CpciException extends Exception
{
    private static final long serialVersionUID = -1996903142200651907L;
    protected static final String Copyright = "Licensed Materials - Property of IBM.  " + "5724-C04 (C) Copyright IBM Corporation 2006.  " + "All Rights Reserved.  " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$ //$NON-NLS-2$

    public CpciException(String s)
    {
        super(s);
    }

    // no public CpciException()
    // prevent instantiations without a description string
}
