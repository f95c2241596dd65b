package com.ibm.tivoli.agent.bmpa.itm_core;

/** The factory that builds the parts of a data provider definition. */
public interface IDataProviderDefinitionFactory {
}
