package com.garterel.exuno.filter;

import com.garterel.exuno.result.CollectionResult;

/**
 * This is an example filter. It returns the original collection result that was passed in.
 *
 */
public class NoFilter implements IFilter {
  @Override
  public CollectionResult apply(CollectionResult collectionResult) {
    return collectionResult;
  }
}
