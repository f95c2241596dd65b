/*
 * Pairs a product code with the list of configuration variables that a data provider needs.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.List;

public interface IDataProviderConfigurationVariables {
    String getProductCode();

    List<IConfigurationVariable> getVariables();
}
