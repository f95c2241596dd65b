/*
 * Lists the xd provider's configuration keys. Each constant carries the upper-case key string that
 * value() returns: OData username, password and domain, delivery controller, and site name.
 */
package com.ibm.tivoli.agent.bmpa.xd.core;

import com.ibm.tivoli.agent.bmpa.itm_core.IConfiguration;

public enum XdConfiguration implements IConfiguration {
	
	/* Enumeration Values */
	ODataUsername("ODATA_USERNAME"), ODataPassword("ODATA_PASSWORD"), ODataDomain(
			"ODATA_DOMAIN"), DeliveryController("DELIVERY_CONTROLLER"), SiteName(
			"SITE_NAME");

	/* Variables */
	private String value;

	/* Constructors */
	private XdConfiguration(String value) {
		this.value = value;
	}

	/* Methods */
	public String value() {
		return value;
	}
}
