/*
 * Takes unfiltered properties, a product code and the keys to filter, and returns the filtered
 * properties.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;
import java.util.List;
import java.util.Properties;

@ImplementedBy(EnvironmentPasswordFilter.class)
public interface IEnvironmentPasswordFilter {
	Properties filter(Properties unfilteredProperties, String productCode, List<String> keysToFilter);
}
