/*
 * Gathers trace settings from a ConfigData map and JVM system properties into shared static
 * fields, resolves the agent's log directory, writes an optional startup trace file and formats a
 * Java environment header for logs. parseEnvironmentSettings layers its sources: KBB_RAS1_LOG
 * first, then the JAVA_TRACE_* configuration properties, then system properties, with each later
 * source overwriting earlier values. getFormattedJavaInfo reads the same static fields, so it
 * reflects whatever the most recent parse stored.
 */
package com.ibm.tivoli.monitoring.agentFactory.customProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Helper methods for the log factories. Defaults: traceLevel = "ERROR",
 * maxFileSize = 5120, maxFiles = 4.
 *
 */
public class BaseLogFactory
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM \n\n" //$NON-NLS-1$
            + "Copyright IBM Corp. 2011 All Rights Reserved\n" //$NON-NLS-1$
            + "US Government Users Restricted Rights - Use, duplication or \n" //$NON-NLS-1$
            + "disclosure restricted by GSA ADP Schedule Contract with \n" //$NON-NLS-1$
            + "IBM Corp."; //$NON-NLS-1$

    // defaults
    private static String defaultLevel = "ERROR";
    protected static final int defaultMaxFiles = 4;
    /**
     * 5 * 1024 = 5120, the starting value of maxFileSize until a parse replaces it.
     */
    protected static final int defaultMaxFileSize = 5 * 1024;

    // static fields common for managing startup and log file location
    protected static final String eol = System.getProperty("line.separator");
    protected static final String fileSeparator = System.getProperty("file.separator");

    // property keys common to trace.properties and logging environment vars
    protected static final String JAVA_TRACE_LEVEL = "JAVA_TRACE_LEVEL";
    protected static final String JAVA_TRACE_MAX_FILE_SIZE = "JAVA_TRACE_MAX_FILE_SIZE";
    protected static final String JAVA_TRACE_MAX_FILES = "JAVA_TRACE_MAX_FILES";

    protected static final String KBB_RAS1_LOG = "KBB_RAS1_LOG";

    /**
     * These three fields are static and shared by every caller, so each call to
     * parseEnvironmentSettings overwrites the values seen by all later readers.
     */
    protected static String traceLevel = defaultLevel;
    protected static long maxFileSize = defaultMaxFileSize;
    protected static int maxFiles = defaultMaxFiles;
    /**
     * Opened by the first traced entry and then reused for every later entry.
     */
    private static Writer startupTrace;

    /**
     * For example, KQZ_PRODUCT_CODE "QZ" yields "qz"; if the property is absent, "k" is returned.
     */
    protected static String getProductCode(ConfigData config)
    {
        String prodCode = config.getConfigurationProperty("KQZ_PRODUCT_CODE");
        if (prodCode != null)
            prodCode = prodCode.toLowerCase();
        else
            prodCode = "k";
        return prodCode;
    }

    protected static String getInstanceName(String pc, ConfigData config)
    {
        // The product code is upper-cased to build the key, so "qz" looks up "QZ_INSTANCE_NAME".
        return config.getConfigurationProperty(pc.toUpperCase() + "_INSTANCE_NAME");
    }

    /**
     * Read System environment properties, then override from system properties
     */
    protected static void parseEnvironmentSettings(ConfigData config)
    {

        // parse KBB_RAS1_LOG for maximum file size and number
        String rasLogSettings = config.getConfigurationProperty(KBB_RAS1_LOG);
        if (rasLogSettings != null)
        {
            // parse key-value pairs in string separated by blanks (if > 1)
            // don't assume order, spacing etc
            StringTokenizer st = new StringTokenizer(rasLogSettings, " "); // $NON-NLS-1$
            // Tokens are split on single spaces only; "COUNT=3 LIMIT=10" sets maxFiles to 3 and
            // maxFileSize to 10240 bytes.
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                // find key and value separated by '='
                int eq = token.indexOf('=');
                // eq > 0 skips tokens with no '=' (indexOf gives -1) and tokens with an empty key
                // such as "=5".
                if ((eq > 0) && (eq < token.length()))
                {
                    String key = token.substring(0, eq);
                    String val = token.substring(eq + 1);
                    if (key.equalsIgnoreCase("COUNT"))
                        try
                        {
                            // A value that does not parse is ignored, leaving maxFiles at its
                            // previous value.
                            maxFiles = Integer.parseInt(val);
                        }
                        catch (NumberFormatException e)
                        {
                        }
                        catch (NullPointerException e)
                        { // shd not happen
                        }
                    else if (key.equalsIgnoreCase("LIMIT"))
                        try
                        {
                            maxFileSize = Integer.parseInt(val);
                            // LIMIT is read in kilobytes and scaled to bytes here.
                            maxFileSize *= 1024; // in bytes
                        }
                        catch (NumberFormatException e)
                        {
                        }
                        catch (NullPointerException e)
                        { // shd not happen
                        }
                }
            }
        }

        // Reset to the default when the property is absent, so a level stored by an earlier call
        // does not carry over.
        traceLevel = config.getConfigurationProperty(JAVA_TRACE_LEVEL);
        if (traceLevel == null)
            traceLevel = defaultLevel;

        String sizeString = null;
        String filesString = null;

        sizeString = config.getConfigurationProperty(JAVA_TRACE_MAX_FILE_SIZE);
        if (sizeString != null)
            try
            {
                // Unlike LIMIT, this value is stored unscaled, and it replaces any size taken from
                // KBB_RAS1_LOG.
                maxFileSize = Long.parseLong(sizeString);
            }
            catch (NumberFormatException e)
            {
            }
            catch (NullPointerException e)
            {
            }

        filesString = config.getConfigurationProperty(JAVA_TRACE_MAX_FILES);
        if (filesString != null)
            try
            {
                maxFiles = Integer.parseInt(filesString);
            }
            catch (NumberFormatException e)
            {
            }
            catch (NullPointerException e)
            {
            }

        // Now also check for System props to override trace level, max file
        // size and count (don't care about KBB_RAS1_LOG here)
        String levelString = System.getProperty(JAVA_TRACE_LEVEL);

        // System properties are read after the configuration map and applied last, so they take
        // precedence.
        filesString = System.getProperty(JAVA_TRACE_MAX_FILES);

        sizeString = System.getProperty(JAVA_TRACE_MAX_FILE_SIZE);

        // system props override environment settings
        if (levelString != null)
            traceLevel = levelString;
        if (filesString != null)
            try
            {
                maxFiles = Integer.parseInt(filesString);
            }
            catch (NumberFormatException e)
            {
            }
        if (sizeString != null)
            try
            {
                // Parsed as an int, so a value outside int range is rejected and the size from the
                // earlier steps is kept.
                maxFileSize = Integer.parseInt(sizeString);
            }
            catch (NumberFormatException e)
            {
            }
    }

    /**
     * Return log file dir
     *
     * @param prodCode
     *            product code
     * @return full path to log file dir
     */
    protected static String getLogFileDir(ConfigData config, String prodCode)
    {
        boolean isWindows;
        String candleHome;

        // The platform is inferred from the file separator: Windows reads CANDLE_HOME, other
        // systems read CANDLEHOME.
        if (fileSeparator.equals("\\"))
        {
            isWindows = true;
            candleHome = config.getConfigurationProperty("CANDLE_HOME");

        }
        else
        {
            isWindows = false;
            candleHome = config.getConfigurationProperty("CANDLEHOME");
        }

        // candleHome must be set in the configuration; a null value throws NullPointerException at
        // this call.
        if ((!candleHome.endsWith(fileSeparator) && !candleHome.endsWith("/")))
            candleHome = candleHome + fileSeparator;

        String path;
        if (isWindows)
        {
            // On Windows the logs directory sits below the agent install directory chosen by
            // getWindowsAgentDirectory.
            path = getWindowsAgentDirectory(candleHome + fileSeparator, prodCode) + fileSeparator + "logs" + fileSeparator; //$NON-NLS-1$
        }
        else
        { // on unix dir is always $CANDLEHOME/logs
            // On other platforms the logs directory sits directly below the home directory.
            path = candleHome + fileSeparator + "logs" + fileSeparator; //$NON-NLS-1$
        }
        return (path);
    }

    /**
     * Returns the appropriate TMAITM path (includes variant for 64-bit agent)
     */
    private static String getWindowsAgentDirectory(String candleHome, String prodCode)
    {
        // The 64-bit directory is chosen only when it contains prodCode + "agent.exe" (for "qz",
        // TMAITM6_x64/qzagent.exe); otherwise TMAITM6 is returned without checking that it exists.
        String basePath = candleHome + "TMAITM6_x64";
        File testFile = new File(basePath, prodCode + "agent.exe");
        if (!testFile.exists())
            basePath = candleHome + "TMAITM6";
        return basePath;
    }

    public static void startupTrace(String entry)
    {
        // Any value of TRACE_STARTUP turns tracing on; when the property is unset, every call
        // returns at once.
        String traceStartup = System.getProperty("TRACE_STARTUP");
        if (traceStartup == null)
            return;

        try
        {
            // FileWriter opened this way truncates any existing startup.log in java.io.tmpdir.
            if (startupTrace == null)
            {
                String tmp = System.getProperty("java.io.tmpdir");
                String logFile = tmp + "/startup.log";

                System.out.println("Startup log file is " + logFile + ".");
                startupTrace = new FileWriter(logFile);

                // The field is assigned before this call, so any nested call that reaches this
                // method writes to the open file rather than opening it again.
                traceSystemProps();
            }

            startupTrace.write(entry);
            startupTrace.write('\n');
            // Flushing after each entry keeps the written lines in the file even if startup stops
            // abruptly.
            startupTrace.flush();
            System.out.println(entry);
        }
        catch (IOException e)
        {
            // Write failures are printed rather than thrown, so the entry is lost and the caller
            // carries on.
            e.printStackTrace();
        }
    }

    public static void traceSystemProps()
    {
        Properties sysProps = System.getProperties();
        Enumeration names = sysProps.propertyNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            String value = sysProps.getProperty(name);
            // Each property is written as name=value, followed by a dashed separator line once all
            // have been written.
            LogFactory.startupTrace(name + "=" + value);
        }
        LogFactory.startupTrace("-------------------");
    }

    protected static String getHeaderBumper()
    {
        return ("--------------------------------------------------------");
    }

    /**
     * Format VM info for log header
     *
     * @return formatted env and other useful info
     */
    protected static String getFormattedJavaInfo()
    {
        Locale locale = Locale.getDefault();
        // The last three lines report the shared static fields, so this header shows the values
        // from the most recent parseEnvironmentSettings call, or the defaults if none has run.
        return
                "   Java vendor         " + System.getProperty("java.vm.vendor") + eol +
                        "   Java version        " + System.getProperty("java.version") + eol +
                        "   Java VM             " + System.getProperty("java.vm.name") + eol +
                        "   operating system    " + System.getProperty("os.name") + " " + System.getProperty("os.version") + eol +
                        "   locale              " + locale.toString() + eol +
                        "   data model          " + System.getProperty("sun.arch.data.model") + eol +
                        "   current directory   " + System.getProperty("user.dir") + eol +
                        "   class path          " + System.getProperty("java.class.path") + eol +
                        "   library path        " + System.getProperty("java.library.path") + eol +
                        "   sys class loader    " + ClassLoader.getSystemClassLoader().getClass().getName() + eol +
                        "   trace level         " + traceLevel + eol +
                        "   trace file max size " + maxFileSize + " kB" + eol +
                        "   trace max files     " + maxFiles + eol;
    }

}
