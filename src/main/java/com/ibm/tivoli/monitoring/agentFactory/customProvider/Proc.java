package com.ibm.tivoli.monitoring.agentFactory.customProvider;

import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.Level;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * <p> Proc.java is a class used to provide process control
 * support: it runs a command and collects its output.
 */
public class Proc {
	private static final String CLASS = Proc.class.getSimpleName();
	public static final String Copyright = "Licensed Materials - Property of Example Vendor.  5724-C04 (C) Copyright Example Vendor 2006.  " +
		"All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure" +
		"restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * TIMEOUT is in seconds, while timeout is in milliseconds: 30 gives 30000.
     */
    int TIMEOUT = 30;  // seconds
    InputStream out = null;
    InputStream err = null;
    Process p  = null;
    Reader r = null;
    Reader re = null;
    int timeout = TIMEOUT * 1000;
	protected CorporateLevelLogger trace;
	
    /**
     * timeout is in milliseconds, and -1 selects 30000. A value of 0 makes getOutput wait with no
     * limit. Any other negative value makes Thread.join throw IllegalArgumentException.
     */
    public Proc(int timeout, CorporateLevelLogger trace) {
    	this.trace = trace;
        if (timeout == -1) {
          this.timeout = TIMEOUT * 1000;
        }
        else {
    	  this.timeout = timeout;
        }
    }

    /**
     * Returns the stdout data collected by Reader. It does not check the exit status, and stderr
     * data is discarded.
     */
    public static Vector runShellCommand(String command[], int timeout, CorporateLevelLogger trace)
		throws Exception
	{
		final String METHOD="runShellCommand";
        if (trace != null)  trace.entry(Level.DEBUG_MID, CLASS, METHOD, command, timeout + "");
        
        Proc p = new Proc(timeout, trace);
        p.startProcess(command);
        
        if (trace != null)  trace.exit(Level.DEBUG_MID, CLASS, METHOD);
        return p.getOutput();
    }

    public void startProcess(String command[]) throws IOException {
    	final String METHOD = "startProcess";
    	// The command string is built only when DEBUG_MID is enabled.
    	if (trace != null && trace.isLoggable(Level.DEBUG_MID)) {
    		String cmd = "";
    		for (int i = 0; i < command.length; i++) {
    			if (i > 0)
    				cmd += " ";
    			cmd += command[i];
    		}
    		if (trace != null)  trace.entry(Level.DEBUG_MID, CLASS, METHOD, cmd);
    	}
    	
		try {
    	  p = Runtime.getRuntime().exec(command);
          out = p.getInputStream();
          err = p.getErrorStream();
    	}
    	catch (Throwable t) {
          if (trace != null)  trace.exception(Level.DEBUG_MID, CLASS, METHOD, t);
          // The precise rethrow compiles under "throws IOException" because the try block can
          // throw only IOException or unchecked exceptions.
          throw t;
    	}
    	if (trace != null)  trace.exit(Level.DEBUG_MID, CLASS, METHOD);
    }

    /**
     * Reads stdout and stderr on separate threads and returns the stdout data,
     * waiting at most the timeout for stdout and a further 5 seconds for stderr.
     */
    public Vector getOutput() throws InterruptedException
    {
        Vector output = null;
        try {
          // Both streams are drained at once, so a child blocked on a full stderr pipe cannot
          // stall stdout.
          r = new Reader(out);
          re = new Reader(err);
          r.start();
          re.start();

          r.join(timeout);
          if (r.isAlive()) {
        	  // the command ran past the timeout: end it and what it started, which ends the readers
        	  p.descendants().forEach(ProcessHandle::destroyForcibly);
        	  p.destroyForcibly();
          }
          if (re.isAlive()) {
        	  // The stderr reader gets 5 more seconds. After that it is left running.
        	  re.join(5000);
          }
          
          // After a timeout this holds only what was read before the kill.
          output = r.getData();
        } catch(Throwable t) {
	        t.printStackTrace();
	        throw t;
        }
        return output;
    }

}
