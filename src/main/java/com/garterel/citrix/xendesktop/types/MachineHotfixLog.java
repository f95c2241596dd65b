/*
 * Records one hotfix change on a machine, linking a machine id to a hotfix id along with a change
 * type code, a current-state flag and two dates, all set in the constructor.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class MachineHotfixLog extends ODataResource {
	
	private final Long id;
	private final String machineId;
	/**
	 * String, matching the String id type of Hotfix.
	 */
	private final String hotfixId;
	private final Integer changeType;
	private final Boolean currentState;
	private final DateTime createdDate;
	private final DateTime modifiedDate;
	
	public MachineHotfixLog(final Long id,
			final String machineId,
			final String hotfixId,
			final Integer changeType,
			final Boolean currentState,
			final DateTime createdDate,
			final DateTime modifiedDate) {
		this.id = id;
		this.machineId = machineId;
		this.hotfixId = hotfixId;
		this.changeType = changeType;
		this.currentState = currentState;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
	}

	public Long getId() {
		return id;
	}

	public String getMachineId() {
		return machineId;
	}

	public String getHotfixId() {
		return hotfixId;
	}

	public Integer getChangeType() {
		return changeType;
	}
	
	/**
	 * Maps changeType through ENUM_HOTFIX_CHANGE_TYPE, falling back to "Unknown value
	 * encountered."; getChangeType keeps the raw code.
	 */
	public String getChangeTypeEnum() {
		String enumString = XenDesktopConstants.ENUM_HOTFIX_CHANGE_TYPE.get(changeType);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	/**
	 * Boxed Boolean with an is prefix; a null value unboxed in a condition throws
	 * NullPointerException.
	 */
	public Boolean isCurrentState() {
		return currentState;
	}

	public DateTime getCreatedDate() {
		return createdDate;
	}

	public DateTime getModifiedDate() {
		return modifiedDate;
	}

}
