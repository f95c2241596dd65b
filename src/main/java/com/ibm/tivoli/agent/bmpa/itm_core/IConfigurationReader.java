/*
 * Declares how configuration values are read, both at top level and for a subnode given by
 * affinity and index; Guice binds it to ConfigurationReader by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(ConfigurationReader.class)
public interface IConfigurationReader {
    String read(IConfiguration configurationName)
            throws ApplicationException;

    /**
     * Unlike read, declares no checked exception, so callers are not made to handle a failure.
     */
    String readOptional(IConfiguration configurationName);

    String getProductCode();

    String readSubnode(String affinity, int index, IConfiguration configuration)
            throws ApplicationException;

    String readOptionalSubnode(String affinity, int index, IConfiguration configuration)
            throws ApplicationException;
}
