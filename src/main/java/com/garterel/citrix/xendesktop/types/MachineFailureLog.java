/*
 * Holds one failure interval for a machine, with start and end dates, a fault state code and a
 * deregistration code, all fixed at construction. Both codes are available raw and as text, looked
 * up in the same XenDesktopConstants maps that Machine uses, with "Unknown value encountered."
 * returned when a lookup finds nothing.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class MachineFailureLog extends ODataResource {
	
	private final Long id;
	private final String machineId;
	private final DateTime failureStartDate;
	/**
	 * Stored as given. The class neither checks that the end follows the start nor computes a
	 * duration, and nothing here prevents a null end date.
	 */
	private final DateTime failureEndDate;
	private final Integer faultState;
	private final Integer lastDeregisteredCode;
	private final DateTime createdDate;
	private final DateTime modifiedDate;
	
	public MachineFailureLog(final Long id,
			final String machineId,
			final DateTime failureStartDate,
			final DateTime failureEndDate,
			final Integer faultState,
			final Integer lastDeregisteredCode,
			final DateTime createdDate,
			final DateTime modifiedDate) {
		this.id = id;
		this.machineId = machineId;
		this.failureStartDate = failureStartDate;
		this.failureEndDate = failureEndDate;
		this.faultState = faultState;
		this.lastDeregisteredCode = lastDeregisteredCode;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
	}

	public Long getId() {
		return id;
	}

	public String getMachineId() {
		return machineId;
	}

	public DateTime getFailureStartDate() {
		return failureStartDate;
	}

	public DateTime getFailureEndDate() {
		return failureEndDate;
	}

	public Integer getFaultState() {
		return faultState;
	}

	/**
	 * Returns fallback text rather than null, so the result can be printed without a null check;
	 * use getFaultState when the number itself matters.
	 */
	public String getFaultStateEnum() {
		String enumString = XenDesktopConstants.ENUM_MACHINE_FAULT_STATE_CODE.get(faultState);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}
	
	public Integer getLastDeregisteredCode() {
		return lastDeregisteredCode;
	}
	
	public String getLastDeregisteredCodeEnum() {
		String enumString = XenDesktopConstants.ENUM_DEREGISTRATION_REASON_CODE.get(lastDeregisteredCode);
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
