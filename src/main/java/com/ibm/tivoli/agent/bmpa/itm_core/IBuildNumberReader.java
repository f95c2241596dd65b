/*
 * Reads the build number string; bound to BuildNumberReader by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(BuildNumberReader.class)
public interface IBuildNumberReader {
	String read() throws ApplicationException;
}
