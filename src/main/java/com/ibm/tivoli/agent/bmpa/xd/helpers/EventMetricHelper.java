/*
 * Converts event data into metric values by splitting pipe-delimited keys into failure code and
 * reason fields, and by mapping integer severities to criticality labels. The methods are
 * independent and share only the separator constants and the severity map, and input without a
 * separator or an unmapped severity is logged and answered with a fallback value.
 */
package com.ibm.tivoli.agent.bmpa.xd.helpers;

import com.google.common.collect.ImmutableMap;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.IResourceEvent;

public class EventMetricHelper {
    
    public static final ImmutableMap<Integer, String> ENUM_SEVERITY_TO_CRITICALITY = new ImmutableMap.Builder<Integer,String>()
            .put( IResourceEvent.DEBUG, "Debug" )
            .put( IResourceEvent.INFO, "Info" )
            .put( IResourceEvent.WARNING, "Warning" )
            .put( IResourceEvent.SERIOUS, "Serious" )
            .put( IResourceEvent.CRITICAL, "Critical" )
            .put( IResourceEvent.FATAL, "Fatal" )
            .build();

    private static final String KEY_SEPARATOR = "|";
    /**
     * String.split takes a regex, where a bare pipe means alternation, so it is escaped to match
     * the literal character.
     */
    private static final String KEY_SPLITTER = "\\" + KEY_SEPARATOR;

    
    public static String getFailureCodeFromKey( String key ) {
        if( key.contains( KEY_SEPARATOR ) ) {
            // Returns the second segment, so "x|E42|timeout" yields "E42".
            return key.split( KEY_SPLITTER )[1];
        } else {
            ExUnoLogger.warn( "The key provided, <" + key + ">, does not contain the separator used by the" +
                " getKey() method, " + KEY_SEPARATOR + ">.  Please verify that the provided string was output from said method." );
            // Without a separator the whole key comes back unchanged.
            return key;
        }
    }

    public static String getFailureReasonFromKey( String key ) {
        if( key.contains( KEY_SEPARATOR ) ) {
            // Returns the third segment, so "x|E42|timeout" yields "timeout".
            return key.split( KEY_SPLITTER )[2];
        } else {
            ExUnoLogger.warn( "The key provided, <" + key + ">, does not contain the separator used by the" +
                " getKey() method, " + KEY_SEPARATOR + ">.  Please verify that the provided string was output from said method." );
            return key;
        }
    }

    public static String getSeverityCodeFromInt( int severity ) {
        // An unmapped severity gets null from the map, which leads to the fallback.
        String criticality = ENUM_SEVERITY_TO_CRITICALITY.get( severity );
        if( criticality != null ) {
            return criticality;
        } else {
            ExUnoLogger.warn( "The severity provided, <" + severity + ">, does not match the" +
                " expected values" );
            return "Unknown";
        }
    }
}
