/*
 * Immutable holder that pairs an attribute group with one of its records, optionally tagged with a
 * subnode key. A null key marks a plain event, and a non-null key marks a subnode event.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

/** Manages an individual event object, encapsulating the event dataset and related data */
public class Event implements IEvent {

	private final IAttributeGroup attributeGroup;
	private final IAttributeGroupRecord attributeGroupRecord;
	private final String subnodeKey;

	public Event(IAttributeGroup attributeGroup, IAttributeGroupRecord attributeGroupRecord) {
		this.attributeGroup = attributeGroup;
		this.attributeGroupRecord = attributeGroupRecord;
		this.subnodeKey = null;
	}

	public Event(IAttributeGroup attributeGroup, IAttributeGroupRecord attributeGroupRecord, String subnodeKey) {
		this.attributeGroup = attributeGroup;
		this.attributeGroupRecord = attributeGroupRecord;
		this.subnodeKey = subnodeKey;
	}

	@Override
	public IAttributeGroupRecord getAttributeGroupRecord() {
		return attributeGroupRecord;
	}

	@Override
	public IAttributeGroup getAttributeGroup() {
		return attributeGroup;
	}

	@Override
	public String getSubnodeKey() {
		return subnodeKey;
	}

	@Override
	public boolean isSubnode() {
		// Derived from the key alone, so passing null to the three-argument constructor also
		// yields a plain event.
		return subnodeKey != null;
	}

}
