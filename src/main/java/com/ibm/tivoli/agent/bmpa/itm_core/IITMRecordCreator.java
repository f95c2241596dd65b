/*
 * Turns an attribute group record into a row of strings, or builds an error row; the default
 * binding is ITMRecordCreator.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(ITMRecordCreator.class)
public interface IITMRecordCreator {
    String[] createITMRecord(IAttributeGroupRecord attributeGroupRecord);

    String[] createITMErrorRecord();
}
