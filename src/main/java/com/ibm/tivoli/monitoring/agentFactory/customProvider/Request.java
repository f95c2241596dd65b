/*
 * Holds one request or response as a set of public, mutable fields, with integer codes for the
 * kind of message and string labels for how a request was raised. Nothing here checks or copies
 * the values, so whoever fills an instance decides which fields apply.
 */
package com.ibm.tivoli.monitoring.agentFactory.customProvider;

public class Request {

	public static final String Copyright = "Licensed Materials - Property of Example Vendor.  5724-C04 (C) Copyright Example Vendor 2006.  " +
	"All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosurerestricted by " +
	"GSA ADP Schedule Contract with Example Vendor.";
	
	// Define constants for requests
	public static final int SHUTDOWN = 0;
	public static final int COLLECTDATA = 1;
	public static final int TASKREQUEST = 2;
	public static final int REQUESTSTARTED = 3;
	public static final int REQUESTSTOPPED = 4;
	public static final int RESPONSEDATA = 5;
	
	//Define constants for Request types
	public static final String DEMAND = "DEMAND";
	public static final String NON_HISTORICAL_SITUATION = "NON_HISTORICAL_SITUATION";
	public static final String HISTORICAL_SITUATION = "HISTORICAL_SITUATION";
	
	
	//fields
	public Object handle = null;
	public String action = null;
	public String user = null;
	public String id = null;
	public String requestStartedID = null;
	public String[][] requestInformation = null;
	/**
	 * Starts at -1, which matches none of the message codes 0 to 5, so an instance that was never
	 * set cannot be mistaken for SHUTDOWN.
	 */
	public int request = -1;
	public boolean shutdownInProgress = false;
	public String subnode = null;
	public String subnodeType = null;
	public String[][] responseData = null;
	public String attributeGroup = null;
	public int errorCode = 0;
}
