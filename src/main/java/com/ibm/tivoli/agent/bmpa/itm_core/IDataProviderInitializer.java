/*
 * Startup hook for a data provider; the default binding, DoNothingInitializer, is used unless
 * another is bound.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DoNothingInitializer.class)
public interface IDataProviderInitializer {
	void initialize() throws ApplicationException;
}
