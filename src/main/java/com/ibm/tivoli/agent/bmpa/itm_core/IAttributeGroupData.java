/*
 * Declares a serializable set of attribute group records that can be visited, filtered by a
 * selector (optionally per subnode), mapped, added to, truncated and indexed, carrying a return
 * code.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

import java.io.Serializable;

/**
 * Guice injects AttributeGroupData when no other binding is given.
 */
@ImplementedBy(AttributeGroupData.class)
public interface IAttributeGroupData extends Serializable {
	void each(IAttributeGroupDataVisitor visitor) throws ApplicationException;
	IAttributeGroupData select(IAttributeGroupDataSelector selector) throws ApplicationException;
	IAttributeGroupData select(IAttributeGroupDataSelector selector, String subnode) throws ApplicationException;
	IAttributeGroupData map(IAttributeGroupDataMapper visitor) throws ApplicationException;
	int getSize();
	void add(IAttributeGroupRecord record);
	void truncate(int size) throws ApplicationException;
	IAttributeGroupRecord getRecord(int index) throws ApplicationException;
	void setReturnCode(int returnCode);
	Integer getErrorCode();
}
