package com.ibm.tivoli.monitoring.agentFactory.customProvider;

/**
 * This exception is used to indicate that a passed ID was not recognized.
 *
 */
public class IdNotFoundException extends CpciException
{
    private static final long serialVersionUID = 2657382049787352899L;
    protected static final String Copyright = "Licensed Materials - Property of IBM.  " + "5724-C04 (C) Copyright IBM Corporation 2006.  " + "All Rights Reserved.  " + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$ //$NON-NLS-2$

    public IdNotFoundException(String s)
    {
        super(s);
    }
}
