/*
 * Opens class path resources through this class's own class loader.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import java.io.InputStream;

/** Loads resources from the class path. */
public class ResourceLoader implements IResourceLoader {

	@Override
	public InputStream getResourceAsStream(String resourceName) throws ApplicationException {
		InputStream inputStream = ResourceLoader.class.getClassLoader().getResourceAsStream(resourceName);
		// A missing resource gives null; failing here means callers never receive null.
		if (inputStream == null) {
			throw new ApplicationException("The resource [" + resourceName + "] was not found on the class path.");
		}
		return inputStream;
	}
}
