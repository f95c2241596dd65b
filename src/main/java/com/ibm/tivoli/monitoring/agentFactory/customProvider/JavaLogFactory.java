/*
 * Configures an existing java.util.logging Logger for trace output. updateJavaLogger builds a
 * rotating file-name pattern from the product code and the optional instance, then passes it to
 * configureJavaLogger. configureJavaLogger replaces the logger's handlers with one size-limited
 * FileHandler that uses JavaLogFormatter. If the log directory is unknown or the file cannot be
 * opened, it adds a console handler instead and reports the error there. The level comes from the
 * inherited traceLevel string, which is read only after parseEnvironmentSettings has run on the
 * config data; an unrecognised level falls back to SEVERE.
 */
package com.ibm.tivoli.monitoring.agentFactory.customProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;

/**
 * Configures java.util.logging trace loggers.
 * 
 */
public class JavaLogFactory extends BaseLogFactory
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor \n\nCopyright Example Vendor 2011 All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with \nExample Vendor.";
    private static final String CLASS = JavaLogFactory.class.getSimpleName();

    /**
     * Maps the inherited static traceLevel to a java.util.logging level. FATAL and ERROR both
     * become SEVERE, and DEBUG_MIN, DEBUG_MID and DEBUG_MAX become FINE, FINER and FINEST. For
     * example, "debug_mid" is upper-cased and gives FINER, while any unlisted name throws
     * DataFormatException.
     */
    private static Level javaLogLevelFromString() throws DataFormatException
    {
        Level level;
        // The upper-cased value is written back into the shared field, so every later reader of
        // traceLevel sees it in this form.
        traceLevel = traceLevel.toUpperCase();
        
        if (traceLevel.equals("OFF"))
        {
            level = Level.OFF;
        }
        else if (traceLevel.equals("FATAL"))
        {
            level = Level.SEVERE;
        }
        else if (traceLevel.equals("ERROR"))
        {
            level = Level.SEVERE;
        }
        else if (traceLevel.equals("WARN"))
        {
            level = Level.WARNING;
        }
        else if (traceLevel.equals("INFO"))
        {
            level = Level.INFO;
        }
        else if (traceLevel.equals("DEBUG_MIN"))
        {
            level = Level.FINE;
        }
        else if (traceLevel.equals("DEBUG_MID"))
        {
            level = Level.FINER;
        }
        else if (traceLevel.equals("DEBUG_MAX"))
        {
            level = Level.FINEST;
        }
        else if (traceLevel.equals("ALL"))
        {
            level = Level.ALL;
        }
        else
        {
            throw new DataFormatException(traceLevel + " is not a valid trace level.");
        }
        return level;
    }
    
    /**
     * %g is the FileHandler generation placeholder. For example, prodCode "ab" with instance "i1"
     * gives "ab_i1_trace%g", and with ".log" appended the rotated files become ab_i1_trace0.log,
     * ab_i1_trace1.log and so on.
     */
    public static void updateJavaLogger(Logger javaLogger, ConfigData configData)
    {
        String prodCode = getProductCode(configData);
        String instance = getInstanceName(prodCode, configData);
        
        String name;
        if (instance == null)
        {
            name = prodCode + "_trace%g";
        }
        else
        {
            name = prodCode + "_" + instance + "_trace%g";
        }
        configureJavaLogger(javaLogger, prodCode, instance, name, configData);
    }
    
    private static void configureJavaLogger(Logger log, String prodCode, String instance, String name, ConfigData configData)
    {
        final String METHOD = "getLogger";
        
        String logPath = getLogFileDir(configData, prodCode);
        parseEnvironmentSettings(configData);
        
        // SEVERE stays in effect whenever the configured name is not one of the recognised levels.
        Level level = Level.SEVERE;
        try
        {
            level = javaLogLevelFromString();
        }
        catch (DataFormatException e)
        {
            // Keep SEVERE when the configured level is invalid.
        }
    
        // Turning off parent handlers and closing every old handler means repeated calls do not
        // stack file handlers or leave earlier files open.
        log.setUseParentHandlers(false);
        Handler[] handlers = log.getHandlers();
        for(int i = 0; i < handlers.length; i++)
        {
            log.removeHandler(handlers[i]);
            handlers[i].close();
        }

        String errorMessage = null;

        if(logPath != null)
        {
            String fileName = logPath + name + ".log";
            try
            {
                // The (int) cast applies to maxFileSize before it is multiplied, so the value is
                // treated as kB; for example, 5 gives a limit of 5120 bytes per file. With append
                // set to false, an existing file is truncated when it is opened.
                FileHandler file = new FileHandler(fileName, (int) maxFileSize*1024, maxFiles, false);
                file.setFormatter(new JavaLogFormatter(prodCode, instance));
                file.setLevel(level);
                log.addHandler(file);
            }
            catch (IOException e)
            {
                errorMessage = e.getLocalizedMessage();
            }
        }
        else
        {
            errorMessage = "Failed to determine ITM logs directory.";
        }

        // This fallback is reached either when no directory was found or when the FileHandler
        // constructor threw an error.
        if (errorMessage != null)
        {
            ConsoleHandler console = new ConsoleHandler();
            log.addHandler(console);
            log.logp(Level.SEVERE, CLASS, METHOD, errorMessage);
        }
        
        // Raising the logger to INFO lets the summary record pass the logger's own check even
        // under WARNING, SEVERE or OFF. The file handler still filters by the configured level, so
        // under a stricter level it drops this record.
        log.setLevel(Level.INFO);
        log.logp(Level.INFO, CLASS, METHOD, "Trace logger initialized successfully: " +
                "Limit: " + maxFileSize + "kB, " +
                "Count: " + maxFiles + ", " +
                "Level: " + level.toString());
        log.setLevel(level);
    }
    
    /**
     * Writes each record as " - " separated fields: timestamp, level, short host name, thread,
     * class.method and message.
     */
    private static class JavaLogFormatter extends Formatter
    {
        private String hostname;
        private String prodCode;
        private String instance;
        private SimpleDateFormat dateFormat;
        private SimpleDateFormat timeFormat;
        
        public JavaLogFormatter(String pc, String instance)
        {
            hostname = "localhost";
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            timeFormat = new SimpleDateFormat("HH:mm:ss.SSSZ");
            prodCode = pc;
            this.instance = instance;
            try
            {
                // Only the part of the host name before the first dot is kept, so "a.b.c" becomes
                // "a".
                hostname = InetAddress.getLocalHost().getHostName();
                if (hostname.contains("."))
                {
                    hostname = hostname.substring(0, hostname.indexOf('.'));
                }
            }
            catch (UnknownHostException e)
            {
                // Keep "localhost".
            }
        }
        
        public String format(LogRecord record)
        {
            // The label uses the record's numeric thread ID, not the thread's name.
            String threadName = new StringBuffer("Thread-").append(record.getThreadID()).toString();
            Throwable error = record.getThrown();
            
            String ret = 
                new StringBuffer("\n[").
                    append(getTimestamp(record.getMillis())).append("] - ").
                    append(record.getLevel()).append(" - ").
                    append(hostname).append(" - ").
                    append(threadName).append(" - ").
                    append(record.getSourceClassName()).append(".").append(record.getSourceMethodName()).
                append(" - ").append(formatMessage(record)).toString();
            // When a throwable is attached, its message is added to the same line, and each stack
            // frame follows on its own line indented by two tabs.
            if (error != null)
            {
                StackTraceElement[] stack = error.getStackTrace();
                ret = new StringBuffer(ret).
                    append(" - ").
                    append(error.getLocalizedMessage()).toString();
                
                for (int i = 0; i < stack.length; i++)
                {
                    ret = new StringBuffer(ret).
                        append("\n\t\t").
                        append(stack[i].toString()).toString();
                }
            }
            return new StringBuffer(ret).append("\n").toString();
        }
        
        /**
         * A null instance is printed as "n/a".
         */
        protected String getFormattedProductInfo()
        {
            return new StringBuffer("   Product Code      ").
                        append(prodCode).append(eol).
                    append("   instance          ").
                        append(instance == null? "n/a" : instance).
                        append(eol).toString();
        }
        
        /**
         * java.util.logging handlers write this head at the start of their output, ahead of the
         * first formatted record.
         */
        public String getHead(Handler h)
        {
            return new StringBuffer(getHeaderBumper()).append(eol).
                append(getFormattedProductInfo()).
                append(getFormattedJavaInfo()).
                append(getHeaderBumper()).append(eol).toString();
        }
        
        /**
         * Joins the date and the time with 'T'; the time includes milliseconds and a numeric zone
         * offset.
         */
        private String getTimestamp(long millis)
        {
            Date date = new Date(millis);
            return new StringBuffer(dateFormat.format(date)).
                append("T").append(timeFormat.format(date)).toString();
        }
    }
}
