/*
 * Producer side of the events queue. fire wraps an attribute group record, optionally with a
 * subnode key, in an event built by the factory and offers it to the queue read by the event
 * handling loop.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.ibm.tivoli.agent.bmpa.itm_core.annotation.Events;

import java.util.concurrent.BlockingQueue;

public class EventNotifier implements IEventNotifier {

	private final IEventFactory eventFactory;
	private final BlockingQueue<IEvent> eventQueue;

	@Inject
	EventNotifier(IEventFactory eventFactory, @Events BlockingQueue<IEvent> eventQueue) {
		this.eventFactory = eventFactory;
		this.eventQueue = eventQueue;
	}

	@Override
	public void fire(IAttributeGroup attributeGroup, IAttributeGroupRecord record) {
		IEvent event = eventFactory.create(attributeGroup, record);
		// offer never blocks; if the queue has no room it returns false, and the event is logged
		// and not queued.
		if (!eventQueue.offer(event)) {
			ApplicationLogger.error("Failed to place event in processing queue. Event: " + attributeGroup.getName() + " Record: " + record.toString());
		}
	}

	@Override
	public void fire(IAttributeGroup attributeGroup,
			IAttributeGroupRecord record, String subnodeKey) {
		IEvent event = eventFactory.create(attributeGroup, record, subnodeKey);
		if (!eventQueue.offer(event)) {
			ApplicationLogger.error("Failed to place subnode event in processing queue. Event: " + attributeGroup.getName() + " Record: " + record.toString() + " Subnode: " + subnodeKey);
		}
	}

}
