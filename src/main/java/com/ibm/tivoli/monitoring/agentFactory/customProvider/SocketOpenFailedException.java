/*
 * Marks a failure to open a socket by its own type, and passes its message unchanged to the
 * CpciException parent.
 */
package com.ibm.tivoli.monitoring.agentFactory.customProvider;

public class SocketOpenFailedException
	extends CpciException
{
    /**
     * Fixed value, so serialized instances stay readable by this class.
     */
    private static final long serialVersionUID = -1574348337186333503L;
    protected static final String Copyright = "Licensed Materials - Property of Example Vendor.  5724-C04 (C) Copyright Example Vendor 2006.  " +
    "All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Example Vendor.";
	
	public SocketOpenFailedException(String message)
	{
		super(message);
	}
}
