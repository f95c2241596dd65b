/*
 * Extends the definition factory with the attribute groups, task handlers, initializer and
 * configuration variables a provider uses.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.List;

public interface IDataProviderDefinitionFactoryEx extends IDataProviderDefinitionFactory {
	List<IAttributeGroup> getAttributeGroups();

	List<ITaskHandler> getTaskHandlers();

	IDataProviderInitializer getDataProviderInitializer();

	IDataProviderConfigurationVariables getVariables();
}
