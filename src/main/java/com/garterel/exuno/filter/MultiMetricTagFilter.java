/*
 * Runs each tag filter against the same input and joins the resources each one yields for its own
 * type into one list for a new result. Resources are not merged, so when two filters name the same
 * type, the list holds both filters' versions of those resources. Only resources are passed on.
 */
package com.garterel.exuno.filter;

import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.IResource;

import java.util.ArrayList;

/**
 * A filter composed of multiple metric tag filters that iterates over the array to apply them.
 *
 */
public class MultiMetricTagFilter implements IFilter {

  private ArrayList<MetricTagFilter> metricTagFilters;

  public MultiMetricTagFilter(ArrayList<MetricTagFilter> metricTagFilters) {
    if (metricTagFilters == null || metricTagFilters.isEmpty()) {
      throw new IllegalArgumentException("Constructor must include at least one MetricTagFilter.");
    }
    // The list is stored as given, not copied, so later changes by the caller change this filter.
    this.metricTagFilters = metricTagFilters;
  }

  public CollectionResult apply(CollectionResult collectionResult) {
    ArrayList<IResource> filteredResources = new ArrayList<IResource>();
    for (MetricTagFilter metricTagFilter : metricTagFilters) {
      CollectionResult filteredCollection = metricTagFilter.apply(collectionResult);
      filteredResources.addAll(filteredCollection.getResourcesOfType(metricTagFilter.getResourceType()));
    }
    return new CollectionResult(filteredResources);
  }
}
