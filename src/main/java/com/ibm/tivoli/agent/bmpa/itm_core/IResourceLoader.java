/*
 * Opens a named resource as a stream, failing with ApplicationException.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;
import java.io.InputStream;

@ImplementedBy(ResourceLoader.class)
public interface IResourceLoader {
	InputStream getResourceAsStream(String resourceName) throws ApplicationException;
}
