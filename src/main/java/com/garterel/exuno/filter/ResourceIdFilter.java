/*
 * Picks out resources by ID. Each ID in the set that the input holds has its resource added to a
 * new mutable result, which is then turned back into a collection result. IDs missing from the
 * input are skipped silently, so an input holding none of them gives an empty result. This class
 * does not declare IFilter, and it does not copy relationships across.
 */
package com.garterel.exuno.filter;

import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.MutableCollectionResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Has one or more Resource IDs to filter on.
 *
 */
public class ResourceIdFilter {
  private HashSet<String> resourceIds;

  public ResourceIdFilter(String resourceId) {
    if (resourceId == null) {
      throw new IllegalArgumentException("Constructor must include at least one Resource type.");
    }
    this.resourceIds = new HashSet<>();
    // A single ID is wrapped in a one-element set, so both constructors share the same apply.
    this.resourceIds.add(resourceId);
  }

  public ResourceIdFilter(Set<String> resourceIds) {
    if (resourceIds == null || resourceIds.isEmpty()) {
      throw new IllegalArgumentException("Constructor must include at least one Resource type.");
    }
    // Copying into a new set means later changes to the caller's set do not change this filter.
    this.resourceIds = new HashSet<>(resourceIds);
  }

  public CollectionResult apply(CollectionResult collectionResult) {
    return apply(new MutableCollectionResult(collectionResult)).toCollectionResult();
  }

  private MutableCollectionResult apply(MutableCollectionResult collectionResult) {
    MutableCollectionResult resultToReturn = new MutableCollectionResult();
    for(String resourceId : this.resourceIds) {
      if(collectionResult.hasResource(resourceId)) {
        resultToReturn.addResource(collectionResult.getResourceById(resourceId));
      }
    }
    return resultToReturn;
  }

  public HashSet<String> getResourceIds() {
    // Returns the internal set itself, so a caller that changes it changes this filter.
    return this.resourceIds;
  }
}
