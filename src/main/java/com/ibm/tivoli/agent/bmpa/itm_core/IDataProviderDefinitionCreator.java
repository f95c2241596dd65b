/*
 * Declares how a data provider definition is created from a class; reflective creation failures
 * are declared as checked exceptions, and the default binding is DataProviderDefinitionCreator.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataProviderDefinitionCreator.class)
public interface IDataProviderDefinitionCreator {
    IDataProviderDefinition create(Class dataProviderDefinitionClass)
            throws IllegalAccessException, InstantiationException, ApplicationException;
}
