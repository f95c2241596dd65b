/*
 * Declares configuration access for the agent: a product code, plain and subnode-scoped variables,
 * and lookups where get and getSubnode may throw ApplicationException while the optional forms
 * declare no exception.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(ApplicationConfiguration.class)
public interface IApplicationConfiguration {
	void setProductCode(String productCode);
	String getProductCode();
	void setVariable(String variableName, String variableValue);
	void setSubnodeVariable(SubnodeInformation subnodeInformation, String variableName, String variableValue);
	String get(String key) throws ApplicationException;
	String getOptional(String key);
	String getSubnode(String affinity, int index, IConfiguration configuration) throws ApplicationException;
	String getOptionalSubnode(String affinity, int index, IConfiguration configuration);
}
