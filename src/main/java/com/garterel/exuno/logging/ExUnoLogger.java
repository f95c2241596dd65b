/*
 * Routes log calls to an ILogger held per thread, and each level method does nothing when no
 * logger has been set for the calling thread. Because the holder is an InheritableThreadLocal,
 * threads started after set take the parent's logger. Every message is prefixed with a class name
 * taken from the stack by getCallerCallerClassName.
 */
package com.garterel.exuno.logging;

public final class ExUnoLogger
{
	private static final InheritableThreadLocal<ILogger> THREAD_LOCAL_LOGGER = new InheritableThreadLocal<ILogger>();
	
	private ExUnoLogger()
	{
	}
	
	private static ILogger get()
	{
		return THREAD_LOCAL_LOGGER.get();
	}
	
	
	public static void set(ILogger logger)
	{
		THREAD_LOCAL_LOGGER.set(logger);
		// The trace is sent after set so that it reaches the logger just installed.
		trace("ThreadLocal logger set.");
	}
	public static void unset()
	{
		// The trace comes before remove so that it is still delivered to the outgoing logger.
		trace("Usetting ThreadLocal logger.");
		THREAD_LOCAL_LOGGER.remove();
	}
	
	
	public static void fatal(String message)
	{
		ILogger logger = get();
		if (logger != null)
			logger.fatal(prependCallerClass(message));
	}
	public static void fatal(String message, Throwable throwable)
	{
		ILogger logger = get();
		if (logger != null)
			logger.fatal(prependCallerClass(message), throwable);
	}
	
	public static void error(String message)
	{
		ILogger logger = get();
		if (logger != null)
			logger.error(prependCallerClass(message));
	}
	public static void error(String message, Throwable throwable)
	{
		ILogger logger = get();
		if (logger != null)
			logger.error(prependCallerClass(message), throwable);
	}
	
	public static void warn(String message)
	{
		ILogger logger = get();
		if (logger != null)
			logger.warn(prependCallerClass(message));
	}
	public static void warn(String message, Throwable throwable)
	{
		ILogger logger = get();
		if (logger != null)
			logger.warn(prependCallerClass(message), throwable);
	}
	
	public static void info(String message)
	{
		ILogger logger = get();
		if (logger != null)
			logger.info(prependCallerClass(message));
	}
	public static void info(String message, Throwable throwable)
	{
		ILogger logger = get();
		if (logger != null)
			logger.info(prependCallerClass(message), throwable);
	}
	
	public static void debug(String message)
	{
		ILogger logger = get();
		if (logger != null)
			logger.debug(prependCallerClass(message));
	}
	public static void debug(String message, Throwable throwable)
	{
		ILogger logger = get();
		if (logger != null)
			logger.debug(prependCallerClass(message), throwable);
	}
	
	public static void trace(String message)
	{
		ILogger logger = get();
		if (logger != null)
			logger.trace(prependCallerClass(message));
	}
	public static void trace(String message, Throwable throwable)
	{
		ILogger logger = get();
		if (logger != null)
			logger.trace(prependCallerClass(message), throwable);
	}
	
	
	private static String prependCallerClass(String message)
	{
		return getCallerCallerClassName()+": "+message;
	}
	
	/**
	 * Walks the current stack, skipping this class and any frame whose class starts with
	 * java.lang.Thread, such as getStackTrace itself. The first remaining class is the one that
	 * called the logger, and the next class different from it is returned. For Differ called from
	 * a class Foo, even with recursive Differ frames in between, the prefix is Foo, not Differ.
	 */
	private static String getCallerCallerClassName()
	{ 
	    String callerClassName = null; 
	    String ownName = ExUnoLogger.class.getName();
	    final String threadClassPrefix = "java.lang.Thread";
	    for (StackTraceElement element : Thread.currentThread().getStackTrace()) 
	    { 
	        String className = element.getClassName(); 
	        if (!className.equals(ownName) && !className.startsWith(threadClassPrefix) ) 
	        { 
	            if (callerClassName == null) 
	            { 
	                callerClassName = className; 
	            } 
	            else if (!callerClassName.equals(className)) 
	            { 
	                return className;
	            } 
	        } 
	    }
	    
	    // Reached when no second distinct class exists; string concatenation in prependCallerClass
	    // then renders the prefix as null.
	    return null;
	}
}
