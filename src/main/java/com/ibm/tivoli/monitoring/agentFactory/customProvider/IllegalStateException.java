package com.ibm.tivoli.monitoring.agentFactory.customProvider;

/**
 * This class is used to indicate that a method call sequence was not valid.
 */
public class IllegalStateException extends CpciException
{
    private static final long serialVersionUID = -6148801277103829646L;
    protected static final String Copyright = "Licensed Materials - Property of IBM.  " + "5724-C04 (C) Copyright IBM Corporation 2006.  " + "All Rights Reserved.  " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$ //$NON-NLS-2$

    public IllegalStateException(String s)
    {
        super(s);
    }

}
