/*
 * Marks the xd initializer type, which Guice resolves to XdInitializer unless a binding overrides
 * it.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.google.inject.ImplementedBy;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderInitializer;

@ImplementedBy(XdInitializer.class)
public interface IXdInitializer extends IDataProviderInitializer {
	
}
