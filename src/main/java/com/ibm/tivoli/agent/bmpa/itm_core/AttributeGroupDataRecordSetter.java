/*
 * Sends each visited record to ITM: the record is turned into a string array and passed to the
 * record setter along with the request id set earlier.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

/** Hands each record of one request's attribute group data to ITM. */
public class AttributeGroupDataRecordSetter implements IAttributeGroupDataRecordSetter {

	private final IITMRecordCreator itmRecordCreator;
	private final IITMRecordSetter itmRecordSetter;
	private String requestId;

	@Inject
	public AttributeGroupDataRecordSetter(IITMRecordCreator itmRecordCreator, IITMRecordSetter itmRecordSetter) {
		this.itmRecordCreator = itmRecordCreator;
		this.itmRecordSetter = itmRecordSetter;
	}

	@Override
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public IAttributeGroupRecord visit(IAttributeGroupRecord record) throws ApplicationException {
		// setRequestId must run first; until then the id sent with each record is null.
		this.itmRecordSetter.set(this.itmRecordCreator.createITMRecord(record), this.requestId);
		return record;
	}
}
