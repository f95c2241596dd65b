/*
 * Queries Citrix end-user experience WMI classes for per-session connection data and writes it to
 * the debug log; nothing is returned or stored. Unlike the other helpers, it builds its own
 * PowerShellCaller from the connection info. getUserSummary runs two gwmi queries in one script
 * and passes SESSIONID to the caller, which returns a map of maps. The loop then logs each outer
 * key along with eight named properties from its inner map.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.garterel.citrix.xendesktop.dataRetrieval.PowerShellCaller;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;

import java.util.HashMap;
import java.util.Map;

public class UserSummaryHelper
{
    public static final String SESSIONID = "SessionID";

    public static final String USERNAME = "UserName";

    public static final String INPUT_BANDWIDTH_AVAILABLE = "InputBandwidthAvailable";

    public static final String INPUT_BANDWIDTH_USED = "InputBandwidthUsed";

    public static final String NETWORK_LATENCY = "NetworkLatency";

    public static final String OUTPUT_BANDWIDTH_AVAILABLE = "OutputBandwidthAvailable";

    public static final String OUTPUT_BANDWIDTH_USED = "OutputBandwidthUsed";

    public static final String ROUNDTRIP_TIME = "RoundtripTime";

    private final PowerShellCaller powerShellCaller;

    public UserSummaryHelper(ConnectionInfo connectionInfo)
    {
        this.powerShellCaller = new PowerShellCaller(connectionInfo);
    }

    public void getUserSummary()
    {
        // The doubled backslashes in the Java literal yield the namespace root\citrix\euem. The
        // first query supplies UserName and SessionID, and the second supplies the bandwidth,
        // latency and round-trip values for each SessionID.
        HashMap<String, HashMap<String, String>> results = powerShellCaller.call("gwmi -namespace root\\citrix\\euem -class citrix_euem_clientConnect -property UserName,SessionID; gwmi -namespace root\\citrix\\euem -class citrix_euem_Roundtrip -property SessionID,InputBandwidthAvailable,InputBandwidthUsed,NetworkLatency,OutputBandwidthAvailable,OutputBandwidthUsed,RoundtripTime", SESSIONID);

        ExUnoLogger.debug("results are " + results);

        ExUnoLogger.debug("results: <");

        // A property missing from an inner map logs as null. An empty result logs only the opening
        // and closing markers.
        for (Map.Entry<String, HashMap<String, String>> partialResult : results.entrySet())
        {
            ExUnoLogger.debug("Key = " + partialResult.getKey());
            ExUnoLogger.debug("	" + SESSIONID + " = " + partialResult.getValue().get(SESSIONID));
            ExUnoLogger.debug("	" + USERNAME + " = " + partialResult.getValue().get(USERNAME));
            ExUnoLogger.debug("	" + INPUT_BANDWIDTH_AVAILABLE + " = " + partialResult.getValue().get(INPUT_BANDWIDTH_AVAILABLE));
            ExUnoLogger.debug("	" + INPUT_BANDWIDTH_USED + " = " + partialResult.getValue().get(INPUT_BANDWIDTH_USED));
            ExUnoLogger.debug("	" + NETWORK_LATENCY + " = " + partialResult.getValue().get(NETWORK_LATENCY));
            ExUnoLogger.debug("	" + OUTPUT_BANDWIDTH_AVAILABLE + " = " + partialResult.getValue().get(OUTPUT_BANDWIDTH_AVAILABLE));
            ExUnoLogger.debug("	" + OUTPUT_BANDWIDTH_USED + " = " + partialResult.getValue().get(OUTPUT_BANDWIDTH_USED));
            ExUnoLogger.debug("	" + ROUNDTRIP_TIME + " = " + partialResult.getValue().get(ROUNDTRIP_TIME));
            ExUnoLogger.debug("");
        }

        ExUnoLogger.debug(">");
    }

}
