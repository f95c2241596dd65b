/*
 * Records named time points for each thread and reports the milliseconds or seconds elapsed since
 * or between them. All methods are static and share one HashMap of keys to Dates held in an
 * InheritableThreadLocal, so threads started after a thread's map exists begin with a reference to
 * that same map. captureTime creates the map on first use, init replaces it with an empty one, and
 * unset removes it; the reading methods never create it.
 */
package com.garterel.exuno.common;

import com.garterel.exuno.logging.ExUnoLogger;

import java.util.Date;
import java.util.HashMap;

public final class ExUnoTimer {

  // ***************************************************
  // TIME VARIABLES
  // ***************************************************

  private static final InheritableThreadLocal<HashMap<String, Date>> THREAD_LOCAL_TIME_POINTS = new InheritableThreadLocal<HashMap<String, Date>>();

  /**
   * Prevent instantiation.
   */
  private ExUnoTimer() {}

  private static HashMap<String, Date> get() {
    return THREAD_LOCAL_TIME_POINTS.get();
  }

  public static boolean initialized() {
    return ExUnoTimer.get() != null;
  }

  /**
   * Replaces any existing map, which discards the time points already captured on this thread.
   */
  public static void init() {
    ExUnoLogger.trace("Setting ThreadLocal ExUnoTimer");
    THREAD_LOCAL_TIME_POINTS.set(new HashMap<String, Date>());
    ExUnoLogger.trace("ThreadLocal ExUnoTimer Set");
  }

  public static void unset() {
    ExUnoLogger.trace("Unsetting ThreadLocal ExUnoTimer");
    THREAD_LOCAL_TIME_POINTS.remove();
    ExUnoLogger.trace("ThreadLocal ExUnoTimer Unset");
  }

  public static void captureTime(String key) {
    ExUnoLogger.trace("Saving Time Point as: " + key);
    if (!initialized()) init();
    captureTime(key, true);
  }

  /**
   * Stores the current time under the key and overwrites any earlier point with the same key.
   */
  public static void captureTime(String key, boolean logThisTime) {
    ExUnoLogger.trace("Saving Time Point as: " + key);
    if (!initialized()) init();
    if (logThisTime) ExUnoLogger.debug("Time Point '" + key + "'");
    get().put(key, new Date());
  }

  public static Long millisecondsSince(String key) {
    ExUnoLogger.trace("Calculating Time Since: " + key);

    if (!initialized()) {
      ExUnoLogger.warn("Time Point not found: " + key);
      // Returns 1 rather than 0 or null when no point exists, after logging a warning.
      return 1L;
    }

    Date timePoint = get().get(key);

    if (timePoint == null) {
      ExUnoLogger.warn("Time Point not found: " + key);
      return 1L;
    }

    long timeSince = new Date().getTime() - timePoint.getTime();
    ExUnoLogger.trace("Time Since '" + key + "' calculated as: " + timeSince);
    return timeSince;
  }

  public static Long millisecondsBetween(String key1, String key2) {
    ExUnoLogger.trace("Calculating Time Between Time Points '" + key1 + "' and '" + key2 + "'");

    if (!initialized()) {
      ExUnoLogger.warn("Time Point not found: " + key1);
      ExUnoLogger.warn("Time Point not found: " + key2);
      return 1L;
    }

    long key1ms = millisecondsSince(key1);
    long key2ms = millisecondsSince(key2);

    // Returns the absolute gap: points taken at 1000 and 1500 ms and read at 2000 ms give 1000 and
    // 500, so the result is 500.
    if (key1ms > key2ms) return key1ms - key2ms;
    else return key2ms - key1ms;
  }

  public static void logSecondsSince(String key) {
    logSecondsSince(key, "");
  }

  public static void logSecondsSince(String key, String message) {
    ExUnoLogger.trace("Logging Seconds Since: " + key);
    // Dividing by 1000.0 keeps the fraction, so 1500 ms is logged as 1.5 seconds.
    double seconds = millisecondsSince(key) / 1000.0;
    ExUnoLogger.debug("Run Time Since '" + key + "': " + seconds + " seconds. " + message);
  }
}
