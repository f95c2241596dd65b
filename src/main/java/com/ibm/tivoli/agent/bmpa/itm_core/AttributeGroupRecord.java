/*
 * Stores a record's fields in insertion order; values become strings on the way in, so positions
 * match the order of add calls.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.ArrayList;
import java.util.List;

/** One row of an attribute group: its column values, in order, as strings. */
public class AttributeGroupRecord implements IAttributeGroupRecord {

	private static final long serialVersionUID = 1L;

	private final List<String> data = new ArrayList<String>();

	@Override
	public List<String> getData() {
		// The backing list itself is returned, so the caller sees later changes to this record.
		return data;
	}

	@Override
	public void add(Object value) {
		data.add(toField(value));
	}

	@Override
	public String getField(int position) {
		return data.get(position);
	}

	@Override
	public void setField(int position, Object value) {
		data.set(position, toField(value));
	}

	@Override
	public int getSize() {
		return data.size();
	}

	@Override
	public String pop() {
		// Throws IndexOutOfBoundsException on an empty record.
		return data.remove(data.size() - 1);
	}

	@Override
	public void append(IAttributeGroupRecord record) {
		data.addAll(record.getData());
	}

	private static String toField(Object value) {
		// Null becomes an empty string.
		return value == null ? "" : value.toString();
	}
}
