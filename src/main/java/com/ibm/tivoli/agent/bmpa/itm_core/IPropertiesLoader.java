/*
 * Reads a Properties set from a stream, failing with ApplicationException.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;
import java.io.InputStream;
import java.util.Properties;

@ImplementedBy(PropertiesLoader.class)
public interface IPropertiesLoader {
	Properties load(InputStream inputStream) throws ApplicationException;
}
