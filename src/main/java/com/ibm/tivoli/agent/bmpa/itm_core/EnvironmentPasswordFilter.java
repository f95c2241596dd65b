/*
 * Returns a new copy of the given properties. A value whose key contains the product code followed
 * later by one of keysToFilter has every character replaced by an asterisk; all other values are
 * copied unchanged.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class EnvironmentPasswordFilter implements IEnvironmentPasswordFilter {
	@Override
	public Properties filter(Properties unfilteredProperties, String productCode, List<String> keysToFilter) {
		Properties filteredProperties = new Properties();
		Enumeration keys = unfilteredProperties.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			boolean shouldFilterThisValue = false;
			for (String keyToFilter : keysToFilter) {
				// Both parts go into a regular expression, e.g. product XY and name PASS match the
				// key K_XY_PASS_1 but not K_PASS_XY.
				if (key.matches(".*" + productCode + ".*" + keyToFilter + ".*")) {
					shouldFilterThisValue = true;
					break;
				}
			}
			String value = unfilteredProperties.getProperty(key);
			if (shouldFilterThisValue) {
				// The replacement keeps the value's length, so "abc" becomes "***".
				filteredProperties.setProperty(key, value.replaceAll(".", "*"));
			} else {
				filteredProperties.setProperty(key, value);
			}
		}
		return filteredProperties;
	}
}
