/*
 * Declares the saver, bound to ConfigurationSaver by default, that records the product code and
 * writes a subnode's variable into a Properties object the caller supplies.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

import java.util.Properties;

@ImplementedBy(ConfigurationSaver.class)
public interface IConfigurationSaver {
    void saveProductCode(String productCode);

    void saveVariable(String subnodeName, IConfigurationVariable configurationVariable, Properties targetProperties)
            throws ApplicationException;
}
