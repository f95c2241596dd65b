/*
 * Holds the agent's string settings in one shared concurrent map, plus a product code kept in its
 * own field. Subnode settings live in the same map under a composite key built from the subnode's
 * affinity, the key name and its id number. For this reason the subnode setter and the subnode
 * getters must build that key the same way. Required lookups throw ApplicationException when the
 * key is absent, while optional ones return null.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.ConcurrentMap;

@Singleton
public class ApplicationConfiguration implements IApplicationConfiguration {
	
	private String productCode;
	private ConcurrentMap<String, String> configuration;
	
	@Inject
	public ApplicationConfiguration(ConcurrentMap<String, String> configuration) {
		this.configuration = configuration;
	}
	
	@Override
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	@Override
	public String getProductCode() {
		return productCode;
	}
	
	@Override
	public void setVariable(String key, String value) {
		this.configuration.put(key, value);
	}

	@Override
	public void setSubnodeVariable(SubnodeInformation subnode, String key, String value) {
		this.configuration.put(subnode.getAffinity() + "_" + key + "_" + subnode.getIdNumber(), value);
	}
	
	@Override
	public String get(String key) throws ApplicationException {
		String value = this.configuration.get(key);
		if (value == null) {
			throw new ApplicationException("The application configuration key [" + key + "] is not set.");
		}
		return value;
	}
	
	@Override
	public String getOptional(String key) {
		return this.configuration.get(key);
	}

	@Override
	public String getSubnode(String affinity, int idNumber, IConfiguration key) throws ApplicationException {
		// Builds the same affinity_key_id form as setSubnodeVariable but uses key.value();
		// affinity "KXX", key value "HOST" and id 3 look up "KXX_HOST_3".
		String value = this.configuration.get(affinity + "_" + key.value() + "_" + idNumber);
		if (value == null) {
			throw new ApplicationException("The application configuration key [" + key + "] is not set.");
		}
		return value;
	}

	@Override
	public String getOptionalSubnode(String affinity, int idNumber, IConfiguration key) {
		return this.configuration.get(affinity + "_" + key.value() + "_" + idNumber);
	}
}
