/*
 * Record visitor that also takes a request id; bound to AttributeGroupDataRecordSetter by default.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(AttributeGroupDataRecordSetter.class)
public interface IAttributeGroupDataRecordSetter extends IAttributeGroupDataVisitor {
	void setRequestId(String requestId);
}
