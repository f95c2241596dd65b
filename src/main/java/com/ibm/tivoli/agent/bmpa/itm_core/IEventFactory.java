/*
 * Creates events from a group and a record, with or without a subnode key.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(EventFactory.class)
public interface IEventFactory {
	IEvent create(IAttributeGroup attributeGroup, IAttributeGroupRecord attributeGroupRecord);

	IEvent create(IAttributeGroup attributeGroup, IAttributeGroupRecord attributeGroupRecord, String subnodeKey);
}
