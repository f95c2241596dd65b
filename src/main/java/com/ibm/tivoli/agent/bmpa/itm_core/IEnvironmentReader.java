/*
 * Reads one named environment property; NodesFinder treats a null or empty result as absent.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(EnvironmentReader.class)
public interface IEnvironmentReader {
    String read(String environmentPropertyName);
}
