package com.ibm.tivoli.monitoring.agentFactory.customProvider;

import com.ibm.log.ConsoleHandler;
import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.FileHandler;
import com.ibm.log.Formatter;
import com.ibm.log.Level;
import com.ibm.log.LogEvent;
import com.ibm.log.LogEventFormatter;
import com.ibm.log.LogEventListener;
import com.ibm.log.PDLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.DataFormatException;

/**
 * Creates and caches JLog trace loggers.
 * 
 * <p>
 * Loggers are cached by name, so the first logger created with a given name defines the characteristics of every
 * later request for that name.
 */
public class LogFactory extends BaseLogFactory
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor \n\nCopyright Example Vendor 2006 All Rights Reserved\nUS Government Users Restricted Rights - Use, duplication or \ndisclosure restricted by GSA ADP Schedule Contract with \nExample Vendor.";
    private static final String CLASS = LogFactory.class.getSimpleName();

	/**
	 * Maps log name to logger. It is guarded only by the synchronized static methods, and entries
	 * are never removed.
	 */
	private static HashMap loggers = new HashMap();

	/**
	 * Return a CorporateLevelLogger object used only for tracing, named after the configured product and instance.
	 */
    public static synchronized CorporateLevelLogger getTraceLogger(ConfigData config)
    {
    	String prodCode = getProductCode(config);
        String instance = getInstanceName(prodCode, config);
        return getTraceLogger(prodCode, instance, config);
    }

    /**
     * Return a CorporateLevelLogger object used only for tracing. A non-null component is included in the log name.
     */
    public static synchronized CorporateLevelLogger getTraceLogger(String component, ConfigData config)
    {
        String prodCode = getProductCode(config);
        String instance = getInstanceName(prodCode, config);

        // A null component gives the name without a component, so it shares that cached logger.
        if (component == null)
        {
            return getTraceLogger(prodCode, instance, config);
        }
        return getTraceLogger(prodCode, instance, component, config);
    }
    
	/**
	 * Return a CorporateLevelLogger object used only for tracing.
	 */
	public static synchronized CorporateLevelLogger getTraceLogger(String prodCode, String instance, ConfigData config)
	{
	    String name;
	    if (instance == null)
	    {
	      name = prodCode + "_trace";    	
	    }
	    else
	    {
	      name = prodCode + "_" + instance + "_trace";
	    }
		return getLogger(prodCode, instance, name, config);
	}
	
    /**
     * Return a CorporateLevelLogger object used only for tracing. The component is included in the file name.
     */
    public static synchronized CorporateLevelLogger getTraceLogger(String prodCode, String instance, String component, ConfigData config)
    {
        String name;
        if (instance == null)
        {
          // The component comes before the instance: "P_C_I_trace".
          name = prodCode + "_" + component + "_trace";        
        }
        else
        {
          name = prodCode + "_" + component + "_" + instance + "_trace";
        }

        return getLogger(prodCode, instance, name, config);
    }
	

	/**
	 * Return the cached logger with the given name, or create it with a JLogFormatter and a FileHandler writing to
	 * the log directory (a ConsoleHandler if that directory is unknown).
	 * 
	 * @param name
	 * The file name and the log name.
	 */
	private static synchronized CorporateLevelLogger getLogger(
			String prodCode,
			String instance,
			String name, ConfigData config) {
		final String METHOD = "getLogger";
		// On a cache hit the logger is returned unchanged. Changing its settings needs an explicit
		// updateTraceParms call.
		CorporateLevelLogger log = (CorporateLevelLogger)loggers.get(name);
		if (log == null) {
			log = new PDLogger(name);
			// The logger is cached before its handlers are attached.
			loggers.put(name, log);
			LogEventFormatter formatter = new JLogFormatter(prodCode, instance);
			String logPath = getLogFileDir(config, prodCode);
			
			if ( logPath != null ) {
				// Log directory known. Setup file handler.
				String fileName = logPath + name + ".log";
				com.ibm.log.FileHandler file = new FileHandler(name, fileName);
				Properties props = new Properties();
				props.setProperty("addLineSeparator", "false");
				file.setConfig(props);
				file.setFormatter(formatter);
				// These defaults apply unless updateTraceParms finds positive configured values.
				file.setMaxFiles(defaultMaxFiles);
				file.setMaxFileSize(defaultMaxFileSize); // kB
	
				log.addLogEventListener(file);
				// Called after the listener is added, so the configured limits reach this file
				// handler.
				updateTraceParms(log, config);
			} else {
				// No log directory. Write to console.
				com.ibm.log.ConsoleHandler console = new com.ibm.log.ConsoleHandler(name);
				console.setFormatter(formatter);
				log.addLogEventListener(console);
				updateTraceParms(log, config);
			}
			// The configured level is saved, INFO is forced for the start-up message, then the
			// saved level is restored.
			Level level = log.getLevel();
			
			log.setLevel(Level.INFO);
			log.text(Level.INFO, CLASS, METHOD, "Trace logger initialized successfully");
			log.setLevel(level);
		}
		return log;
	}

	/*
	 * Maps the configured trace level name to a JLog level.
	 */
	private static Level jlogLevelFromString() throws DataFormatException {
		Level level;
		// Upper-cases the shared traceLevel field in place. A null value throws
		// NullPointerException.
		traceLevel = traceLevel.toUpperCase();
		if ( traceLevel.equals("OFF") ) {
			level = Level.OFF;
		} else if ( traceLevel.equals("FATAL") ) {
			level = Level.FATAL;
		} else if ( traceLevel.equals("ERROR") ) {
			level = Level.ERROR;
		} else if ( traceLevel.equals("WARN") ) {
			level = Level.WARN;
		} else if ( traceLevel.equals("INFO") ) {
			level = Level.INFO;
		} else if ( traceLevel.equals("DEBUG_MIN") ) {
			level = Level.DEBUG_MIN;
		} else if ( traceLevel.equals("DEBUG_MID") ) {
			level = Level.DEBUG_MID;
		} else if ( traceLevel.equals("DEBUG_MAX") ) {
			level = Level.DEBUG_MAX;
		} else if ( traceLevel.equals("ALL") ) {
			level = Level.ALL;
		} else {
			throw new DataFormatException(traceLevel + " is not a valid trace level.");
		}
		return level;
	}

	/**
	 * Adjust the trace level and the file handler limits from the current settings.
	 */
	public static void updateTraceParms(CorporateLevelLogger trace, ConfigData config)
    {
		String METHOD = "updateTraceParms";
		// The settings are re-read on every call, so a changed configuration takes effect here.
		parseEnvironmentSettings(config);         
		
		try {
			Level level = jlogLevelFromString();
			trace.setLevel(level);
		} catch (DataFormatException e) {
			trace.text(Level.ERROR, CLASS, METHOD, e.getMessage());
		} 

        
        LogEventListener[] listeners = trace.getLogEventListeners();
        for(int i = 0; i < listeners.length; i++)
        {
            try 
            {
                // A console listener fails this cast and only produces a warning.
                com.ibm.log.FileHandler fileHandler = (com.ibm.log.FileHandler)listeners[i];
                // A value of zero or less leaves that limit as it was.
                if (maxFiles > 0)
                {
                    fileHandler.setMaxFiles(maxFiles);
                }
                if (maxFileSize > 0)
                {
                    fileHandler.setMaxFileSize(maxFileSize);
                }
            }   
            catch (ClassCastException e)
            {
                trace.text(Level.WARN, CLASS, METHOD, "Log listener " + listeners[i].getClass().getName() + 
                        " is not a FileHandler");
            }
        }
    }
	
	/**
	 * JLogFormatter formats trace log entries as " - " separated fields.
	 * 
	 */
	private static class JLogFormatter extends Formatter {

		private static final long serialVersionUID = -8834744493199090898L;
		public static final String SUBFIELD_SEPARATOR = " - ";
		String prodCode, instance;
		
		private transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		private transient SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSSZ");
		private transient StringBuffer dateBuf = new StringBuffer();
		/**
		 * The SimpleDateFormat fields and dateBuf are shared by all threads, so getFormattedDate
		 * locks on this object.
		 */
		private transient Object dateLock = new Object();
		
		public JLogFormatter(String prodCode, String instance) {
			this.prodCode = prodCode;
			this.instance = instance;
		}
		
		/**
		 * Provide a common header for all trace logs with product and Java information.
		 */
		@Override
		public String getHeader() {
			return new StringBuffer(
					                getHeaderBumper()).append(eol)
							        .append(getFormattedProductInfo())
									.append(getFormattedJavaInfo())
									.append(getHeaderBumper())
									.append(eol).toString();
		}

		protected String getFormattedProductInfo() {
			return new StringBuffer("   Product Code      ")
			        .append(prodCode).append(eol)
			        .append("   instance          ")
			        .append(instance == null? "n/a" : instance).append(eol)
			        .toString();
		}
		
		@Override
		public String format(LogEvent event)
		{
	        // Any failure is printed to stderr and an empty entry is returned, so one bad event
	        // does not stop the handler.
	        try
	        {
				StringBuffer bfr = new StringBuffer(256);
				String attrib = null;
				
				Date dateTime = new Date(event.getTimeStamp());
				bfr.append(new StringBuffer(
							"[").
							append(getFormattedDate(dateTime)).
							append("]").toString());
				bfr.append(SUBFIELD_SEPARATOR);
				bfr.append(getLevelStr(event.getLevel().getValue()));
	
				bfr.append(SUBFIELD_SEPARATOR);
				// A null server name throws here, which makes the whole entry empty.
				bfr.append(getShortServerName(event.getServer()));
				
				bfr.append(SUBFIELD_SEPARATOR);
				attrib = event.getThreadName();
				bfr.append(attrib == null ? "" : attrib);
				bfr.append(SUBFIELD_SEPARATOR);
				attrib = event.getLoggingClass();
				bfr.append(attrib == null ? "" : attrib);
				bfr.append(".");
				attrib = event.getLoggingMethod();
				bfr.append(attrib == null ? "" : attrib);
				
				bfr.append(SUBFIELD_SEPARATOR);
				bfr.append(getText(event));
				
				return bfr.toString();
	        }
	        catch (Throwable t)
	        {
	            t.printStackTrace();
	        }
	        
	        // Something went wrong, log an empty entry.
	        return "";
		}
		
		/*
		 * Strips the domain from the host name in the event's "server" field.
		 */
		private String getShortServerName(String longHost) {
			int at = longHost.indexOf(".");
			return longHost.substring(0, at == -1 ? longHost.length() : at);
		}
		
		/**
		 * Every result is five characters wide, so the fields line up. Both 6000 and 7000 print
		 * ERROR, and any other value prints OTHER.
		 */
		protected String getLevelStr(int val) {
			String rval;

			switch (val) {
			case 1000 :
				rval = " MAX ";
				break;
			case 2000 :
				rval = " MID ";
				break;
			case 3000 :
				rval = " MIN ";
				break;
			case 4000 :
				rval = "INFO ";
				break;
			case 5000 :
				rval = "WARN ";
				break;
			case 6000 :
				rval = "ERROR";
				break;
			case 7000 :
				rval = "ERROR";
				break;
			
			default :
				rval = "OTHER";
				break;
			}

			return rval;
		}
		
		private String getFormattedDate(Date date) {
			String s;

			synchronized (dateLock) {
				dateBuf.setLength(0);
				dateBuf.append(dateFormat.format(date)).append('T').append(
						timeFormat.format(date));
				s = dateBuf.toString();
			}

			return s;
		}

	}

}
