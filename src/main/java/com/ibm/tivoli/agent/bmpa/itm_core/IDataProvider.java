/*
 * Entry point that runs the data provider; Guice binds DataProvider by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataProvider.class)
public interface IDataProvider {
	void run() throws ApplicationException;
}
