/*
 * Lists the configuration variables this data provider declares under product code "KVD". The
 * required list is an empty immutable constant, so getVariables currently returns a new, empty and
 * mutable ArrayList on each call.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.google.common.collect.ImmutableList;
import com.ibm.tivoli.agent.bmpa.itm_core.ConfigurationVariable;
import com.ibm.tivoli.agent.bmpa.itm_core.IConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.IConfigurationVariable;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderConfigurationVariables;

import java.util.ArrayList;
import java.util.List;

public class XdRequiredAndOptionalConfigurationVariables implements IDataProviderConfigurationVariables {
	/**
	 * ImmutableList.of() with no arguments gives an empty list that can never be changed.
	 */
	private static final List<IConfigurationVariable> REQUIRED_CONFIGURATION_VARIABLES = ImmutableList
			.<IConfigurationVariable> of();

	@Override
	public String getProductCode() {
		return "KVD";
	}

	@Override
	public List<IConfigurationVariable> getVariables() {
		List<IConfigurationVariable> xdRequiredAndOptionalConfigVariables = new ArrayList<IConfigurationVariable>();
		// Copying into a fresh ArrayList lets callers add to the result, where adding to the
		// immutable constant would throw UnsupportedOperationException.
		xdRequiredAndOptionalConfigVariables.addAll(REQUIRED_CONFIGURATION_VARIABLES);
		return xdRequiredAndOptionalConfigVariables;
	}

	/**
	 * Wraps the ConfigurationVariable.Builder constructor for a given configuration type.
	 */
	private static ConfigurationVariable.Builder builder(IConfiguration type) {
		return new ConfigurationVariable.Builder(type);
	}
}
