package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.dataRetrieval.PowerShellCaller;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.MutableMetric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SessionLatencyHelper
{
	public static final String NAME = "Name";
	public static final String LATENCY_LAST_RECORDED  = "LatencyLastRecorded";
	public static final String LATENCY_SESSION_AVERAGE = "LatencySessionAverage";
	public static final String SESSION_KEY = "SessionKey";
	public static final String STATION_NAME = "StationName";
	private static final String[] METRIC_ARRAY =
	{
		LATENCY_LAST_RECORDED,
		LATENCY_SESSION_AVERAGE
	};
	private final PowerShellCaller powerShellCaller;
	private final Collection<String> vdaMachines;

	public SessionLatencyHelper(ConnectionInfo connectionInfo, Collection<String> vdaMachines)
	{
		this.powerShellCaller = new PowerShellCaller(connectionInfo);
		this.vdaMachines = vdaMachines;
	}

	public HashMap<String, Collection<IMetric>> getSessionLatency()
	{
		HashMap<String, HashMap<String, String>> results = new HashMap<String, HashMap<String, String>>();
		HashMap<String, Collection<IMetric>> sessionMetrics = new HashMap<String, Collection<IMetric>>();
		
		//Get latency info
		for (String vda : this.vdaMachines)
		{
			HashMap<String, HashMap<String, String>> latencyResults =
				this.powerShellCaller.call(
					"gwmi -namespace root\\cimv2 -class Win32_PerfFormattedData_CitrixICA_ICASession -property Name," + LATENCY_LAST_RECORDED + "," + LATENCY_SESSION_AVERAGE,
					NAME,
					vda);
			
			//If latencyResults is empty, then no sessions found
			if (latencyResults.isEmpty())
			{
				continue;
			}
			
			HashMap<String, HashMap<String, String>> sessionKeyResults =
				this.powerShellCaller.call(
					"gwmi -namespace root\\citrix\\hdx -class Citrix_Sessions -property " + SESSION_KEY + "," + STATION_NAME,
					STATION_NAME,
					vda);
			
			for (Map.Entry<String, HashMap<String, String>> latencyResult : latencyResults.entrySet())
			{
				//Translate name from latency info into stationname and lookup sessionkey
				if (sessionKeyResults.containsKey(nameToStationName(latencyResult.getKey())))
				{
					String sessionKey = sessionKeyResults.get(nameToStationName(latencyResult.getKey())).get(SESSION_KEY).trim();
					results.put(sessionKey, latencyResult.getValue());
				}
			}
		}
		
		ExUnoLogger.debug("results are " + results);

		//create metrics for result
		ExUnoLogger.debug("results: <");
		for (Map.Entry<String, HashMap<String, String>> partialResult : results.entrySet())
		{
			ExUnoLogger.debug("Key = " + partialResult.getKey());
			ExUnoLogger.debug("	" + NAME + " = " + partialResult.getValue().get(NAME));
			ExUnoLogger.debug("	" + SESSION_KEY + " = " + partialResult.getValue().get(SESSION_KEY));
			ExUnoLogger.debug("	" + LATENCY_LAST_RECORDED + " = " + partialResult.getValue().get(LATENCY_LAST_RECORDED));
			ExUnoLogger.debug("	" + LATENCY_SESSION_AVERAGE + " = " + partialResult.getValue().get(LATENCY_SESSION_AVERAGE));
			ExUnoLogger.debug("");

			Collection<IMetric> metrics = new ArrayList<IMetric>();

			for (String metricName : METRIC_ARRAY)
			{
				String metricValue = partialResult.getValue().get(metricName);
				
				if (metricValue != null)
				{
					metrics.add(new MutableMetric(
						metricName,
						ResourceInformationHelper.prettifyCamelCasedString(metricName),
						metricValue,
						false,
						null,
						ExUnoDataType.FLOAT,
						new Date(),
						Sets.newHashSet("mg_network_performance")));
				}
			}
			
			sessionMetrics.put(partialResult.getKey(), metrics);
		}

		ExUnoLogger.debug(">");

		return sessionMetrics;
	}
	
	/**
	 * Compares the StationName property from Citrix_Sessions with the Name property from Win32_PerfFormattedData_CitrixICA_ICASession.
	 * 
	 * @param stationName
	 * @param name
	 * @return <code>true</code> if StationName matches Name; otherwise <code>false</code>
	 */
	@SuppressWarnings("unused")
	private boolean stationNameMatchName(final String stationName, final String name)
	{
		//If both strings contain the appropriate substrings, continue.
		if (stationName.contains("#") && name.contains("(") && name.contains(")"))
		{
			//Replace the # in the StationName with a space, buffer each end of the string for extra precaution
			String parsedStationName = stationName.replace("#", " ").trim();
			
			//Keep the Name prop from the opening parenthesis on, buffer each end of the string for extra precaution
			String parsedName = name.substring(name.indexOf("(")).trim();
			
			//log what's being done
			ExUnoLogger.debug("StationName: " + stationName + " => " + parsedStationName);
			ExUnoLogger.debug("Name:        " + name + " => " + parsedName);
			
			return parsedStationName.equalsIgnoreCase(parsedName);
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Parses a Citrix LatencyLastRecorded name prop.
	 * <p>
	 * example <code>ICA-CGP59(Mapped desktop)</code> would result in the return of <code>ICA-CGP#59</code>.
	 * 
	 * @param name
	 * @return parsed name string or <code>name</code> if no parsing occurred
	 */
	private String nameToStationName(final String name)
	{
		String stationName;
		
		//If the string contains the appropriate substrings, continue.
		if (name.contains("(") && name.contains(")") && name.contains("ICA-CGP"))
		{
			//Drop everything from the opening parenthesis on, buffer each end of the string for extra precaution
			String parsedName = name.substring(0, name.indexOf("(")).trim();
			
			//Insert the # used in the StationName
			parsedName = parsedName.replace("ICA-CGP", "ICA-CGP#");
			
			//log what's being done
			ExUnoLogger.debug("Name: " + name + " => " + parsedName);
			
			stationName = parsedName;
		}
		else
		{
			stationName = name;
		}
		
		return stationName;
	}

}
