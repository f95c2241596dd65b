/*
 * Keeps only the resources of one type and rebuilds each one with its type, label, name, keys and
 * events, plus only the metrics whose type is in the filter's set. The public apply first checks
 * that the type is present. It then wraps the input in a mutable result, fills a fresh mutable
 * result and converts that back. The input's relationships are copied across whole.
 */
package com.garterel.exuno.filter;

import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.MutableCollectionResult;
import com.garterel.exuno.result.MutableResource;

import java.util.HashSet;
import java.util.Set;

/**
 * Has a single Resource Type that it will apply to and then copies metrics
 * that match the type set.
 *
 */
public class MetricTypeFilter implements IFilter {
  private String resourceType;
  private HashSet<String> metricTypes;

  public MetricTypeFilter(String resourceType, Set<String> metricTypes) {
    if (resourceType == null || metricTypes == null || metricTypes.isEmpty()) {
      throw new IllegalArgumentException("Constructor must include a Resource type and at least one Metric type.");
    }
    this.resourceType = resourceType;
    // Copying into a new set means later changes to the caller's set do not change this filter.
    this.metricTypes = new HashSet<>(metricTypes);
  }

  public CollectionResult apply(CollectionResult collectionResult) {
    if (!collectionResult.hasResourceType(this.resourceType)) {
      // This path returns an argument-free result, so the input's relationships are not kept here,
      // unlike the main path.
      return new CollectionResult();
    }
    return apply(new MutableCollectionResult(collectionResult)).toCollectionResult();
  }

  private MutableCollectionResult apply(MutableCollectionResult collectionResult) {
    MutableCollectionResult resultToReturn = new MutableCollectionResult();
    resultToReturn.addRelationships(collectionResult.getRelationships());
    for (IResource resource : collectionResult.getResourcesOfType(this.resourceType)) {

      // Metrics are left out of the constructor so that only the matching ones are added on the
      // next line.
      MutableResource filteredResource = new MutableResource(resource.getType(), resource.getTypeLabel(), resource.getName(), resource.getKeys(), resource.getEvents());
      filteredResource.addMetrics(resource.getMetrics(this.metricTypes));

      resultToReturn.addResource(filteredResource);
    }
    return resultToReturn;
  }


  public String getResourceType() {
    return resourceType;
  }

  public HashSet<String> getMetricTypes() {
    // Returns the internal set itself, so a caller that changes it changes this filter.
    return this.metricTypes;
  }
}
