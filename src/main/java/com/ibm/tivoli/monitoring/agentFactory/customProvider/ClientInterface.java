package com.ibm.tivoli.monitoring.agentFactory.customProvider;

import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.Level;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import org.xml.sax.InputSource;

/**
 * Client side of the socket protocol to the monitoring agent. The states run from
 * CLOSED_SOCKET_STATE through OPEN_SOCKET_STATE, where attribute groups are registered, to
 * REG_COMPLETE_STATE, where requests are received and data, events, tasks and configuration are
 * sent. Each public call checks the state it needs and throws IllegalStateException otherwise.
 * closeConnection returns to the closed state from any state.
 */
public class ClientInterface
{
    /** copyright */
    public static final String Copyright = "Licensed Materials - Property of Acme Systems.  "
                                           + "5724-C04 (C) Copyright Acme Systems 2006, 2009.  "
                                           + "All Rights Reserved.  US Government Users Restricted "
                                           + "Rights - Use, duplication or disclosure restricted "
                                           + "by GSA ADP Schedule Contract with Acme Systems.";

    /**
     * Sent as the ver attribute of the registration message.
     */
    private static final int CPCI_VERSION = 6;

    /**
     * Equal to 0x0FFFFFFF, or 2^28 - 1. The counter therefore fills only the low 28 bits of a
     * request ID, and the bits at and above bit 28 are left to clientIndex. A connection id of 2
     * gives clientIndex 0x20000000, and its request IDs then run from 0x20000000 to 0x2FFFFFFF.
     */
    private static final int MAX_REQUEST_ID = 268435455;

    private long time = 0;

    /**
     * initial size for outgoing message buffers
     */
    private static final int BUFFERSIZE = 96;

    /**
     * State after the socket has been opened, in which attribute groups may be
     * registered. Ends with the registrationComplete() call.
     */
    private static final int OPEN_SOCKET_STATE = 1;

    /**
     * State after registration is complete, in which requests are received
     * and data is sent to the agent.
     */
    private static final int REG_COMPLETE_STATE = 2;

    /**
     * State in which the client is not connected.
     */
    private static final int CLOSED_SOCKET_STATE = 3;

    /** error trace level */
    private static final int TRACE_ERROR = 1;

    /** Info trace level */
    private static final int TRACE_INFO = 2;

    /** Minimum trace level */
    private static final int TRACE_MIN = 3;

    /** Midrange trace level */
    private static final int TRACE_MID = 4;

    /** Max trace level */
    private static final int TRACE_MAX = 5;

    private static class SynchronizedCounter
    {
        private int nextValue = 0;
        private int maxValue;

        public SynchronizedCounter(int maxValue)
        {
            // Zero or a negative maximum is rejected, because the wrap test below would otherwise
            // reset the counter on every call.
            if (maxValue <= 0)
                throw new IllegalArgumentException("Maximum value "
                                                   + maxValue
                                                   + " is not positive.");
            this.maxValue = maxValue;
        }

        public synchronized int getNext()
        {
            // Hands out every value from 0 through maxValue inclusive, then starts over at 0. With
            // maxValue 3 the sequence is 0, 1, 2, 3, 0, 1. Access is synchronized, so concurrent
            // callers never receive the same value within one cycle.
            int thisValue = nextValue++;
            if (nextValue > maxValue)
            {
                nextValue = 0;
            }
            return thisValue;
        }
    }

    /**
     * The row sent for a null value array. It is only ever appended to other buffers and never
     * changed.
     */
    private static final StringBuffer EMPTY_ROW = new StringBuffer("<in><al>"
                                                                   + "</al></in>");

    private static class AttrGroup
    {
        private String name;
        private int version;
        private Object handle;
        /**
         * Each thread builds its own response for a group. The rows from setAttributeValues and
         * the final sendData for one request must therefore run on the same thread. On another
         * thread, sendData sees an empty buffer and sends a response with no rows. Two requests
         * for the same group that are filled in turn on one thread share one buffer.
         */
        private ThreadLocal outstandingData =
                new ThreadLocal();
    }

    /**
     * Keys are the request ids received from the agent. Values are the AttrGroup for data
     * requests, or null for task requests. An entry lives from waitForRequest until sendData,
     * sendError or sendTaskRC answers it, or until closeConnection.
     */
    private Map outstandingRequests =
            Collections.synchronizedMap(new HashMap());

    private HashMap agHash;
    private AttrGroup agGroup;

    private ClientSocket clientSocket = null;
    /**
     * Only openConnection moves the client out of this state, and only closeConnection returns it
     * here.
     */
    private int state = CLOSED_SOCKET_STATE;
    private int port = -1;
    /**
     * Sent with registration as threaded="1". Reset by every openConnection and closeConnection.
     */
    private boolean multiThreaded = false;

    /**
     * The high part of every request ID this client generates. The default 0x10000000 is the value
     * a connection id of 1 would give. A "connection" message from the agent replaces it.
     */
    private int clientIndex = 0x10000000;

    private SynchronizedCounter requestID =
            new SynchronizedCounter(MAX_REQUEST_ID);



    /**
     * Create an empty ClientInterface object.
     */
    public ClientInterface()
    {
        // check to see if we should display logging info
        if (System.getProperty("CPCI_DEBUG", "N").toUpperCase().equals("Y"))
        {
            // Set from the CPCI_DEBUG system property, compared without regard to case. With it
            // on, every trace call also goes to standard output.
            CPCI_DEBUG = true;
            logger = null;
        }

    }

    /*
     * Initializes the CPCI code for trace logging.
     *
     * @return CorporateLevelLogger
     */
    public CorporateLevelLogger initJlog()
    {
        // Creates a logger from the configuration data and derives traceLevel from its level.
        // Getting the configuration data builds configData on first use.
        String method = "initJlog";

            // create a CorporateLevelLogger
            logger = LogFactory.getTraceLogger(getConfigData());

            // initialize cpci log levels
            initializeCpciLogging();

            trace(TRACE_INFO, "initJlog", "CPCI created jlog logger");

        return logger;
    }

    /*
     * Initializes the CPCI code for trace logging using the specified
     * component.
     *
     @param component the specific component for which to report logging
     *
     * @return CorporateLevelLogger
     */
    public CorporateLevelLogger initJlog(String component)
    {
        String method = "initJlog";
        // create a CorporateLevelLogger for the specified component
        logger = LogFactory.getTraceLogger(component, getConfigData());

        // initialize cpci log levels
        initializeCpciLogging();

        trace(TRACE_INFO, "initJlog", "CPCI created jlog logger with component "
                                      + component);
        return logger;
    }

    /*
     * Initializes the CPCI code for trace logging with the specified
     * CorporateLevelLogger.
     *
     * @param logger The CorporateLevelLogger used to enable logging
     * @param useRASsettings A value of true indicates that RAS settings from the
     *    config data are used when enabling logging with the specified logger
     *    (Level or Handler settings might change) A value of false indicates that
     *    the current RAS settings are not applied to the specified logger.
     */
    public void initJlog(CorporateLevelLogger logger, boolean useRASsettings)
    {
        String method = "initJlog";

        // The caller's logger replaces any logger set earlier.
        this.logger = logger;

        // apply the RAS settings from the configuration data
        if (useRASsettings == true)
        {
            // Only with useRASsettings true are level and handler settings from the configuration
            // applied. Otherwise the logger is used as given.
            LogFactory.updateTraceParms(logger, getConfigData());
        }

        // initialize cpci log levels
        initializeCpciLogging();

        trace(TRACE_INFO, "initJlog", "CPCI initialized jlog.");
    }

    private void initializeCpciLogging()
    {
        Level level = logger.getLevel();

        // Maps logger levels onto the five trace levels. WARN shares TRACE_INFO and FATAL shares
        // TRACE_ERROR. A level not listed here keeps the previous traceLevel.
        if (level.equals(Level.ALL))
        {
            traceLevel = TRACE_MAX;
        }
        else if (level.equals(Level.DEBUG_MAX))
        {
            traceLevel = TRACE_MAX;
        }
        else if (level.equals(Level.DEBUG_MID))
        {
            traceLevel = TRACE_MID;
        }
        else if (level.equals(Level.DEBUG_MIN))
        {
            traceLevel = TRACE_MIN;
        }
        else if (level.equals(Level.INFO))
        {
            traceLevel = TRACE_INFO;
        }
        else if (level.equals(Level.WARN))
        {
            traceLevel = TRACE_INFO;
        }
        else if (level.equals(Level.ERROR))
        {
            traceLevel = TRACE_ERROR;
        }
        else if (level.equals(Level.FATAL))
        {
            traceLevel = TRACE_ERROR;
        }
        else if (level.equals(Level.OFF))
        {
            // Dropping the logger makes trace fall through to the java.util.logging Logger if one
            // is set.
            logger = null;
        }
    }

    public void initJlog(CorporateLevelLogger logger)
    {
        String method = "initJlog";

        this.logger = logger;

        // initialize cpci log levels
        initializeCpciLogging();

        trace(TRACE_INFO, "initJlog", "CPCI initialized jlog.");
    }

    /**
     * Initializes the trace level setting for the CPCI code
     */
    private void initializeJavaLogging()
    {
        java.util.logging.Level level = javaLogger.getLevel();

        if (level.equals(java.util.logging.Level.ALL))
        {
            traceLevel = TRACE_MAX;
        }
        else if (level.equals(java.util.logging.Level.FINEST))
        {
            traceLevel = TRACE_MAX;
        }
        else if (level.equals(java.util.logging.Level.FINER))
        {
            traceLevel = TRACE_MID;
        }
        else if (level.equals(java.util.logging.Level.FINE))
        {
            traceLevel = TRACE_MIN;
        }
        else if (level.equals(java.util.logging.Level.INFO))
        {
            traceLevel = TRACE_INFO;
        }
        else if (level.equals(java.util.logging.Level.WARNING))
        {
            traceLevel = TRACE_INFO;
        }
        else if (level.equals(java.util.logging.Level.SEVERE))
        {
            traceLevel = TRACE_ERROR;
        }
        else if (level.equals(java.util.logging.Level.OFF))
        {
            // With OFF, javaLogger is dropped, and only CPCI_DEBUG output remains.
            javaLogger = null;
        }
    }

    /*
     * Initializes the CPCI code for trace logging with the specified Logger.
     *
     * @param logger The Logger used to enable logging
     */
    public void initJavaLogging(Logger logger)
    {
        // A null Logger turns off java.util.logging output without changing traceLevel.
        javaLogger = logger;
        if (javaLogger != null)
        {
            initializeJavaLogging();
        }
    }

    /**
     * Initializes the CPCI code for trace logging.
     *
     * @return logger the Java Logger object created by the CPCI code
     */
    public Logger initJavaLogging()
    {
        // Logger.getLogger returns the same instance for this name throughout the JVM, so settings
        // applied here affect every user of that name.
        String name = "com.ibm.tivoli.monitoring.custom.logger";
        // Create a Logger for CPCI
        javaLogger = Logger.getLogger(name);
        // Configure the logger based off of CDP settings
        JavaLogFactory.updateJavaLogger(javaLogger, getConfigData());
        // initialize logging settings
        initializeJavaLogging();
        return(javaLogger);
    }

    /**
     * Used for trace statements
     *
     * @param level -
     *            the trace level
     * @param the
     *            method where the trace was called
     * @param msg -
     *            what to trace
     */
    private void trace(final int level,
                       final String method,
                       final String msg)
    {
        // The CorporateLevelLogger takes precedence. The java.util.logging Logger is used only
        // while logger is null, for example after its level turned out to be OFF.
        if (logger != null)
        {
            // Higher numbers are more detailed. A message is written only when its level is at or
            // below the configured traceLevel, so TRACE_ERROR messages pass at every setting.
            if (level <= traceLevel)
            {
                switch (level)
                {
                    case TRACE_ERROR:
                        logger.text(Level.ERROR,
                                    CLASS,
                                    method,
                                    msg);
                        break;


                    case TRACE_INFO:
                        logger.text(Level.INFO,
                                    CLASS,
                                    method,
                                    msg);
                        break;


                    case TRACE_MIN:
                        logger.text(Level.DEBUG_MIN,
                                    CLASS,
                                    method,
                                    msg);
                        break;


                    case TRACE_MID:
                        logger.text(Level.DEBUG_MID,
                                    CLASS,
                                    method,
                                    msg);
                        break;


                    case TRACE_MAX:
                        logger.text(Level.DEBUG_MAX,
                                    CLASS,
                                    method,
                                    msg);
                        break;

                    default:
                        break;
                }
            }
        }
        else if (javaLogger != null)
        {
            if (level <= traceLevel)
            {
                switch (level)
                {
                    case TRACE_ERROR:
                        javaLogger.logp(java.util.logging.Level.SEVERE,
                                        CLASS,
                                        method,
                                        msg);
                        break;


                    case TRACE_INFO:
                        javaLogger.logp(java.util.logging.Level.INFO,
                                        CLASS,
                                        method,
                                        msg);
                        break;


                    case TRACE_MIN:
                        javaLogger.logp(java.util.logging.Level.FINE,
                                        CLASS,
                                        method,
                                        msg);
                        break;


                    case TRACE_MID:
                        javaLogger.logp(java.util.logging.Level.FINER,
                                        CLASS,
                                        method,
                                        msg);
                        break;


                    case TRACE_MAX:
                        javaLogger.logp(java.util.logging.Level.FINEST,
                                        CLASS,
                                        method,
                                        msg);
                        break;

                    default:
                        break;
                }
            }
        }

        // The standard-output copy ignores traceLevel and is printed even when no logger is set.
        if (CPCI_DEBUG == true)
        {
            System.out.println(CLASS + "." + method + ": " + msg);
        }
    }

    /**
     * Used for trace statements
     *
     * @param level -
     *            the trace level
     * @param the
     *            method where the trace was called
     * @param e -
     *            the exception, uses getMessage() to trace
     */
    private void trace(int level,
                       String method,
                       Exception e)
    {
        trace(level,
              method,
              e.getMessage());
    }

    /**
     * traceLevel starts at TRACE_ERROR, so only error messages are written until one of the init
     * calls sets it from a logger level.
     */
    private String CLASS = "ClientInterface";
    private int traceLevel = TRACE_ERROR;

    /**
     * when true, trace messages are also printed to standard output
     */
    private boolean CPCI_DEBUG = false;
    private CorporateLevelLogger logger = null;
    private Logger javaLogger = null;

    /**
     * Special character entities array.
     */
    public static final char[] entities =
    {
        '&',
        0x27, //apostrophe
        0x22, //quote
        0x3C, //less than
        0x3E, //greater than
        0x0A, //newline
        0x0D, // carriage return
    };

    /**
     * Appends startBuf to buffer, replacing the XML special characters &, <,
     * >, " and ' as well as newline and carriage return with entity
     * references. Nothing is appended for a null or empty string.
     *
     * @param startBuf
     * @param buffer
     */
    private void substituteEntities(String startBuf,
                                    StringBuffer buffer)
    {
        String method = "substituteEntities";
        // Null and empty input append nothing, so a null attribute value is written as an empty
        // v="".
        if (startBuf == null || startBuf.length() == 0)
        {
            return;
        }

        //find the first occurence of one of the entities.
        int entIndex = strpbrk(startBuf.toCharArray(), entities);
        // Fast path: a string without special characters is appended as it is, with no
        // per-character work.
        if (entIndex == -1)
        {
            // no entities in the string, append it unchanged
            buffer.append(startBuf);
            return;
        }

        // The level test sits in front of the call so that the message string is built only when
        // TRACE_MAX output is actually enabled.
        if (TRACE_MAX <= traceLevel)
        {
            trace(TRACE_MAX,
                  "substituteEntities",
                  "substituting characters in a value");
        }

        int startIndex = 0;

        while (entIndex != -1)
        {
            if (TRACE_MAX <= traceLevel)
            {
                trace(TRACE_MAX,
                      "substituteEntities",
                      "strpbrk returned " + entIndex);
            }

            buffer.append(startBuf.substring(startIndex,
                                             entIndex));
            // The special character itself is skipped here and is written only through one of the
            // branches below. Any character added to the entities array needs a matching branch,
            // otherwise it disappears from the output.
            startIndex = entIndex + 1;

            if (startBuf.charAt(entIndex) == '&')
            {
                buffer.append("&amp;");
            }
            else if (startBuf.charAt(entIndex) == '<')
            {
                buffer.append("&lt;");
            }
            else if (startBuf.charAt(entIndex) == '>')
            {
                buffer.append("&gt;");
            }
            else if (startBuf.charAt(entIndex) == '"')
            {
                buffer.append("&quot;");
            }
            else if (startBuf.charAt(entIndex) == '\'')
            {
                buffer.append("&apos;");
            }
            else if (startBuf.charAt(entIndex) == '\n')
            {
                buffer.append("&#10;");
            }
            else if (startBuf.charAt(entIndex) == '\r')
            {
                buffer.append("&#13;");
            }

            int tempIndex = strpbrk(startBuf.substring(startIndex)
                                            .toCharArray(),
                                    entities);
            if (tempIndex != -1)
            {
                // tempIndex is relative to the substring that starts at startIndex, which is
                // entIndex + 1. Adding both converts it back to an index into startBuf. For
                // "a<b&c", the first hit is 1. The search then runs on "b&c" and finds '&' at 1,
                // so the next absolute index is 1 + 1 + 1 = 3.
                entIndex = entIndex + tempIndex + 1;
            }
            else
            {
                entIndex = tempIndex;
            }
        }

        // Appends the text after the last special character. When the string ends in a special
        // character this is an empty substring.
        buffer.append(startBuf.substring(startIndex));
    }

    /**
     * Returns value with its XML special characters replaced as by
     * substituteEntities, or an empty string for a null or empty value.
     *
     * @param value
     */
    private String escapeEntities(String value)
    {
        StringBuffer escaped = new StringBuffer();
        substituteEntities(value,
                           escaped);
        return escaped.toString();
    }

    /**
     * strpbrk
     *
     * @param char[]
     *            base - the base array to search
     * @param char[]
     *            search - an array of values to search for
     * @return int - the index of the first element found in base that is in
     *         search, or -1.
     */
    private static int strpbrk(char[] base,
                               char search[])
    {
        int index = -1;
        // Returns the index of the first character of base that appears anywhere in search. The
        // order of search does not matter. An empty base gives -1.
        for (int i = 0; i <= base.length - 1; i++)
        {
            for (int j = 0; j <= search.length - 1; j++)
            {
                if (base[i] == search[j])
                {
                    index = i;
                    return index;
                }
            }
        }

        return index;
    }

    /**
     * Sets the port that the CPCI will use when opening the client socket.
     *
     * @param port -
     *            the port number to connect to
     */
    public void setPort(int port)
    {
        String method = "setPort";
        this.port = port;
        trace(TRACE_INFO,
              "setPort",
              "port set to " + port);
    }

    private ConfigData configData;
    /**
     * Filled by the add and remove calls, and sent and emptied by updateConfig or cleared by
     * closeConnection.
     */
    private ArrayList configPropList =
            new ArrayList();
    private Properties configEnvVars = new Properties();

    private void createConfigData()
    {
        // Built once, when first needed, and reused after that, including across closeConnection.
        if (configData == null)
        {
            configData = new ConfigData(getEnvironment(),
                                        logger);
        }
    }

    /**
     * Returns the value of the passed configuration property name if it is set,
     * null if not set.
     *
     * @param propertyName
     * @return Returns the value of the passed configuration property name if it
     *         is set, null if not set.
     */
    public String getConfigurationProperty(String propertyName)
    {
        createConfigData();

        return configData.getConfigurationProperty(propertyName);
    }

    /**
     * Returns the subnode instance IDs configured for a specific subnode type.
     * See the ConfigData class for more information.
     *
     * @param String
     *            subnodeType the subnode type for which the instance ids should
     *            be retrieved.
     *
     * @return Returns an array of strings which contains the instance ids for
     *         a specific subnode type.
     */
    public String[] getConfiguredSubnodeInstanceIDs(String subnodeType)
    {
        createConfigData();

        // Get the list of subnode instance ids...
        List list = configData.getSubnodeInstanceIDs(subnodeType);

        // Change to an array of strings...
        String[] subnodes = new String[list.size()];
        // toArray fills and returns the sized array passed to it, so an empty list gives an empty
        // array.
        subnodes = (String[]) list.toArray(subnodes);

        // Return the results
        return(subnodes);
    }

    /**
     * Returns the value of the passed configuration property name if it is set,
     * null if not set. Will return only results for the specific subnode id and
     * subnode type passed in.
     *
     * @param String
     *            propertyName External name of the property
     * @param String
     *            subnodeType the type of subnode
     * @param String
     *            subnodeKey key to identify the specific subnode instance
     * @return Returns the value of the passed configuration property name if it
     *         is set, null if not set. Will return only results for the
     *         specific subnode id passed in.
     */
    public String getSubnodeConfigurationProperty(String propertyName,
                                                  String subnodeType,
                                                  String subnodeKey)
    {
        createConfigData();

        return configData.getSubnodeConfigurationProperty(propertyName,
                                                          subnodeType,
                                                          subnodeKey);
    }

    /**
     * Opens a socket connection to the CDP monitoring agent for a specific
     * index passed in through the environment or in certain connection
     * properties.
     *
     * @param connectionProperties
     *            with any string that contains at least a name of
     *            CP_MULTITHREADED will set the agent to be MultiThreaded.
     *
     * @throws CpciException
     */
    public void openConnection(Properties connectionProperties)
            throws CpciException
    {
        String method = "openConnection";
        // Reopening always closes first. closeConnection resets port to -1, so a port given
        // through setPort before reopening an already open connection is discarded, and the lookup
        // below runs again.
        if (state != CLOSED_SOCKET_STATE)
        {
            closeConnection();
        }

        // The port is only looked up if it has not been set yet.
        // closeConnection sets the port variable back to -1.
        if (port == -1)
        {
            // Lookup order: the CP_PORT system property, then CP_PORT in the process environment,
            // then CP_PORT in connectionProperties. The first one found wins.
            String p = System.getProperty("CP_PORT");
            if (p != null)
            {
                // A non-numeric CP_PORT value throws NumberFormatException from here, not
                // PortNotSetException.
                port = Integer.parseInt(p);
                trace(TRACE_INFO,
                      "openConnection",
                      "Using port " + port);
            }

            else
            {
                // Fall back to the process environment.
                Properties props = getEnvironment();
                // getEnvironment returns null when the environment cannot be read. In that case
                // the lookup moves on to the connection properties.
                p = (props == null) ? null : props.getProperty("CP_PORT");
                if (p != null)
                {
                    port = Integer.parseInt(p);
                    trace(TRACE_INFO,
                          "openConnection",
                          "Using port " + port);
                }

                else if (connectionProperties != null)
                {
                    // not found in the environment, look in the connection
                    // properties
                    p = connectionProperties.getProperty("CP_PORT");
                    // Throw exception!!!
                    if (p == null)
                    {
                        PortNotSetException e =
                                new PortNotSetException("PORT not found in the "
                                                        + "environment.");
                        trace(TRACE_ERROR,
                              "openConnection",
                              e);
                        throw e;
                    }
                    port = Integer.parseInt(p);
                    trace(TRACE_INFO,
                          "openConnection",
                          "Using port " + port);
                }

                // Check to see if the port was found.
                // If not, then exit.
                if (p == null)
                {
                    PortNotSetException e =
                            new PortNotSetException("PORT not found in the "
                                                    + "environment.");
                    trace(TRACE_ERROR,
                          "openConnection",
                          e);
                    throw e;
                }
            }
        } // if the port has not been set

        // Reject a negative port, e.g. one given through setPort.
        if (port < 0)
        {
            PortNotSetException e =
                    new PortNotSetException("PORT not found in the "
                                            + "environment.");
            trace(TRACE_ERROR,
                  "openConnection",
                  e);
            throw e;
        }

        // The presence of CP_MULTITHREADED alone enables it, whatever its value, so even "false"
        // turns it on.
        multiThreaded = false;
        if (connectionProperties != null)
        {
            String mt = connectionProperties.getProperty("CP_MULTITHREADED");
            if (mt != null)
            {
                multiThreaded = true;
            }
        }

        // Every connection starts with no registered groups.
        agHash = new HashMap();

        // By default the connection goes only to the loopback address. Other hosts are used only
        // when CDP_DP_ALLOW_REMOTE is YES, in any case.
        String hostname = "127.0.0.1";

        // The first configuration lookup builds configData, which reads the environment through a
        // shell command.
        boolean allowRemote =
                "YES".equalsIgnoreCase(getConfigurationProperty("CDP_DP_ALLOW_REMOTE"));

        // Make sure remote control of a data provider is desired.
        if (allowRemote == true)
        {
            // See if there is a CDP_DP_HOSTNAME. If there is then use it.
            // If not, then we'll try and get our local host name.
            String configuredHostname = getConfigurationProperty("CDP_DP_HOSTNAME");

            if (configuredHostname != null)
            {
                hostname = configuredHostname;
            }
            else
            {
                try
                {
                    // When the local host cannot be resolved, the loopback address set above is
                    // kept.
                    hostname =
                            InetAddress.getLocalHost()
                                       .getHostAddress();
                }
                catch (UnknownHostException e1)
                {
                    /* If it comes to this, then we'll go with the 127.0.0.1 */
                }
            }

        } // If allow remote control of a data provider.

        trace(TRACE_INFO,
              "openConnection",
              "Connection to agent on: " + hostname);

        clientSocket = new ClientSocket(port,
                                        hostname);

        try
        {
            clientSocket.open();
            // The state changes only after the socket is open. After a failure the client stays
            // closed and registration calls are rejected.
            state = OPEN_SOCKET_STATE;
        }
        catch (Exception e)
        {
            SocketOpenFailedException se =
                    new SocketOpenFailedException(e.getMessage());
            trace(TRACE_ERROR,
                  "openConnection",
                  se);
            throw se;
        }
    }

    /**
     * Opens a socket connection to the CDP monitoring agent for a specific
     * index passed in through the environment.
     *
     * @throws CpciException
     */
    public void openConnection()
            throws CpciException
    {
        openConnection(null);
    }

    /**
     * Close the socket connection.
     */
    public void closeConnection()
    {
        String method = "closeConnection";
        trace(TRACE_INFO,
              "closeConnection",
              "Closing connection");

        // Resets every per-connection value: state, port, registered groups, outstanding requests,
        // pending configuration updates and environment variables. The cached configData,
        // clientIndex and request counter are kept.
        state = CLOSED_SOCKET_STATE;
        port = -1;

        if (clientSocket != null)
        {
            try
            {
                clientSocket.close();
            }
            catch (IOException e)
            {
                trace(TRACE_ERROR,
                      "closeConnection",
                      e);
            }
            // A failed close is only traced, and the socket reference is dropped either way.
            clientSocket = null;
        }
        if (agHash != null)
            agHash.clear();
        agHash = null;
        outstandingRequests.clear();
        configPropList.clear();
        configEnvVars.clear();
        multiThreaded = false;
    }

    /**
     * Through this call, you register attribute groups to be monitored.
     *
     * @param attrGroup
     *            - The attribute group to register. This must be the external
     *            CDP name as declared in the MDL
     * @param version
     *            - The version of the attribute group
     * @param handle
     *            - A handle that you get when requests are received for this
     *            attribute group. Note: If you are posting more than one
     *            attribute group, they can be distinguished by the handle.
     * @throws CpciException
     */
    public void registerAttrGroup(String attrGroup,
                                  int version,
                                  Object handle)
            throws CpciException
    {
        String method = "registerAttrGroup";
        if (state != OPEN_SOCKET_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + OPEN_SOCKET_STATE
                                              + " (OPEN_SOCKET_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "registerAttrGroup",
                  e);
            throw e;
        }

        // Versions start at 1. A null name is rejected before anything is stored.
        if (version < 1 || attrGroup == null)
        {
            String msg = "Called with invalid argument: ";
            InvalidArgumentException e;
            if (version < 1)
                e =
                        new InvalidArgumentException(msg
                                                     + "Version is invalid: "
                                                     + version);
            else
                e =
                        new InvalidArgumentException(msg
                                                     + "Attribute group must "
                                                     + "not be null");
            trace(TRACE_ERROR,
                  "registerAttrGroup",
                  e);
            throw e;
        }

        // A null handle is traced and the group is not registered, so an agent request for it is
        // later answered with error 99. Because of this, every stored handle is non-null, which
        // getAttrGroup relies on.
        if (handle == null)
        {
            trace(TRACE_ERROR,
                  "registerAttrGroup",
                  "Called with null handle");
        }
        else
        {

            trace(TRACE_INFO,
                  "registerAttrGroup",
                  "Client registered attrGroup:<" + attrGroup
                                                  + "> with handle=<"
                                                  + handle
                                                  + ">");

            AttrGroup agGroup = new AttrGroup();
            agGroup.name = attrGroup;
            agGroup.version = version;
            agGroup.handle = handle;

            // Registering the same name again replaces the earlier version and handle.
            agHash.put(attrGroup,
                       agGroup);
        }
    }

    /**
     * Registration is considered complete once this call is made.
     *
     * @throws CpciException
     */
    public void registrationComplete()
            throws CpciException
    {

        String method = "registrationComplete";
        if (state != OPEN_SOCKET_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + OPEN_SOCKET_STATE
                                              + " (OPEN_SOCKET_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "registrationComplete",
                  e);
            throw e;
        }

        // massage the agHash into a String
        StringBuffer agReg = new StringBuffer(BUFFERSIZE);
        agReg.append("<cpciRegister ver=\"");
        agReg.append(CPCI_VERSION);
        agReg.append("\"");
        if (multiThreaded)
        {
            agReg.append(" threaded=\"1\"");
        }
        agReg.append("><attrGroupList>");

        // Groups are listed in HashMap iteration order, not in registration order.
        Iterator it = agHash.values().iterator();
        while (it.hasNext())
        {
            AttrGroup agGroup = (AttrGroup) it.next();
            agReg.append("<attrGroup name=\"");
            agReg.append(agGroup.name);
            agReg.append("\" ver=\"");
            agReg.append(agGroup.version);
            agReg.append("\"/>");
        }
        agReg.append("</attrGroupList></cpciRegister>\n");

        if (clientSocket.write(agReg) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "registrationComplete",
                  e);
            throw e;
        }

        // Reached only after a successful write. After a failure the state stays
        // OPEN_SOCKET_STATE, and registrationComplete can be called again.
        state = REG_COMPLETE_STATE;
        trace(TRACE_INFO,
              "registrationComplete",
              "Registering: "
              + agReg.toString());
    }

    /**
     * waits for a request by the provider. Used to get a request and determine
     * who it is for.
     *
     * @return Request the request Object, which has the data. Note: the data is
     *         not available until the sendData call is issued.
     * @throws CpciException
     */
    public Request waitForRequest()
            throws CpciException
    {
        String method = "waitForRequest";
        // One Request object collects fields across all passes of the loop. Values set while
        // handling a message that does not end the loop, such as id or subnode, remain on the
        // object returned for a later message unless that message overwrites them.
        Request req = new Request();
        boolean done = false;
        while (done == false)
        {
            // The state is checked again on every pass, so a closeConnection from another thread
            // ends the loop with IllegalStateException.
            if (state != REG_COMPLETE_STATE)
            {
                IllegalStateException e =
                        new IllegalStateException("Called with illegal state.  "
                                                  + "Expected "
                                                  + REG_COMPLETE_STATE
                                                  + " (REG_COMPLETE_STATE), "
                                                  + "got "
                                                  + state);
                trace(TRACE_ERROR,
                      "waitForRequest",
                      e);
                throw e;
            }

            StringBuffer socketData = clientSocket.receive();
            // A null receive is reported to the caller as a SHUTDOWN request with a null handle,
            // which ends the wait.
            if ((socketData == null) || (socketData.toString() == null))
            {
                // this should not happen, there should always be
                // an attribute group string
                // on a request and always data on a response
                req.handle = null;
                req.request = Request.SHUTDOWN;
                trace(TRACE_INFO,
                      "waitForRequest",
                      "Received null or empty request data.");
                done = true;
            }
            else
            {
                org.w3c.dom.Element root = null;
                try
                {
                    if (TRACE_INFO <= traceLevel)
                    {
                        trace(TRACE_INFO,
                              "waitForRequest",
                              "Received <-- " + socketData.toString());
                    }

                    javax.xml.parsers.DocumentBuilderFactory factory =
                            javax.xml.parsers.DocumentBuilderFactory.newInstance();
                    // External general and parameter entities, loading of external DTDs, XInclude
                    // and entity expansion are all switched off. Parsing the received text
                    // therefore never reads content outside the message itself.
                    setParserFeature(factory,
                                     "http://xml.org/sax/features/external-general-entities",
                                     false);
                    setParserFeature(factory,
                                     "http://xml.org/sax/features/external-parameter-entities",
                                     false);
                    setParserFeature(factory,
                                     "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                                     false);
                    factory.setXIncludeAware(false);
                    factory.setExpandEntityReferences(false);
                    javax.xml.parsers.DocumentBuilder builder =
                            factory.newDocumentBuilder();
                    org.w3c.dom.Document document =
                            builder.parse(new InputSource(new StringReader(socketData.toString())));
                    root = document.getDocumentElement();
                }
                catch (Exception ex)
                {

                    trace(TRACE_ERROR,
                          "waitForRequest",
                          ex.getMessage());

                    // A message that fails to parse is dropped, and the loop waits for the next
                    // one. Nothing is sent back to the agent for it.
                    continue;
                } // catch

                // Releases the received text once the DOM has been built.
                socketData = null;

                // DOM getAttribute returns an empty string for a missing attribute. Only non-empty
                // values are copied, so an absent subnode leaves the field as it was.
                String subnode = root.getAttribute("subnode");
                if (!"".equals(subnode))
                    req.subnode = subnode;

                subnode = root.getAttribute("subnodeType");
                if (!"".equals(subnode))
                    req.subnodeType = subnode;

                // Only a data request for a registered group ends the loop. The request id is then
                // kept in outstandingRequests mapped to its group, so that setAttributeValues,
                // sendData and sendError can find it later.
                if (root.getTagName().equals("dataRequest"))
                {
                    req.id = root.getAttribute("id");
                    req.requestStartedID = root.getAttribute("requestStartedID");
                    req.request = Request.COLLECTDATA;

                    // handle data request
                    org.w3c.dom.NodeList nl =
                            root.getElementsByTagName("attrGroup");
                    org.w3c.dom.Element agel =
                            (org.w3c.dom.Element) nl.item(0);

                    String attrGroupName = agel.getAttribute("name");
                    if (attrGroupName != null)
                    {
                        trace(TRACE_INFO,
                              "waitForRequest",
                              "requested attrGroup:"
                              + attrGroupName);

                        agGroup = (AttrGroup) agHash.get(attrGroupName);
                        if (agGroup == null)
                        {
                            trace(TRACE_ERROR,
                                  "waitForRequest",
                                  "Requested attribute group, "
                                  + attrGroupName
                                  + ", was not registered for.");
                            // track the id so that sendError can answer it
                            AttrGroup unregistered = new AttrGroup();
                            unregistered.name = attrGroupName;
                            outstandingRequests.put(req.id,
                                                    unregistered);
                            // sendError answers the agent and removes the entry again. The loop
                            // then goes on waiting, so the caller never sees a request for a group
                            // it did not register.
                            sendError(99,
                                      req.id);
                            // continue loop
                        }
                        else
                        {
                            // The caller distinguishes attribute groups by the handle given at
                            // registration.
                            req.handle = agGroup.handle;
                            done = true;
                            outstandingRequests.put(req.id,
                                                    agGroup);
                        }
                    }
                    else
                    {
                        trace(TRACE_ERROR,
                              "waitForRequest",
                              "Didn't receive attribute group name.");
                        sendError(99,
                                  req.id);
                    }
                }
                else if (root.getTagName().equals("taskRequest"))
                {
                    // Task requests are kept in outstandingRequests with a null group. Only
                    // sendTaskRC is meant to answer them.
                    req.id = root.getAttribute("id");
                    org.w3c.dom.NodeList nl =
                            root.getElementsByTagName("task");
                    org.w3c.dom.Element taskElem =
                            (org.w3c.dom.Element) nl.item(0);

                    // Command and user are taken from the first task element only.
                    req.action = taskElem.getAttribute("command");
                    req.user = taskElem.getAttribute("user");

                    // return task request
                    req.request = Request.TASKREQUEST;
                    // track the id so that sendTaskRC can answer it
                    outstandingRequests.put(req.id,
                                            null);
                    done = true;
                }
                // information about a started request
                else if (root.getTagName().equals("startRequestInfo"))
                {
                    String ag = root.getAttribute("ag");
                    // A start or stop notice for an unregistered group is logged and skipped, and
                    // the loop continues.
                    agGroup = (AttrGroup) agHash.get(ag);
                    if (agGroup == null)
                    {
                        trace(TRACE_ERROR,
                              "waitForRequest",
                              "Requested attribute group, "
                              + ag
                              + ", was not registered for.");
                    }
                    else
                    {
                        req.handle = agGroup.handle;

                        // return requestStartedID request
                        req.request = Request.REQUESTSTARTED;

                        req.requestStartedID = root.getAttribute("requestStartedID");

                        trace(TRACE_INFO,
                              "waitForRequest",
                              "Received start request information for"
                              + " attribute group "
                              + ag
                              + " with id "
                              + req.requestStartedID);

                        done = true;
                    }
                }
                else if (root.getTagName().equals("stopRequestInfo"))
                {
                    String ag = root.getAttribute("ag");
                    agGroup = (AttrGroup) agHash.get(ag);
                    if (agGroup == null)
                    {
                        trace(TRACE_ERROR,
                              "waitForRequest",
                              "Requested attribute group, "
                              + ag
                              + ", was not registered for.");
                    }
                    else
                    {
                        req.handle = agGroup.handle;

                        // return request finished request
                        req.request = Request.REQUESTSTOPPED;

                        req.requestStartedID = root.getAttribute("requestStartedID");
                        // The comparison ignores case. A missing shuttingDown attribute reads as
                        // "" and gives false.
                        if (root.getAttribute("shuttingDown").equalsIgnoreCase("true"))
                        {
                            req.shutdownInProgress = true;
                        }
                        else
                        {
                            req.shutdownInProgress = false;
                        }

                        trace(TRACE_INFO,
                              "waitForRequest",
                              "Received stop request information for"
                              + " attribute group "
                              + ag
                              + " with id "
                              + req.requestStartedID
                              + ". Agent shutdown is "
                              + Boolean.toString(req.shutdownInProgress));
                        done = true;
                    }
                }
                else if (root.getTagName().equals("shutdown"))
                {
                    req.handle = null;
                    req.request = Request.SHUTDOWN;
                    trace(TRACE_INFO,
                          "waitForRequest",
                          "Received null or empty request data.");
                    done = true;
                }
                else if (root.getTagName().equals("dataResponse"))
                {
                    // Responses to requests sent through sendRequest. The id is returned as text,
                    // as the agent sent it.
                    req.request = Request.RESPONSEDATA;

                    String requestID = root.getAttribute("id");
                    req.id = requestID;

                    org.w3c.dom.NodeList nl =
                            root.getElementsByTagName("attrGroup");
                    org.w3c.dom.Element agel =
                            (org.w3c.dom.Element) nl.item(0);
                    String attrGroupName = agel.getAttribute("name");

                    req.attributeGroup = attrGroupName;

                    org.w3c.dom.NodeList inNodes =
                            root.getElementsByTagName("in");

                    // responseData stays null when the response carries no instances. Otherwise it
                    // holds one row per <in> element.
                    if (inNodes.getLength() > 0)
                    {
                        String data[][] = new String[inNodes.getLength()][];
                        for (int i = 0; i < inNodes.getLength(); i++)
                        {
                            org.w3c.dom.Element instance =
                                    (org.w3c.dom.Element) inNodes.item(i);
                            org.w3c.dom.NodeList attrs =
                                    instance.getElementsByTagName("a");

                            String attrList[] = new String[attrs.getLength()];
                            for (int j = 0; j < attrs.getLength(); j++)
                            {
                                org.w3c.dom.Element attr =
                                        (org.w3c.dom.Element) attrs.item(j);
                                // Values are collected from the <a> elements below each instance
                                // in document order. A missing v attribute yields "".
                                attrList[j] = attr.getAttribute("v");
                            }

                            data[i] = attrList;
                        }
                        req.responseData = data;
                    }

                    // Check for errors...
                    nl = root.getElementsByTagName("error");
                    if (nl.getLength() > 0)
                    {
                        agel =
                                (org.w3c.dom.Element) nl.item(0);

                        // Parse and get the error code
                        try
                        {
                            // A non-numeric rc is reported as 1, so that a malformed error still
                            // reads as an error rather than as 0.
                            req.errorCode =
                                    Integer.parseInt(agel.getAttribute("rc"));
                        }
                        catch (NumberFormatException e)
                        {
                            trace(TRACE_ERROR,
                                  "waitForRequest",
                                  "Invalid error code received: "
                                  + agel.getAttribute("rc")
                                  + ", setting the error code to 1");
                            req.errorCode = 1;
                        }

                    }

                    trace(TRACE_INFO,
                          "waitForRequest",
                          "Received response data for request "
                          + attrGroupName
                          + " instances "
                          + inNodes.getLength()
                          + " error "
                          + req.errorCode);
                    done = true;

                }
                else if (root.getTagName().equals("connection"))
                {
                    // Not returned to the caller. It only sets the high bits of future request
                    // IDs, after which the loop keeps waiting.
                    String connectionID = root.getAttribute("id");

                    try
                    {
                        // Moves the agent's connection id above the 28 counter bits. For example
                        // "3" gives 3 << 28 = 0x30000000 = 805306368. A non-numeric id leaves the
                        // previous clientIndex in place.
                        clientIndex = Integer.parseInt(connectionID) << 28;
                    }
                    catch (NumberFormatException e)
                    {
                        /*
                         * upon an error, the previous clientIndex is kept
                         */
                        trace(TRACE_ERROR,
                              "waitForRequest",
                              "Invalid connection id received, "
                              + "setting the requestID bitmask to 1");
                    }

                    trace(TRACE_INFO,
                          "waitForRequest",
                          "Received connection id " + connectionID);
                }
                else
                {
                    // An unknown root is logged and skipped without ending the loop.
                    trace(TRACE_ERROR,
                          "waitForRequest",
                          "Unknown document root: <" + root.getTagName() + ">");
                }

                // Check for request information (i.e. filters)
                org.w3c.dom.NodeList nl =
                        root.getElementsByTagName("requestInfo");
                // Checked for every root element that reached this point, not only data requests.
                // Each row holds name, value, op and logOp, in that order.
                if ((nl != null) && (nl.getLength() > 0))
                {
                    req.requestInformation =
                            new String[nl.getLength()][4];

                    for (int i = 0; i < nl.getLength(); i++)
                    {
                        org.w3c.dom.Element reqElem =
                                (org.w3c.dom.Element) nl.item(i);

                        req.requestInformation[i][0] =
                                reqElem.getAttribute("name");
                        req.requestInformation[i][1] =
                                reqElem.getAttribute("value");
                        req.requestInformation[i][2] =
                                reqElem.getAttribute("op");
                        req.requestInformation[i][3] =
                                reqElem.getAttribute("logOp");

                    }

                    trace(TRACE_INFO,
                          "waitForRequest",
                          "Received filter information with id "
                          + req.requestStartedID
                          + " containing "
                          + nl.getLength()
                          + " piece(s) of request information");
                } // If we got information for requests!
            } // if the socket data is not NULL
        } // while not done

        // Reached only after one of the branches above has set done to true.
        if (TRACE_INFO <= traceLevel)
        {
            trace(TRACE_INFO,
                  "waitForRequest",
                  "returning request=<" + req.request
                                        + ">, handle=<"
                                        + req.handle
                                        + ">, id=<"
                                        + req.id
                                        + ">");
        } // if we can trace info

        return req;
    }

    /**
     * Sets a feature on the parser factory, ignoring features that the
     * parser implementation does not support.
     */
    private void setParserFeature(javax.xml.parsers.DocumentBuilderFactory factory,
                                  String feature,
                                  boolean value)
    {
        try
        {
            // DocumentBuilderFactory signals an unsupported feature with
            // ParserConfigurationException. That case is traced at the lowest priority, and
            // parsing goes ahead with the feature unchanged.
            factory.setFeature(feature,
                               value);
        }
        catch (javax.xml.parsers.ParserConfigurationException e)
        {
            trace(TRACE_MAX,
                  "setParserFeature",
                  "Parser feature not supported: " + feature);
        }
    }

    /**
     * Sets the attribute values for a once construct. The construct is used for
     * data synchronization and it helps to optimize the possibly many number
     * (say a few thousands) of requests for different instances to their actual
     * values. The rows are collected in one string, which is sent to the CDP
     * Agent by sendData. The InstanceXMLSegment looks like:
     * <in><al><a v=''/><a v=''/><a v=''/><a v=''/></al></in>
     *
     * @param attrValue
     *            these are the actual values for a specific attribute in the
     *            group. They need to be set in the correct order as defined by
     *            the MDL.
     * @param arrayLen
     *            the length of the associated arrays
     * @param id
     *            the request id of the request that is being replied to. Note:
     *            If you are sending back more than one attribute group (and in
     *            turn regs), they can be distinguished by the id, since the id
     *            is uniquely used to index into the outstanding requests.
     * @throws CpciException
     */
    public void setAttributeValues(String attrValue[],
                                   int arrayLen,
                                   String id)
            throws CpciException
    {
        String method = "setAttributeValues";
        boolean firstrow = false;
        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "setAttributeValues",
                  e);
            throw e;
        }

        if (outstandingRequests.containsKey(id) == false)
        {
            IdNotFoundException e =
                    new IdNotFoundException("Do not have an"
                                            + " outstanding request id of |"
                                            + id
                                            + "|");
            trace(TRACE_ERROR,
                  "setAttributeValues",
                  e);
            throw e;
        }

        AttrGroup attrGroup =
                (AttrGroup) outstandingRequests.get(id);
        int rowStart = 0;
        // The buffer belongs to the current thread. It is empty between requests because sendData
        // and sendError reset it.
        StringBuffer buffer = getStringBuffer(attrGroup);

        // An empty buffer means this is the first row of the request, so the dataResponse and
        // attrGroup header is written first.
        if (buffer.length() == 0)
        {
            // start a new buffer
            buffer.append("<dataResponse id=\"" + id
                          + "\"><attrGroup name=\"");
            buffer.append(attrGroup.name + "\">");
            // indicates that this is the first time to add a row to the buffer
            firstrow = true;
            rowStart = buffer.length();
            // Start time for the processing-time trace in sendData. It is one field for the whole
            // instance, shared by all threads and requests.
            time = System.currentTimeMillis();
        }
        // add a row to the existing buffer
        buildInstanceXMLSegment(attrValue,
                                arrayLen,
                                buffer);
        // rowStart is still 0 for later rows, so the row length is reported only for the first
        // row, measured after the header.
        if ((firstrow) && (TRACE_MIN <= traceLevel))
        {
            trace(TRACE_MIN,
                  "setAttributeValues",
                  "Row length = "
                  + (buffer.length() - rowStart));
        }
        if (TRACE_MAX <= traceLevel)
        {
            trace(TRACE_MAX,
                  "setAttributeValues",
                  "Values--> "
                  + attrGroup.outstandingData.get().toString());
        }

    }

    /**
     * Returns the StringBuffer of the current thread for the attribute group.
     * If there is none yet, a new StringBuffer is created and stored for this
     * thread.
     *
     * @param group
     *            - The attribute group
     * @return the StringBuffer
     */
    private StringBuffer getStringBuffer(AttrGroup group)
    {
        StringBuffer buffer =
                (StringBuffer) group.outstandingData.get();
        if (buffer == null)
        {
            // allocate 4k for the buffer
            buffer = new StringBuffer(4096);
            // remember the buffer for this thread
            group.outstandingData.set(buffer);
        }
        return buffer;
    }

    /**
     * Sends data to the CDP agent for the specified ID with no error detected.
     *
     * @param id
     *            - The ID of the outstanding data request to send the data for.
     * @throws CpciException
     */
    public void sendData(String id)
            throws CpciException
    {
        sendData(id,
                 0);
    }

    /**
     * Sends error code and data to the CDP agent for the specified ID.
     *
     * @param id
     *            - The ID of the outstanding data request to send the data for.
     * @param errorCode
     *            - The error code to send with the data
     * @throws CpciException
     */
    public void sendData(String id,
                         int errorCode)
            throws CpciException
    {
        String method = "sendData";
        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "sendData",
                  e);
            throw e;
        }

        if (outstandingRequests.containsKey(id) == false)
        {
            IdNotFoundException e =
                    new IdNotFoundException("Do not have an"
                                            + " outstanding request id of |"
                                            + id
                                            + "|");
            trace(TRACE_ERROR,
                  "sendData",
                  e);
            throw e;
        }

        AttrGroup attrGroup =
                (AttrGroup) outstandingRequests.get(id);
        StringBuffer buffer = getStringBuffer(attrGroup);
        // With no rows set on this thread, only the header and closing tags are sent, which is an
        // empty response.
        if (buffer.length() == 0)
        {
            buffer.append("<dataResponse id=\"" + id
                          + "\"><attrGroup name=\"");
            buffer.append(attrGroup.name);
            buffer.append("\">");
        }

        // check to see if an error has occurred while getting rows.
        if (errorCode > 0)
        {
            // Only positive codes add an error element. Zero and negative codes send the rows
            // without one.
            buffer.append("<error rc=\"" + errorCode + "\"/>");
        }

        buffer.append("</attrGroup></dataResponse>\n");

        if (TRACE_INFO <= traceLevel)
        {
            trace(TRACE_INFO,
                  "sendData",
                  "sending--> "
                  + buffer.toString());
        }

        if (clientSocket.write(buffer) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "sendData",
                  e);
            // After a failed write the rows are discarded, but the id stays outstanding. sendError
            // or sendData can still be called for it.
            buffer.setLength(0);
            throw e;
        }

        if (TRACE_MIN <= traceLevel)
        {
            trace(TRACE_MIN,
                  "sendData",
                  "client processing time of custom data = "
                  + (System.currentTimeMillis() - time));
            trace(TRACE_MIN,
                  "sendData",
                  "buffer length = "
                  + buffer.length());
        }
        // Clearing the buffer lets the next request on this thread start with a new header. The id
        // can no longer be used after this point.
        buffer.setLength(0);
        outstandingRequests.remove(id);

    }

    /**
     * Returns the unique request ID for a data request.
     *
     * @return Returns the unique request ID for a data request.
     */
    private int getRequestID()
    {
        // The sum works as a bitwise OR because the counter never exceeds MAX_REQUEST_ID and so
        // never carries into the clientIndex bits.
        return clientIndex + requestID.getNext();
    }

    /**
     * Sends a data request for the specified attribute group to the registered
     * data provider.
     *
     * @param String
     *            attributeGroup the attribute group for which the data request
     *            should be made.
     * @return The id of the request as an int
     * @throws CpciException
     *             if an unexpected error occurs
     */
    public int sendRequest(String attributeGroup)
            throws CpciException
    {

        return sendRequest(attributeGroup,
                           null);
    }

    /**
     * Sends a data request for the specified attribute group to the registered
     * data provider. The request is sent to the specified subnode instance.
     *
     * @param String
     *            attributeGroup the attribute group for which the data request
     *            should be made.
     * @param String
     *            subnode the unique instance name for the specific subnode
     *            instance, use null for PC data requests.
     * @return The id of the request as an int
     * @throws CpciException
     *             if an unexpected error occurs
     */
    public int sendRequest(String attributeGroup,
                           String subnode)
            throws CpciException
    {

        return sendRequest(attributeGroup,
                           subnode,
                           null,
                           false);

    }

    /**
     * Sends a data request for the specified attribute group with that contains
     * the specified filter conditions. The filter information is sent to the
     * specified subnode instance.
     *
     * @param attributeGroup
     *            the attribute group for which the data request should be made.
     * @param subnode
     *            the unique instance name for the specific subnode instance,
     *            use null for PC data requests.
     * @param filterData
     *            a two dimensional array of strings containing information
     *            about the requested filters for the specific attribute group.
     *            Each row contains information for one filter.
     *            <p>
     *            For example:
     *            <ul>
     *            <li>filterData[0][0] = name of the first filter (mandatory)
     *            <li>filterData[0][1] = filter value (mandatory)
     *            <li>filterData[0][2] = relational operator (mandatory)
     *            <li>filterData[0][3] = logical operator (optional)
     *            </ul>
     * @return The id of the request as an int
     * @throws CpciException
     *             if an unexpected error occurs
     */
    public int sendRequest(String attributeGroup,
                           String subnode,
                           String[][] filterData)
            throws CpciException
    {
        return sendRequest(attributeGroup,
                           subnode,
                           filterData,
                           false);
    }

    /**
     * Sends a data request for the specified attribute group with that contains
     * the specified filter conditions. The filter information is sent to the
     * specified subnode instance.
     *
     * @param attributeGroup
     *            the attribute group for which the data request should be made.
     * @param subnode
     *            the unique instance name for the specific subnode instance,
     *            use null for PC data requests.
     * @param filterData
     *            a two dimensional array of strings containing information
     *            about the requested filters for the specific attribute group.
     *            Each row contains information for one filter.
     *            <p>
     *            For example:
     *            <ul>
     *            <li>filterData[0][0] = name of the first filter (mandatory)
     *            <li>filterData[0][1] = filter value (mandatory)
     *            <li>filterData[0][2] = relational operator (mandatory)
     *            <li>filterData[0][3] = logical operator (optional)
     *            </ul>
     * @param forceCollection
     *            if true, a command is sent to the agent to force the
     *            collection of data
     * @return The id of the request as an int
     * @throws CpciException
     *             if an unexpected error occurs
     */
    public int sendRequest(String attributeGroup,
                           String subnode,
                           String filterData[][],
                           boolean forceCollection)
            throws CpciException
    {
        String method = "sendRequest";
        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "sendRequest",
                  e);
            throw e;
        }

        // The id is created before the write, so it is used up even if the write fails.
        int id = getRequestID();
        StringBuffer sendString = new StringBuffer();

        sendString.append("<dataRequest id=\"" + id + "\"");

        // The subnode and filter values are escaped.
        if (subnode != null)
        {
            sendString.append(" subnode=\""
                              + escapeEntities(subnode)
                              + "\"");
        }

        if (forceCollection == true)
        {
            // This request is for forcing the collection
            sendString.append(" forceCollection=\"true\"");
        }

        sendString.append("><attrGroup name=\"");
        sendString.append(attributeGroup);

        if (filterData != null)
        {
            for (int i = 0; i < filterData.length; i++)
            {
                for (int j = 0; j < filterData[i].length; j++)
                {
                    if (j == 0 && filterData[i][j] != null)
                    {
                        // Column 0 first closes the open attribute and element, which is attrGroup
                        // for the first row and the previous requestInfo for later rows. It then
                        // opens a new requestInfo. A group "G" with the row {"n","v","EQ"} gives
                        // <attrGroup name="G"/><requestInfo name="n" value="v" op="EQ"/>. Each row
                        // therefore needs a non-null name for its other columns to land on their
                        // own element, and columns past index 3 are ignored.
                        sendString.append("\"/><requestInfo name=\""
                                          + escapeEntities(filterData[i][j]));
                    }
                    else if (j == 1 && filterData[i][j] != null)
                    {
                        sendString.append("\" value=\""
                                          + escapeEntities(filterData[i][j]));
                    }
                    else if (j == 2 && filterData[i][j] != null)
                    {
                        sendString.append("\" op=\""
                                          + escapeEntities(filterData[i][j]));
                    }
                    else if (j == 3 && filterData[i][j] != null)
                    {
                        sendString.append("\" logicalOp=\""
                                          + escapeEntities(filterData[i][j]));
                    }
                }
            }
        }

        // Closes whichever element is still open, either the attrGroup or the last requestInfo.
        sendString.append("\"/></dataRequest>\n");

        if (TRACE_INFO <= traceLevel)
        {
            trace(TRACE_INFO,
                  "sendRequest",
                  "Sending--> "
                  + sendString.toString());
        }

        if (clientSocket.write(sendString) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "sendRequest",
                  e);
            throw e;
        }

        // The agent's dataResponse carries this id as its id attribute, which waitForRequest
        // returns as text.
        return id;
    }

    /**
     * Used to indicate to the agent that the request could not be fulfilled.
     *
     * @param rc
     *            - The return code that explains the error
     * @param id
     *            - The ID of the outstanding data request to send the data for.
     * @throws CpciException
     */
    public void sendError(int rc,
                          String id)
            throws CpciException
    {
        String method = "sendError";
        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "sendError",
                  e);
            throw e;
        }

        if (outstandingRequests.containsKey(id) == false)
        {
            IdNotFoundException e =
                    new IdNotFoundException("Do not have an"
                                            + " outstanding request id of |"
                                            + id
                                            + "|");
            trace(TRACE_ERROR,
                  "sendError",
                  e);
            throw e;
        }

        AttrGroup attrGroup =
                (AttrGroup) outstandingRequests.get(id);
        // null when no rows were ever added on this thread. Rows added on other threads are left
        // in their own buffers.
        StringBuffer buffer =
                (StringBuffer) attrGroup.outstandingData.get();

        if (buffer != null)
        {
            buffer.setLength(0);
        }

        // The id is removed before the write. If the write then fails, the id cannot be answered
        // again.
        outstandingRequests.remove(id);

        StringBuffer errString = new StringBuffer();
        errString.append("<dataResponse id=\"" + id
                         + "\"><attrGroup name=\"");
        errString.append(attrGroup.name);
        errString.append("\"><error rc=\"");
        errString.append(Integer.toString(rc));
        errString.append("\"/></attrGroup></dataResponse>\n");

        if (TRACE_INFO <= traceLevel)
        {
            trace(TRACE_INFO,
                  "sendError",
                  "Sending--> "
                  + errString.toString());
        }

        if (clientSocket.write(errString) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "sendError",
                  e);
            throw e;
        }
    }

    /**
     * Used for sending event data requested from the agent.
     *
     * @param attrValue
     *            Event data array
     * @param arrayLen
     *            Length of the array.
     * @param handle
     *            Object used to identify the attribute group for which the
     *            event data is for
     * @throws CpciException
     */
    public void sendEventData(String attrValue[],
                              int arrayLen,
                              Object handle)
            throws CpciException
    {

        // Send the data to the agent
        sendSubnodeEventData(attrValue,
                             arrayLen,
                             handle,
                             null);
    }

    /**
     * Used for sending event data for subnodes requested from the agent.
     *
     * @param attrValue
     *            Event data array
     * @param arrayLen
     *            Length of the array.
     * @param handle
     *            Object used to identify the attribute group for which the
     *            event data is for
     * @param subnode
     *            The name of the subnode instance that the event occurred on
     * @throws CpciException
     */
    public void sendSubnodeEventData(String attrValue[],
                                     int arrayLen,
                                     Object handle,
                                     String subnode)
            throws CpciException
    {
        String method = "sendEventData";

        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), "
                                              + "got "
                                              + state);
            trace(TRACE_ERROR,
                  "sendEventData",
                  e);
            throw e;
        }

        if (attrValue == null)
        {
            InvalidArgumentException e =
                    new InvalidArgumentException("Called with null attribute"
                                                 + " data.");
            trace(TRACE_ERROR,
                  "sendEventData",
                  e);
            throw e;
        }

        // Checked separately from the lookup so that a null handle gets its own message. In
        // sendSubnodeEventError a null handle simply finds no group.
        if (handle == null)
        {
            HandleNotFoundException e =
                    new HandleNotFoundException("The attribute group handle is"
                                                + " null");
            trace(TRACE_ERROR,
                  "sendEventData",
                  e);
            throw e;
        }

        String ag = getAttrGroup(handle);

        if (ag == null)
        {
            HandleNotFoundException e =
                    new HandleNotFoundException("Unknown attribute group"
                                                + " handle "
                                                + handle.toString());
            trace(TRACE_ERROR,
                  "sendEventData",
                  e);
            throw e;
        }

        // Events are sent straight away and never go through outstandingRequests or the per-thread
        // buffers, so they can be sent between requests.
        StringBuffer buffer = new StringBuffer(BUFFERSIZE);
        buffer.append("<pureEvent");
        if (subnode != null)
        {
            buffer.append("" + " subnode=\"" + escapeEntities(subnode) + "\"");
        }
        buffer.append("><attrGroup name=\"" + ag + "\">");
        buildInstanceXMLSegment(attrValue,
                                arrayLen,
                                buffer);

        buffer.append("</attrGroup></pureEvent>\n");

        if (TRACE_INFO <= traceLevel)
        {
            trace(TRACE_INFO,
                  "sendEventData",
                  "sendEventData: sending --> "
                  + buffer.toString());
        }

        if (clientSocket.write(buffer) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "sendEventData",
                  e);
            throw e;
        }
    }

    /**
     * Used for sending event data error information requested from the agent.
     *
     * @param rc
     *            Return code
     * @param handle
     *            Object used to identify the attribute group for which the
     *            event data is for
     * @throws CpciException
     */
    public void sendEventError(int rc,
                               Object handle)
            throws CpciException
    {

        // Send the data to the agent
        sendSubnodeEventError(rc,
                              handle,
                              null);
    }

    /**
     * Used for sending event data error information for subnode instances
     * requested from the agent.
     *
     * @param rc
     *            Return code
     * @param handle
     *            Object used to identify the attribute group for which the
     *            event data is for
     * @param subnode
     *            The name of the subnode instance that the event occurred on
     * @throws CpciException
     */
    public void sendSubnodeEventError(int rc,
                                      Object handle,
                                      String subnode)
            throws CpciException
    {
        String method = "sendEventError";

        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), "
                                              + "got "
                                              + state);
            trace(TRACE_ERROR,
                  "sendEventError",
                  e);
            throw e;
        }

        // A null handle reaches here as well and ends in the unknown handle exception below.
        String ag = getAttrGroup(handle);

        if (ag == null)
        {
            HandleNotFoundException e =
                    new HandleNotFoundException("Unknown attribute group"
                                                + " handle");
            trace(TRACE_ERROR,
                  "sendEventError",
                  e);
            throw e;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("<pureEvent");
        if (subnode != null)
        {
            buffer.append("" + " subnode=\"" + escapeEntities(subnode) + "\"");
        }
        buffer.append("><attrGroup name=\"");
        buffer.append(ag);
        buffer.append("\"><error rc=\"");
        buffer.append(Integer.toString(rc));
        buffer.append("\"/></attrGroup></pureEvent>\n");

        if (TRACE_INFO <= traceLevel)
        {
            trace(TRACE_INFO,
                  "sendEventError",
                  "Sending--> "
                  + buffer.toString());
        }

        if (clientSocket.write(buffer) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "sendEventError",
                  e);
            throw e;
        }
    }

    /**
     * Used to get the attribute group name associated with a particular handle.
     *
     * @param handle
     *            the attribute group handle.
     *
     * @return String the attribute group name (and external CDP name). null if
     *         the attribute group is not found.
     */
    private synchronized String getAttrGroup(Object handle)
    {
        Iterator it = agHash.values().iterator();
        while (it.hasNext())
        {
            AttrGroup agGroup = (AttrGroup) it.next();
            // A linear search that uses equals on the handle. If two groups share an equal handle,
            // the first one in HashMap iteration order is returned. A null handle never matches,
            // because no stored handle is null.
            if (agGroup.handle.equals(handle))
            {
                return agGroup.name;
            }
        }
        return null;
    }

    /**
     * Builds the String used to the send rows to the CDP agent. Can be used
     * when sending attribute data to the agent requested through waitForRequest
     * or when sending event data.
     *
     * @param attrValue
     *            the row of Strings to send to the CDP agent
     * @param arrayLen
     *            the attribute group length
     * @param buffer
     *            the built string buffer
     *
     */
    private void buildInstanceXMLSegment(String attrValue[],
                                         int arrayLen,
                                         StringBuffer buffer)
    {
        // A null array always produces one empty instance, whatever arrayLen is. append copies the
        // characters of the shared EMPTY_ROW, which itself stays unchanged.
        if (attrValue == null)
        {
            // empty row
            buffer.append(EMPTY_ROW);

        }
        else
        {
            // start instance and attribute list segments
            buffer.append("<in><al>");
            // append the actual values
            String value;
            int realLength = attrValue.length;
            // arrayLen alone sets the number of values written. Missing entries are sent as empty
            // strings, and entries beyond arrayLen are dropped. With {"a","b"} and arrayLen 4 the
            // values are a, b, "", "".
            for (int i = 0; i < arrayLen; i++)
            {
                if (i > (realLength - 1))
                {
                    value = "";
                }
                else
                {
                    value = attrValue[i];
                }

                buffer.append("<a v=\"");
                substituteEntities(value,
                                   buffer);
                buffer.append("\"/>");
            } // for

            buffer.append("</al></in>");
        } // if
    }

    /**
     * Registers the task prefix with the agent.
     *
     * @param prefix
     *            The task prefix used when a task is run from the console.
     * @throws CpciException
     */
    public void registerTaskPrefix(String prefix)
            throws CpciException
    {
        String method = "registerTaskPrefix";
        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "registerTaskPrefix",
                  e);
            throw e;
        }

        StringBuffer buffer = new StringBuffer(BUFFERSIZE);
        buffer.append("<taskPrefix value=\"" + prefix + "\"/>\n");

        trace(TRACE_INFO,
              "registerTaskPrefix",
              "sending --> "
              + buffer.toString());

        if (clientSocket.write(buffer) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "registerTaskPrefix",
                  e);
            throw e;
        }
    }

    /**
     * Sends a task return code to the agent indicating the status of the
     * running task.
     *
     * @param taskRC
     *            An integer value indicating the status of the task.
     * @param id
     *            The ID of the task to send the response for
     * @throws CpciException
     */
    public void sendTaskRC(int taskRC,
                           String id)
            throws CpciException
    {
        sendTaskRC(taskRC,
                   id,
                   null,
                   null);
    }

    /**
     * Sends a task return code to the agent indicating the status of the
     * running task. This call also enables output to be sent from the task.
     *
     * @param taskRC
     *            An integer value indicating the status of the task.
     * @param id
     *            The ID of the task to send the response for
     * @param instances
     *            The instances for which output is being sent
     * @param output
     *            The output to send to the agent
     * @throws CpciException
     */
    public void sendTaskRC(int taskRC,
                           String id,
                           String[] instances,
                           String[] output)
            throws CpciException
    {
        String method = "sendTaskRC";
        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "sendTaskRC",
                  e);
            throw e;
        }

        if (outstandingRequests.containsKey(id) == false)
        {
            IdNotFoundException e =
                    new IdNotFoundException("Do not have an"
                                            + " outstanding request id of |"
                                            + id
                                            + "|");
            trace(TRACE_ERROR,
                  "sendTaskRC",
                  e);
            throw e;
        }

        // The task id is removed before the write. After a failed write it can no longer be
        // answered.
        outstandingRequests.remove(id);

        StringBuffer buffer = new StringBuffer(BUFFERSIZE);

        buffer.append("<taskResponse id=\"" + id
                      + "\" rc=\""
                      + taskRC
                      + "\"");

        // Without output, the element is self-closing. Otherwise one output element is written per
        // output entry.
        if (output != null && output.length > 0)
        {
            buffer.append(">");

            for (int i = 0; i < output.length; i++)
            {
                buffer.append("<output");
                // Instances are matched to outputs by index. A missing or short instances array
                // only omits the inst attribute, and extra instances are ignored.
                if (instances != null && instances.length > i)
                {
                    buffer.append(" inst=\"");
                    substituteEntities(instances[i],
                                       buffer);
                    buffer.append("\"");
                }

                buffer.append(" value=\"");
                substituteEntities(output[i],
                                   buffer);
                buffer.append("\"/>");
            }
            // end the task response tag
            buffer.append("</taskResponse>\n");
        }
        else
        {
            // close off the task response if no output exists
            buffer.append("/>\n");
        }

        trace(TRACE_INFO,
              "sendTaskRC",
              "sending --> "
              + buffer.toString());

        if (clientSocket.write(buffer) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "sendTaskRC",
                  e);
            throw e;
        }
    }

    /**
     * This call is used to get the environment that was in effect for the
     * currently running data provider.
     *
     * @return the Properties Object, which will have the environment, or null
     *         if it could not be read
     */
    public Properties getEnvironment()
    {
        String method = "getEnvironment";

        Vector v = null;
        try
        {
            String cmds[] =
            {
                    "/bin/sh",
                    "-c",
                    "env"
            };

            String os = System.getProperty("os.name");

            // Matches "Windows" whatever the case of the first letter. Every other os.name uses
            // the POSIX shell command.
            if (os.indexOf("indows") >= 0)
            {
                cmds = new String[]
                {
                        "cmd.exe",
                        "/c",
                        "set"
                };

            }

            if (TRACE_INFO <= traceLevel)
            {
                trace(TRACE_INFO,
                      "getEnvironment",
                      "running: "
                      + cmds[0]
                      + " "
                      + cmds[1]
                      + " "
                      + cmds[2]);
            }

            v = Proc.runShellCommand(cmds,
                                     10000,
                                     logger);
        }
        catch (Exception e)
        {
            trace(TRACE_ERROR,
                  "getEnvironment",
                  e.getMessage());
            // Any failure to run the command gives null, not an empty Properties.
            return null;
        }

        Properties props = new Properties();

        String line = null;
        for (int i = 0; i < v.size(); i++)
        {
            line = (String) v.elementAt(i);
            int index = line.indexOf('=');
            // Splits at the first '=', so the value can contain '='. "A=b=c" gives key A with
            // value "b=c", and "A=" gives an empty value. Lines with no '=' or a leading '=' are
            // skipped, so continuation lines of multi-line values are lost.
            if (index > 0)
            {
                String key = line.substring(0,
                                            index);
                String value = "";
                if (index != (line.length() - 1))
                {
                    value = line.substring(index + 1);
                }
                props.setProperty(key,
                                  value);
            }
        }

        return props;
    }

    /**
     * This call is used to get the configuration for the currently running data
     * provider.
     *
     * @return a properly formatted configuration data object.
     */
    public ConfigData getConfigData()
    {
        createConfigData();
        return configData;
    }

    /**
     * Container class for configuration property information.
     */
    private class ConfigProperty
    {
        /**
         * An entry with only section set, or only subnodeType and subnodeInstanceID set, is sent
         * by updateConfig as a removal, because its property and value are null.
         */
        public String property = null;
        public String value = null;
        public String subnodeType = null;
        public String subnodeInstanceID = null;
        public String section = null;
        public boolean isPassword = false;
    }

    /**
     * Adds a configuration property that will be sent to the agent.
     *
     * @param property
     *            the name of the property
     * @param value
     *            the value for the property
     */
    public void addConfigProperty(String property,
                                  String value)
    {
        addConfigProperty(property,
                          value,
                          null);
    }

    /**
     * Adds a configuration property that will be sent to the agent.
     *
     * @param property
     *            the name of the property
     * @param value
     *            the value for the property
     * @param section
     *            the added subsection or null if the data is added to the group
     *            section
     */
    public void addConfigProperty(String property,
                                  String value,
                                  String section)
    {
        ConfigProperty prop = new ConfigProperty();

        if (property == null)
        {
            trace(TRACE_ERROR,
                  "addConfigProperty",
                  "The property must not be null.");
            return;
        }

        prop.property = property;
        prop.value = value;
        prop.section = section;
        configPropList.add(prop);
    }

    /**
     * Adds a password configuration property that will be sent to the agent.
     *
     * @param property
     *            the name of the property
     * @param value
     *            the value for the property
     * @param section
     *            the added subsection or null if the data is added to the group
     *            section
     */
    public void addPasswordConfigProperty(String property,
                                          String value,
                                          String section)
    {
        ConfigProperty prop = new ConfigProperty();

        if (property == null)
        {
            trace(TRACE_ERROR,
                  "addConfigProperty",
                  "The property must not be null.");
            return;
        }

        prop.property = property;
        prop.value = value;
        prop.section = section;
        prop.isPassword = true;
        configPropList.add(prop);
    }

    /**
     * Will remove the configuration section from the specified agent. This
     * action cannot be undone.
     *
     * @param section
     *            the section to remove.
     */
    public void removeConfiguredSection(String section)
    {
        // Only the section is filled in. The null property and value make updateConfig mark this
        // entry remove="true".
        ConfigProperty prop = new ConfigProperty();

        if (section == null)
        {
            trace(TRACE_ERROR,
                  "removeConfiguredSection",
                  "The section must not be null.");
            return;
        }

        prop.section = section;
        configPropList.add(prop);
    }

    /**
     * Will remove the configured subnode instance from the data provider
     * configuration. This action cannot be undone.
     *
     * @param subnodeType
     *            the type of subnode
     * @param subnodeInstanceID
     *            the subnode instance to remove
     */
    public void removeConfiguredSubnode(String subnodeType,
                                        String subnodeInstanceID)
    {
        // Only the subnode type and id are filled in. updateConfig sends this entry as a removal.
        ConfigProperty prop = new ConfigProperty();

        if (subnodeType == null || subnodeInstanceID == null)
        {
            trace(TRACE_ERROR,
                  "removeConfiguredSubnode",
                  "The subnode id and type must not be null.");
            return;
        }

        prop.subnodeType = subnodeType;
        prop.subnodeInstanceID = subnodeInstanceID;
        configPropList.add(prop);
    }

    /**
     * Adds a configuration property for a subnode instance that will be sent to
     * the agent.
     *
     * @param property
     *            the name of the property
     * @param value
     *            the value for the property
     * @param subnodeType
     *            the type of subnode
     * @param subnodeInstanceID
     *            the subnode instance for which to add the configuration
     *            property
     */
    public void addSubnodeConfigProperty(String property,
                                         String value,
                                         String subnodeType,
                                         String subnodeInstanceID)
    {
        ConfigProperty prop = new ConfigProperty();

        if (property == null || subnodeType == null || subnodeInstanceID == null)
        {
            trace(TRACE_ERROR,
                  "addSubnodeConfigProperty",
                  "The property, subnode id and type must not be null.");
            return;
        }

        prop.property = property;
        prop.value = value;
        prop.subnodeType = subnodeType;
        prop.subnodeInstanceID = subnodeInstanceID;
        configPropList.add(prop);
    }

    /**
     * Adds a password configuration property for a subnode instance that will
     * be sent to the agent.
     *
     * @param property
     *            the name of the property
     * @param value
     *            the value for the property
     * @param subnodeType
     *            the type of subnode
     * @param subnodeInstanceID
     *            the subnode instance for which to add the configuration
     *            property
     */
    public void addPasswordSubnodeConfigProperty(String property,
                                                 String value,
                                                 String subnodeType,
                                                 String subnodeInstanceID)
    {
        ConfigProperty prop = new ConfigProperty();

        if (property == null || subnodeType == null || subnodeInstanceID == null)
        {
            trace(TRACE_ERROR,
                  "addSubnodeConfigProperty",
                  "The property, subnode id and type must not be null.");
            return;
        }

        prop.property = property;
        prop.value = value;
        prop.subnodeType = subnodeType;
        prop.subnodeInstanceID = subnodeInstanceID;
        prop.isPassword = true;
        configPropList.add(prop);
    }

    /**
     * Adds an environment variable. Variable will be set on the agent.
     *
     * @param variable
     *            the name of the variable
     * @param value
     *            the value for the variable
     */
    public void addEnvironmentVariable(String variable,
                                       String value)
    {
        if (variable == null)
        {
            trace(TRACE_ERROR,
                  "addSubnodeConfigProperty",
                  "The property, subnode id and type must not be null.");
            return;
        }

        // Properties rejects a null value with NullPointerException. A later put with the same
        // name replaces the earlier value.
        configEnvVars.put(variable,
                          value);
    }

    /**
     * Sends configuration data to the agent. All added configuration values
     * and environment variables are sent to the agent, and the added values
     * are cleared after a successful write. Allows modification of the
     * agent's configuration.
     *
     * @param saveConfig
     *            specifies whether the data should be written into the agents
     *            configuration file.
     *
     * @throws CpciException
     */
    public void updateConfig(boolean saveConfig)
            throws CpciException
    {
        String method = "updateConfig";
        // Unlike the data calls, configuration can be sent before registration is complete.
        if (state != REG_COMPLETE_STATE && state != OPEN_SOCKET_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE) or "
                                              + OPEN_SOCKET_STATE
                                              + " (OPEN_SOCKET_STATE), got "
                                              + state);
            trace(TRACE_ERROR,
                  "updateConfig",
                  e);
            throw e;
        }

        // With nothing queued, no message is sent, and the call returns without an exception.
        if (configPropList.size() == 0 && configEnvVars.size() == 0)
        {
            trace(TRACE_ERROR,
                  "updateConfig",
                  "At least one value must be included in order to update "
                  + "configuration.");
            return;
        }

        StringBuffer buffer = new StringBuffer(BUFFERSIZE);
        buffer.append("<configUpdate");

        if (saveConfig == true)
        {
            buffer.append(" save=\"true\"");
        }

        buffer.append(">");

        // start and end of each password value, masked in the trace below
        ArrayList passwordValues = new ArrayList();

        for (int i = 0; i < configPropList.size(); i++)
        {
            ConfigProperty prop = (ConfigProperty) configPropList.get(i);
            boolean removeFlag = false;

            // A missing value or missing property marks the entry as a removal. So
            // addConfigProperty with a null value removes that property.
            if (prop.value == null || prop.property == null)
            {
                removeFlag = true;
            }

            buffer.append("<property");
            if (prop.property != null)
            {
                buffer.append(" key=\"" + escapeEntities(prop.property) + "\"");
            }

            if (prop.value != null)
            {
                buffer.append(" value=\"");
                // Records offsets of the escaped value inside buffer. They index the copy made
                // below, which has the same content up to this point.
                int valueStart = buffer.length();
                substituteEntities(prop.value,
                                   buffer);
                if (prop.isPassword == true)
                {
                    passwordValues.add(new int[] {valueStart, buffer.length()});
                }
                buffer.append("\"");
            }

            // Subnode attributes are written only when both type and id are set.
            if (prop.subnodeInstanceID != null && prop.subnodeType != null)
            {
                buffer.append(" type=\"" + escapeEntities(prop.subnodeType));
                buffer.append("\" subnode=\"" + escapeEntities(prop.subnodeInstanceID) + "\"");
            }

            if (prop.section != null)
            {
                buffer.append(" section=\"" + escapeEntities(prop.section) + "\"");
            }

            if (removeFlag == true)
            {
                buffer.append(" remove=\"true\"");
            }

            if (prop.isPassword == true)
            {
                buffer.append(" password=\"true\"");
            }

            buffer.append("/>");
        }

        if (configEnvVars.size() > 0)
        {
            // Environment variables follow Hashtable iteration order, not the order they were
            // added in.
            Iterator iterator = configEnvVars.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
                buffer.append("<environment key=\"" + escapeEntities(key));
                String value = configEnvVars.getProperty(key);
                if (value != null)
                {
                    buffer.append("\" value=\"" + escapeEntities(value));
                }
                buffer.append("\"/>");
            }
        }

        buffer.append("</configUpdate>\n");

        // The socket receives the unmasked buffer. Only the trace text has the password values
        // replaced by asterisks.
        StringBuffer traced = new StringBuffer(buffer);
        // The masked copy is edited from the last password range to the first. Each replacement
        // changes the length, and only text after it moves, so earlier recorded offsets stay
        // valid. For example, with ranges [10,15) and [30,34), replacing the first range with 8
        // characters would move the second range to [33,37). Going backwards avoids that shift.
        for (int i = passwordValues.size() - 1; i >= 0; i--)
        {
            int[] passwordRange = (int[]) passwordValues.get(i);
            traced.replace(passwordRange[0], passwordRange[1], "********");
        }

        trace(TRACE_INFO,
              "updateConfig",
              "sending --> "
              + traced.toString());

        if (clientSocket.write(buffer) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "updateConfig",
                  e);
            throw e;
        }

        // Queued values are cleared only after a successful write. After a failure they stay
        // queued for the next updateConfig.
        configEnvVars.clear();
        configPropList.clear();
    }

    /**
     * Requests a normal shutdown of the agent.
     *
     * @throws CpciException
     *             if errors occur sending data
     */
    public void shutdown()
            throws CpciException
    {
        shutdown(false);
    }

    /**
     * Instructs the agent to do an immediate or normal shutdown.
     *
     * @param force
     *            specifies if an agent shutdown should happen immediately, be
     *            true to do an immediate shutdown
     *
     * @throws CpciException
     *             if errors occur sending data
     */
    public void shutdown(boolean force)
            throws CpciException
    {
        String method = "shutdown";
        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), "
                                              + "got "
                                              + state);
            trace(TRACE_ERROR,
                  "shutdown",
                  e);
            throw e;
        }

        // Traced at error level so that the shutdown request is logged even at the lowest trace
        // setting.
        trace(TRACE_ERROR,
              "shutdown",
              "Sending shutdown request to the agent!");

        StringBuffer buffer = new StringBuffer(BUFFERSIZE);
        buffer.append("<shutdown force=\"");
        // Sends "true" or "false".
        buffer.append(Boolean.toString(force));
        buffer.append("\">");
        buffer.append("</shutdown>\n");

        trace(TRACE_INFO,
              "shutdown",
              "sending --> "
              + buffer.toString());

        if (clientSocket.write(buffer) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "shutdown",
                  e);
            throw e;
        }

    }

    /**
     * Sends an audit record with the given properties to the agent.
     *
     * @param auditProperties
     *            the properties which should be included in the audit record
     *
     * @throws CpciException
     */
    public void logAuditRecord(Properties auditProperties)
            throws CpciException
    {
        String method = "logAuditProperties";
        if (state != REG_COMPLETE_STATE)
        {
            IllegalStateException e =
                    new IllegalStateException("Called with illegal state.  "
                                              + "Expected "
                                              + REG_COMPLETE_STATE
                                              + " (REG_COMPLETE_STATE), "
                                              + "got "
                                              + state);
            trace(TRACE_ERROR,
                  "logAuditProperties",
                  e);
            throw e;
        }

        StringBuffer buffer = new StringBuffer(BUFFERSIZE);
        buffer.append("<auditRecord>");

        // A null Properties sends an empty audit record. Keys and values are escaped.
        if (auditProperties != null)
        {
            Iterator iterator = auditProperties.keySet().iterator();
            while (iterator.hasNext())
            {
                String key = (String) iterator.next();
            String value = auditProperties.getProperty(key);
            buffer.append("<auditProp key=\"" + escapeEntities(key) + "\"");
            if (value != null)
            {
                buffer.append(" value=\"" + escapeEntities(value) + "\"");
            }

            buffer.append("/>");

        } // while there are more properties
        }

        buffer.append("</auditRecord>\n");

        trace(TRACE_INFO,
              "logAuditProperties",
              "sending --> "
              + buffer.toString());

        if (clientSocket.write(buffer) == false)
        {
            WriteFailedException e =
                    new WriteFailedException("Error writing to socket.");
            trace(TRACE_ERROR,
                  "logAuditProperties",
                  e);
            throw e;
        }

    }

}
