package com.ibm.tivoli.agent.bmpa.itm_core;

public class ITMRecordCreator implements IITMRecordCreator {

	@Override
	public String[] createITMRecord(IAttributeGroupRecord attributeGroupRecord) {
		return attributeGroupRecord.getData().toArray(new String[0]);
	}

	/** The record that goes with an error answer: it holds the number of records, none. */
	@Override
	public String[] createITMErrorRecord() {
		return new String[] { "0" };
	}
}
