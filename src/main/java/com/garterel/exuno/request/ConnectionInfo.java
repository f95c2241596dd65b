/*
 * Holds named connection parameters as strings and checks whether a named one is present,
 * returning the outcome as a TestResult alongside trace logging.
 */
package com.garterel.exuno.request;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.TestResult;

import java.io.Serializable;
import java.util.HashMap;

public class ConnectionInfo implements Serializable
{
	private HashMap<String, String> parameters;

	public ConnectionInfo()
	{
		parameters = new HashMap<String, String>();
	}
	
	public void add(String parameterName, String value)
	{
		parameters.put(parameterName, value);
	}
	
	public String get(String parameterName)
	{
		return parameters.get(parameterName);
	}
	
	public boolean has(String parameterName)
	{
		// A key mapped to null counts as absent, the same as a key never added.
		return parameters.get(parameterName) != null;
	}
	
	public TestResult testParameterExists(String parameterName)
	{
		return testParameterExists(parameterName, false);
	}
	
	public TestResult testParameterExists(String parameterName, boolean checkForEmpty)
	{
		ExUnoLogger.trace("Checking if parameter '"+parameterName+"' exists");
		
		String additionalInfo = "'"+parameterName+"' was specified";
		// The null check must come first so isEmpty is never called on a missing value. An empty
		// string only fails when checkForEmpty is true; otherwise it counts as specified.
		if (parameters.get(parameterName) == null)
		{
			ExUnoLogger.trace("'"+parameterName+"' was not specified.");
			return new TestResult(false,  additionalInfo, "'"+parameterName+"' was not specified.");
		}
		else if (checkForEmpty && parameters.get(parameterName).isEmpty())
		{
			ExUnoLogger.trace("'"+parameterName+"' was empty.");
			return new TestResult(false,  additionalInfo, "'"+parameterName+"' was empty.");
		}
		else
		{
			ExUnoLogger.trace("'"+parameterName+"' was specified.");
			return new TestResult(true, additionalInfo, "'"+parameterName+"' was specified.");
		}
	}
}
