/*
 * Writes the client environment to the debug log with secret values hidden. dumpEnvironment
 * collects the names of configuration variables flagged as filtered and passes them, with the
 * product code, to the password filter, which masks the matching values. It then logs each
 * key=value pair, skipping any key whose name contains "password" or "passwd" in any letter case.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class EnvironmentLogger implements IEnvironmentLogger {

	private IClientInterface clientInterface;
	private IEnvironmentPasswordFilter environmentPasswordFilter;

	@Inject
	public EnvironmentLogger(IClientInterface clientInterface,
			IEnvironmentPasswordFilter environmentPasswordFilter) {
		this.clientInterface = clientInterface;
		this.environmentPasswordFilter = environmentPasswordFilter;
	}

	/**
	 * Selects the variables whose isFiltered flag is set; it is stateless, so one static instance
	 * serves every logger.
	 */
	private static final Predicate<IConfigurationVariable> isFiltered = new Predicate<IConfigurationVariable>() {
		@Override
		public boolean apply(IConfigurationVariable variable) {
			return variable.isFiltered();
		}
	};

	private static final Function<IConfigurationVariable,String> getName = new Function<IConfigurationVariable,String>() {
		@Override
		public String apply(IConfigurationVariable variable) {
			return variable.getName();
		}
	};

	@Override
	public void dumpEnvironment(
			IDataProviderConfigurationVariables dataProviderConfigurationVariables) {
		Properties environment = clientInterface.getEnvironment();
		List<IConfigurationVariable> variables = dataProviderConfigurationVariables
				.getVariables();
		Iterable<IConfigurationVariable> filteredVariables = Iterables.filter(
				variables, isFiltered);
		// Lists.transform returns a lazy view, so the filtered iterable is first copied into a
		// fixed list for it to map over.
		List<String> filteredVariableNames = Lists.transform(
				ImmutableList.copyOf(filteredVariables), getName);
		String productCode = dataProviderConfigurationVariables
				.getProductCode();
		Properties filteredEnvironment = this.environmentPasswordFilter.filter(
				environment, productCode, filteredVariableNames);
		Enumeration keys = filteredEnvironment.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// This check is a second layer that drops such keys entirely even when the filter did
			// not mask them, e.g. DB_Password is lowercased and never logged.
			if (!key.toLowerCase().contains("password") && !key.toLowerCase().contains("passwd")) {
				ApplicationLogger.debug(key + "=" + filteredEnvironment.getProperty(key));
			}
		}
	}
}
