/*
 * Supplies the parts of a data provider definition through Guice providers: attribute groups, task
 * handlers, an initializer and configuration variables. Each getter calls its provider at call
 * time and caches nothing, so what comes back follows the providers' bindings.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;
import java.util.Set;

public class DataProviderDefinitionFactory implements IDataProviderDefinitionFactoryEx {
	private final Provider<IDataProviderConfigurationVariables> configurationVariablesProvider;
	private final Provider<Set<IAttributeGroup>> attributeGroupsProvider;
	private final Provider<IDataProviderInitializer> dataProviderInitializerProvider;
	private final Provider<Set<ITaskHandler>> taskHandlersProvider;

	/**
	 * Not public, so only code in this package or the injector can call it.
	 */
	@Inject
	DataProviderDefinitionFactory(
		Provider<IDataProviderConfigurationVariables> configurationVariablesProvider,
		Provider<Set<IAttributeGroup>> attributeGroupsProvider,
		Provider<IDataProviderInitializer> dataProviderInitializerProvider,
		Provider<Set<ITaskHandler>> taskHandlersProvider
		)
	{
		this.configurationVariablesProvider = configurationVariablesProvider;
		this.attributeGroupsProvider = attributeGroupsProvider;
		this.dataProviderInitializerProvider = dataProviderInitializerProvider;
		this.taskHandlersProvider = taskHandlersProvider;
	}

	@Override
	public List<IAttributeGroup> getAttributeGroups() {
		// Copies the set into an immutable list in the set's iteration order, so callers cannot
		// modify it; Guava rejects null elements with NullPointerException.
		return ImmutableList.copyOf(this.attributeGroupsProvider.get());
	}

	@Override
	public List<ITaskHandler> getTaskHandlers() {
		return ImmutableList.copyOf(this.taskHandlersProvider.get());
	}

	@Override
	public IDataProviderInitializer getDataProviderInitializer() {
		return this.dataProviderInitializerProvider.get();
	}

	@Override
	public IDataProviderConfigurationVariables getVariables() {
		return this.configurationVariablesProvider.get();
	}
}
