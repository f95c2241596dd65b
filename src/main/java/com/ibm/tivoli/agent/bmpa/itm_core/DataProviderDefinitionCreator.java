/*
 * Instantiates a definition class by reflection, which needs an accessible no-argument
 * constructor.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public class DataProviderDefinitionCreator implements IDataProviderDefinitionCreator {

	@Override
	public IDataProviderDefinition create(Class dataProviderDefinitionClass)
			throws IllegalAccessException, InstantiationException, ApplicationException {
		// Checked before instantiating, so a wrong class yields ApplicationException rather than
		// ClassCastException.
		if (!IDataProviderDefinition.class.isAssignableFrom(dataProviderDefinitionClass)) {
			throw new ApplicationException("The class [" + dataProviderDefinitionClass.getName() + "] is not a data provider definition.");
		}
		return (IDataProviderDefinition) dataProviderDefinitionClass.newInstance();
	}
}
