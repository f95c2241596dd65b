/*
 * Sends answers to ITM: an error code or a data set for a request, event data, or a task's return
 * code; ITMResponder by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(ITMResponder.class)
public interface IITMResponder {
	void sendError(String requestId, IErrorCode errorCode) throws ApplicationException;

	void sendData(String requestId, IAttributeGroupData attributeGroupData) throws ApplicationException;

	void sendEventData(IEvent event) throws ApplicationException;

	void sendTaskResponse(String requestId, ITaskReturnCode returnCode) throws ApplicationException;
}
