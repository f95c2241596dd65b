/*
 * Presents the xd data provider to the agent core as a thin shell over an IXdDefinitionFactory. A
 * factory must be installed through setDataProviderDefinitionFactory before build or the
 * factory-backed getters are called. Otherwise validateFactory throws ApplicationException with a
 * message naming the attempted call. getConfigurationVariables, getTaskHandlers and
 * getDataProviderDefinitionFactory work without a factory. getDataProviderDefinitionFactory
 * creates a new XdDefinitionFactory over a new XdContext but does not keep it, so the caller has
 * to pass that object back through the setter to make the other calls work.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.google.common.collect.ImmutableList;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.IApplicationConfiguration;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.IConfigurationVariable;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderConfigurationVariables;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderDefinition;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderDefinitionFactory;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataProviderInitializer;
import com.ibm.tivoli.agent.bmpa.itm_core.IDiscoveryAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.IEventNotifier;
import com.ibm.tivoli.agent.bmpa.itm_core.ITaskHandler;

import java.util.List;
import java.util.Map;

public class XdDefinition implements IDataProviderDefinition {

	/**
	 * Stays null until the setter runs, and validateFactory checks it before every delegated call.
	 */
	private IXdDefinitionFactory xdDefinitionFactory;

	public XdDefinition() {
		
	}

	@Override
	public IDataProviderConfigurationVariables getConfigurationVariables()
			throws ApplicationException {
		// Returns a new object on each call, built without the factory, so it is available before
		// setup.
		return new XdRequiredAndOptionalConfigurationVariables();
	}

	@Override
	public IDataProviderInitializer getDataProviderInitializer()
			throws ApplicationException {

		validateFactory("Tried to get the xd initializer without an initialized factory.");

		return xdDefinitionFactory.getDataProviderInitializer();

	}

	@Override
	public Map<IConfigurationVariable, String> getOverriddenConfigurationVariables()
			throws ApplicationException {

		validateFactory("Tried to get the xd overridden configuration variables without an initialized factory.");

		return xdDefinitionFactory.getOverriddenConfigurationVariables();

	}

	@Override
	public List<IAttributeGroup> getAttributeGroups()
			throws ApplicationException {

		validateFactory("Tried to get the xd gatherers without an initialized factory.");

		return xdDefinitionFactory.getDataGatherers();
	}

	@Override
	public List<IDiscoveryAttributeGroup> getDiscoveryAttributeGroups()
			throws ApplicationException {

		validateFactory("Tried to get the discovery xd gatherers without an initialized factory");

		return xdDefinitionFactory.getDiscoveryAttributeGroups();
	}

	@Override
	public List<ITaskHandler> getTaskHandlers() throws ApplicationException {

		// The provider offers no tasks, and the returned list is immutable, so callers cannot add
		// to it.
		return ImmutableList.of();
	}

	@Override
	public void build(IApplicationConfiguration applicationConfiguration, IEventNotifier eventNotifier,
			IDataGatheringRunState runState) throws ApplicationException {

		validateFactory("Tried to build the xd definition without an initialized factory.");
		xdDefinitionFactory.build(applicationConfiguration, eventNotifier, runState);
	}

	@Override
	public IDataProviderDefinitionFactory getDataProviderDefinitionFactory() {
		return new XdDefinitionFactory(new XdContext());
	}

	/**
	 * Guards against a missing factory, so callers get an ApplicationException with the given
	 * message instead of a NullPointerException.
	 */
	private void validateFactory(String message) throws ApplicationException {
		if (xdDefinitionFactory == null) {
			throw new ApplicationException(message);
		}
	}

	@Override
	public void setDataProviderDefinitionFactory(IDataProviderDefinitionFactory dataProviderDefinitionFactory) {
		// The cast throws ClassCastException for any factory that does not implement
		// IXdDefinitionFactory. Passing null makes the delegated calls fail validation again.
		this.xdDefinitionFactory = (IXdDefinitionFactory) dataProviderDefinitionFactory;
	}
}
