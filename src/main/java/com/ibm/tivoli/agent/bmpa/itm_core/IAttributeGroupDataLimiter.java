/*
 * Returns a limited form of attribute group data; bound to AttributeGroupDataLimiter by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(AttributeGroupDataLimiter.class)
public interface IAttributeGroupDataLimiter {
	IAttributeGroupData limit(IAttributeGroupData data) throws ApplicationException;
}
