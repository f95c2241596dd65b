/*
 * Hands one record's fields to ITM for the given request id.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(ITMRecordSetter.class)
public interface IITMRecordSetter {
	void set(String[] data, String requestId) throws ApplicationException;
}
