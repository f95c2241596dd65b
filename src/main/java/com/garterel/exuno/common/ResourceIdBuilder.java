package com.garterel.exuno.common;

import com.garterel.exuno.logging.ExUnoLogger;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class ResourceIdBuilder {

  private String delimiter = " | ";
  private String pointer = " => ";
  private boolean includeMetricType = true;
  private boolean includeMetricValue = true;
  private String resourceType;
  private HashMap<String, String> keyMetrics;

  /**
   * Creates a Resource ID Builder with a required Resource Type.
   *
   * @param resourceType the Resource Type
   */
  public ResourceIdBuilder(String resourceType) {
    ExUnoLogger.debug("Initializing ResourceIdBuilder");
    // Only null is rejected. An empty Resource Type is accepted.
    if (resourceType == null) {
      throw new IllegalArgumentException("Resource Type may not be null");
    }
    this.resourceType = resourceType;
    this.keyMetrics = new HashMap<>();
  }

  /**
   * Creates a Resource ID Builder with a required Resource Type and a first Key Metric.
   *
   * @param resourceType the Resource Type
   * @see ResourceIdBuilder#ResourceIdBuilder(String)
   * @see ResourceIdBuilder#addKeyMetric(String, String)
   */
  public ResourceIdBuilder(String resourceType, String keyMetricType, String keyMetricValue) {
    // This constructor must run first so keyMetrics exists before addKeyMetric uses it.
    this(resourceType);
    ExUnoLogger.debug("Adding Key Metrics");
    addKeyMetric(keyMetricType, keyMetricValue);
  }

  /**
   * Adds a Metric Key Pair to the Key Metric Collection that is used to build the ID.
   * Key Pairs are sorted in the ID. If the type or the value is null the pair is not added.
   *
   * @param metricType  the type of the Key Metric
   * @param metricValue the value of the Key Metric
   * @see ResourceIdBuilder#delimiter
   * @see ResourceIdBuilder#pointer
   */
  public void addKeyMetric(String metricType, String metricValue) {
    ExUnoLogger.trace("Adding Key Metric of type '" + metricType + "' and value '" + metricValue + "'");
    // Null pairs are dropped silently, but the trace above still logs them.
    if (metricType != null && metricValue != null) {
      // A repeated type replaces the earlier value, so the last value added for a type is the one
      // built into the ID.
      this.keyMetrics.put(metricType, metricValue);
    }
  }

  /**
   * Builds the final Resource ID by appending Key Pair types and values to the Resource Type.
   * The delimiter and pointer are used to distinguish between the Resource Type and Metric and to
   * indicate the type and value of key metrics respectively. Key Metrics are sorted into the ID
   * based upon Metric Type.
   *
   * @return a String value for the built Resource ID
   * @see ResourceIdBuilder#delimiter
   * @see ResourceIdBuilder#pointer
   */
  public String build() {
    ExUnoLogger.trace("Building Resource ID");
    // With no key metrics, the built ID equals the Resource Type.
    String resourceId = this.resourceType;
    // TreeSet orders types by natural String order, which is case-sensitive, so the ID does not
    // depend on HashMap iteration order. For example, type "Host" with b=2 then a=1 builds "Host |
    // a => 1 | b => 2".
    Set<String> sortedKeys = new TreeSet<>(keyMetrics.keySet());
    for (String type : sortedKeys) {
      // The delimiter goes before every pair, not only after the Resource Type. If both flags are
      // false, the loop adds nothing and the ID is just the Resource Type.
      if (this.includeMetricType && this.includeMetricValue) {
        resourceId += this.delimiter + type + pointer + this.keyMetrics.get(type);
      } else if (this.includeMetricType) {
        // Without values, the pointer is never written.
        resourceId += this.delimiter + type;

      } else if (this.includeMetricValue) {
        resourceId += this.delimiter + this.keyMetrics.get(type);
      }
    }
    ExUnoLogger.trace("Built Resource ID: " + resourceId);
    return resourceId;
  }

  /**
   * Get the Resource ID Delimiter String. This String is used to separate the Resource Type
   * String from the rest of the ID.
   * @return A String used to separate the Resource Type from the rest of the ID.
   */
  public String getDelimiter() {
    return delimiter;
  }

  /**
   * This operation will set the Resource ID Delimiter String. If the new delimiter is null, the
   * old delimiter String will continue to be used. The delimiter is used to separate the Resource
   * Type from the rest of the ID.
   * @param delimiter A String used to separate the Resource Type from the rest of the ID.
   */
  public void setDelimiter(String delimiter) {
    if (delimiter != null) {
      this.delimiter = delimiter;
    }
  }

  /**
   * Get the Key Metric Pointer String. This String is used to separate the Resource Key Metric
   * Type and Value.
   * @return A String used to separate the Resource Key Metric Type and Value.
   */
  public String getPointer() {
    return pointer;
  }

  /**
   * This operation will set the Key Metric Pointer String. If the new pointer is null, the
   * old pointer String will continue to be used. The pointer is used to separate the Resource Key
   * Metric Type and Value in the ID.
   * @param pointer A String used to separate the Resource Key Metric Type and Value in the ID.
   */
  public void setPointer(String pointer) {
    if (pointer != null) {
      this.pointer = pointer;
    }
  }

  /**
   * Set whether the Resource Key Metric types should be included in the final Resource ID.
   *
   * @param includeMetricType true for include; false for no include
   */
  public void setIncludeMetricType(boolean includeMetricType) {
    this.includeMetricType = includeMetricType;
  }

  /**
   * Set whether the Resource Key Metric values should be included in the final Resource ID.
   *
   * @param includeMetricValue true for include; false for no include
   */
  public void setIncludeMetricValue(boolean includeMetricValue) {
    this.includeMetricValue = includeMetricValue;
  }

}
