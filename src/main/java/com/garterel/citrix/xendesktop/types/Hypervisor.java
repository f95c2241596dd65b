/*
 * Represents one hypervisor record. Its id and name are supplied to the superclass overrides, and
 * its lifecycle code is exposed only as text looked up in XenDesktopConstants.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class Hypervisor extends ODataResourceKind {
	
	private final String id;
	private final String name;
	private final Integer lifecycleState;
	private final DateTime createdDate;
	private final DateTime modifiedDate;
	
	public Hypervisor(final String id,
			final String name,
			final Integer lifecycleState,
			final DateTime createdDate,
			final DateTime modifiedDate) {
		this.id = id;
		this.name = name;
		this.lifecycleState = lifecycleState;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Uses the same ENUM_LIFECYCLE_STATE map as DesktopGroup and Machine, so editing that map
	 * changes all three. A code with no entry yields "Unknown value encountered.".
	 */
	public String getLifecycleStateEnum() {
		String enumString = XenDesktopConstants.ENUM_LIFECYCLE_STATE.get(lifecycleState);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public DateTime getCreatedDate() {
		return createdDate;
	}

	public DateTime getModifiedDate() {
		return modifiedDate;
	}

}
