/*
 * Publishes an attribute group record, and the second overload also tags it with a subnode key;
 * Guice binds it to EventNotifier.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(EventNotifier.class)
public interface IEventNotifier {
    void fire(IAttributeGroup attributeGroup, IAttributeGroupRecord attributeGroupRecord);

    void fire(IAttributeGroup attributeGroup, IAttributeGroupRecord attributeGroupRecord, String subnodeKey);
}
