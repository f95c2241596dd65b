/*
 * Trims a collection result to the requested detail level: at RESOURCES it builds a new result
 * from the resources alone, and at any other level it returns the same result object it was given.
 */
package com.garterel.exuno.filter;

import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.result.CollectionResult;

/**
 * Ensures that the DetailLevel requested for a Collection Result is applied.
 *
 */
public class DetailLevelFilter implements IFilter {
  private CollectionOptions.DetailLevel detailLevel;

  public DetailLevelFilter(CollectionOptions.DetailLevel detailLevel) {
    this.detailLevel = detailLevel;
  }

  public CollectionResult apply(CollectionResult collectionResult) {
    if (this.detailLevel == CollectionOptions.DetailLevel.RESOURCES) {
      return onlyResources(collectionResult);
    } else {
      return collectionResult;
    }
  }

  /**
   * Only the resource list goes to the new result, so nothing else from the input can appear in
   * it.
   */
  private CollectionResult onlyResources(CollectionResult collectionResult) {
    return new CollectionResult(collectionResult.getResources());
  }

}
