/*
 * Loads Java properties from a stream, turning a read failure into ApplicationException; the
 * stream is left open for the caller to close.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader implements IPropertiesLoader {

	@Override
	public Properties load(InputStream inputStream) throws ApplicationException {
		Properties properties = new Properties();
		try {
			properties.load(inputStream);
		} catch (IOException e) {
			throw new ApplicationException("Caught an IOException while loading properties.", e);
		}
		return properties;
	}
}
