/*
 * Turns the class name held under the data.provider.definition property into a data provider
 * definition instance. load reads the name, resolves it to a Class, then hands that Class to the
 * injected creator. Each step converts its own failure (missing property, unknown class, access or
 * instantiation error) into an ApplicationException naming the class, so callers only ever deal
 * with one exception type.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

import java.util.Properties;

import static java.text.MessageFormat.format;

/** Loads the data provider definition specific to this data provider. */
public class DataProviderDefinitionLoader implements IDataProviderDefinitionLoader {

	public static final String DATA_PROVIDER_DEFINITION_PROPERTY = "data.provider.definition";

	private IDataProviderDefinitionCreator dataProviderDefinitionCreator;

	@Inject
	public DataProviderDefinitionLoader(IDataProviderDefinitionCreator dataProviderDefinitionCreator) {
		this.dataProviderDefinitionCreator = dataProviderDefinitionCreator;
	}

	@Override
	public IDataProviderDefinition load(Properties properties) throws ApplicationException {
		String definition = getDataProviderDefinitionClassName(properties);
		Class definitionClass = getDataProviderDefinitionClass(definition);
		return createDataProviderDefinition(definition, definitionClass);
	}

	private String getDataProviderDefinitionClassName(Properties properties) throws ApplicationException {
		String definition = properties.getProperty(DATA_PROVIDER_DEFINITION_PROPERTY);
		// Only an absent key fails here; a key that is present with a blank value still goes on to
		// the class lookup.
		if (definition == null) throw new ApplicationException(format("The [{0}] property was not found in the given properties.", DATA_PROVIDER_DEFINITION_PROPERTY));
		ApplicationLogger.debug(format("Found class [{0}] to use for the data provider definition.", definition));
		return definition;
	}

	private Class getDataProviderDefinitionClass(String definition) throws ApplicationException {
		try {
			// Class.forName also initializes the class, so its static initializers run at this
			// point.
			return Class.forName(definition);
		} catch (ClassNotFoundException e) {
			throw new ApplicationException(format("Caught ClassNotFoundException when trying to find the class [{0}].", definition), e);
		}
	}

	private IDataProviderDefinition createDataProviderDefinition(String definition, Class clazz) throws ApplicationException {
		try {
			// Both checked exceptions from the creator are wrapped with the original exception
			// kept as the cause.
			return dataProviderDefinitionCreator.create(clazz);
		} catch (IllegalAccessException e) {
			throw new ApplicationException(format("Caught IllegalAccessException when trying to create an instance of the class [{0}].", definition), e);
		} catch (InstantiationException e) {
			throw new ApplicationException(format("Caught InstantiationException when trying to create an instance of the class [{0}].", definition), e);
		}
	}

}
