package com.garterel.exuno.common;

/**
 * Below is a set of expected Tags that should be applied to Metrics reported to ExUno.
 *
 *
 */
public class Tags {

  public static final String KEY = "Key"; // Indicates a metric with a value unchanging over time that defines a resource

  public static final String COUNTER = "Counter"; // Cumulative counter that provides a snapshot at the moment requested

  public static final String COUNTER_32 = "Counter.32"; // 32-bit version of the Counter.

  public static final String COUNTER_64 = "Counter.64"; // 64-bit version of the Counter.

  public static final String CONFIGURATION = "Configuration"; // Indicates a configuration metric

  public static final String PERFORMANCE = "Performance"; // indicates a performance counter

  public static final String CPU = "CPU"; // indicates a CPU specific metric

  public static final String MEMORY = "Memory"; // indicates a MEMORY specific metric

}
