package com.garterel.exuno.filter;

import com.garterel.exuno.result.CollectionResult;

import java.io.Serializable;

/**
 * Provides a means of filtering data that is returned by a Producer
 * prior to being returned the source ExUno agent.
 *
 */
public interface IFilter extends Serializable {

  /**
   * Applies the filter to the collection result and returns the filter result.
   *
   * @param collectionResult Result of Collection to filter.
   * @return The filtered result. This can also be a new collection result.
   */
  public CollectionResult apply(CollectionResult collectionResult);


}
