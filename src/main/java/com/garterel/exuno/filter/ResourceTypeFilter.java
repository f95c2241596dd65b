/*
 * Keeps every resource whose type is in the filter's set. It gathers them type by type into a new
 * mutable result and converts that back. Types missing from the input are skipped, so an input
 * with none of them gives an empty result. Relationships are not copied across.
 */
package com.garterel.exuno.filter;

import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.MutableCollectionResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Has a one or more Resource Types to filter on.
 *
 */
public class ResourceTypeFilter implements IFilter {
  private HashSet<String> resourceTypes;

  public ResourceTypeFilter(String resourceType) {
    if (resourceType == null) {
      throw new IllegalArgumentException("Constructor must include at least one Resource type.");
    }
    this.resourceTypes = new HashSet<>();
    // A single type is wrapped in a one-element set, so both constructors share the same apply.
    this.resourceTypes.add(resourceType);
  }

  public ResourceTypeFilter(Set<String> resourceTypes) {
    if (resourceTypes == null || resourceTypes.isEmpty()) {
      throw new IllegalArgumentException("Constructor must include at least one Resource type.");
    }
    // Copying into a new set means later changes to the caller's set do not change this filter.
    this.resourceTypes = new HashSet<>(resourceTypes);
  }

  public CollectionResult apply(CollectionResult collectionResult) {
    return apply(new MutableCollectionResult(collectionResult)).toCollectionResult();
  }

  private MutableCollectionResult apply(MutableCollectionResult collectionResult) {
    MutableCollectionResult resultToReturn = new MutableCollectionResult();
    // The loop follows the set's hash order, so resources are added grouped by type in that order,
    // not in the order the caller gave.
    for (String resourceType : this.resourceTypes) {
      if (collectionResult.hasResourceType(resourceType)) {
        resultToReturn.addResources(collectionResult.getResourcesOfType(resourceType));
      }
    }
    return resultToReturn;
  }

  public HashSet<String> getResourceTypes() {
    // Returns the internal set itself, so a caller that changes it changes this filter.
    return this.resourceTypes;
  }
}
