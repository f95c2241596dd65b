/*
 * Creates Event instances without keeping any state; which overload is called decides between a
 * plain event and a subnode event.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

public class EventFactory implements IEventFactory {

	@Inject
	EventFactory() {}

	@Override
	public IEvent create(IAttributeGroup attributeGroup, IAttributeGroupRecord attributeGroupRecord) {
		return new Event(attributeGroup, attributeGroupRecord);
	}

	@Override
	public IEvent create(IAttributeGroup attributeGroup, IAttributeGroupRecord attributeGroupRecord, String subnodeKey) {
		return new Event(attributeGroup, attributeGroupRecord, subnodeKey);
	}

}
