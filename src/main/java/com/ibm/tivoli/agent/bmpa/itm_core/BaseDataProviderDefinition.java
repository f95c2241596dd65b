/*
 * Obtains a definition factory from the subclass-supplied context during build, then forwards
 * requests for attribute groups, task handlers, configuration variables and the initializer to it.
 * build must run first, because until then each getter throws ApplicationException with its own
 * message.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.List;

/**
 * Base implementation of IDataProviderDefinition that delegates to the definition factory obtained from the
 * data provider context supplied by subclasses.
 */
public abstract class BaseDataProviderDefinition implements IDataProviderDefinition {

	private IDataProviderDefinitionFactoryEx definitionFactory;

	/**
	 * The argument is ignored and the getter below returns null; the working factory comes only
	 * from build.
	 */
	@Override
	public void setDataProviderDefinitionFactory(IDataProviderDefinitionFactory dataProviderDefinitionFactory) {
		// no-op
	}

	@Override
	public IDataProviderDefinitionFactory getDataProviderDefinitionFactory() {
		return null;
	}

	@Override
	public void build(IApplicationConfiguration applicationConfiguration, IEventNotifier eventNotifier,
			IDataGatheringRunState runState) throws ApplicationException {
		// Only the configuration and event notifier reach the subclass, and runState is not used
		// here; calling build again replaces the stored factory.
		this.definitionFactory = this.getContext(applicationConfiguration, eventNotifier).getDefinitionFactory();
	}

	@Override
	public List<IAttributeGroup> getAttributeGroups() throws ApplicationException {
		this.validateFactory("Tried to get the attribute groups without an initialized factory.");
		return this.definitionFactory.getAttributeGroups();
	}

	@Override
	public List<ITaskHandler> getTaskHandlers() throws ApplicationException {
		this.validateFactory("Tried to get the task handlers without an initialized factory.");
		return this.definitionFactory.getTaskHandlers();
	}

	@Override
	public IDataProviderConfigurationVariables getConfigurationVariables() throws ApplicationException {
		this.validateFactory("Tried to get the configuration variables without an initialized factory.");
		return this.definitionFactory.getVariables();
	}

	@Override
	public IDataProviderInitializer getDataProviderInitializer() throws ApplicationException {
		this.validateFactory("Tried to get a data provider initializer without an initialized factory.");
		return this.definitionFactory.getDataProviderInitializer();
	}
	
	/**
	 * Subclasses return the context whose definition factory backs every getter; if that factory
	 * is null, the getters keep throwing.
	 */
	protected abstract IDataProviderContext getContext(IApplicationConfiguration applicationConfiguration, IEventNotifier eventNotifier);
	
	private void validateFactory(String message) throws ApplicationException {
		if (this.definitionFactory == null) {
			throw new ApplicationException(message);
		}
	}
}
