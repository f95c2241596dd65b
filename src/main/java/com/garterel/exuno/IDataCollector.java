/*
 * Defines what a data collector must provide: four descriptive string getters, a connection test,
 * and a collect call that takes connection details and options.
 */
package com.garterel.exuno;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.ITestConnectionResult;

public interface IDataCollector {

  String getCollectorType();

  String getCollectorVersion();

  String getCollectorLabel();

  String getCollectorDescription();

  /**
   * Reports its outcome as a result object and, unlike collect, declares no checked exception.
   */
  ITestConnectionResult testConnection(ConnectionInfo connectionInfo);

  ICollectionResult collect(ConnectionInfo connectionInfo, CollectionOptions collectionOptions) throws ExUnoException;

}
