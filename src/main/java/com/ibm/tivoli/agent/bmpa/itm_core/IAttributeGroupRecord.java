/*
 * Serializable row of attribute values addressed by position. Values go in as objects but are read
 * back as strings, and one record can be appended to another.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

import java.io.Serializable;
import java.util.List;

@ImplementedBy(AttributeGroupRecord.class)
public interface IAttributeGroupRecord extends Serializable {
	List<String> getData();
	void add(Object value);
	String getField(int position);
	void setField(int position, Object value);
	int getSize();
	String pop();
	void append(IAttributeGroupRecord record);
}
