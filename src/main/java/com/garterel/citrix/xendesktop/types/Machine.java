/*
 * Carries one machine record whose values are all fixed by the constructor. Id and name satisfy
 * the superclass overrides, and plain getters return strings, flags, dates and the ids of the
 * related catalog, desktop group, hypervisor and load index. Integer state codes go through lookup
 * maps in XenDesktopConstants. The lifecycle, registration, power, functional level, connection
 * setting and fault codes are exposed only as text, while the deregistration code and machine role
 * also have raw getters. A code missing from its map gives "Unknown value encountered." rather
 * than null.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class Machine extends ODataResourceKind {
	
	private final String id;
	private final String sid;
	private final String name;
	private final String dnsName;
	private final Integer lifecycleState;
	/**
	 * The field is named iPAddress, so its getter becomes getIPAddress; oSType and getOSType
	 * follow the same pattern.
	 */
	private final String iPAddress;
	private final String hostedMachineId;
	private final String hostingServerName;
	private final String hostedMachineName;
	/**
	 * This flag, isInMaintenanceMode, isPendingUpdate and isPreparing are boxed Booleans returned
	 * as is, so a null flag unboxed in an if throws NullPointerException.
	 */
	private final Boolean isAssigned;
	private final Boolean isInMaintenanceMode;
	private final Boolean isPendingUpdate;
	private final String agentVersion;
	/**
	 * The associated user fields are single Strings passed through untouched; this class does not
	 * split or join them.
	 */
	private final String associatedUserFullNames;
	private final String associatedUserNames;
	private final String associatedUserUPNs;
	private final Integer currentRegistrationState;
	private final DateTime registrationStateChangeDate;
	private final Integer lastDeregisteredCode;
	private final DateTime lastDeregisteredDate;
	private final Integer currentPowerState;
	private final Integer currentSessionCount;
	private final String controllerDnsName;
	private final DateTime poweredOnDate;
	private final DateTime powerStateChangeDate;
	private final Integer functionalLevel;
	private final DateTime failureDate;
	private final Integer windowsConnectionSetting;
	private final Boolean isPreparing;
	private final Integer faultState;
	private final String oSType;
	/**
	 * Long, matching the Long id type of LoadIndex.
	 */
	private final Long currentLoadIndexId;
	private final String catalogId;
	private final String desktopGroupId;
	private final String hypervisorId;
	private final String hash;
	private final Integer machineRole;
	private final DateTime createdDate;
	private final DateTime modifiedDate;
	
	/**
	 * The constructor takes thirty-nine positional parameters, many of them sharing a type
	 * (String, Integer, DateTime), so a swapped pair still compiles. A new field must go into the
	 * parameter list, the assignment block and every constructor call at the same position.
	 */
	public Machine(final String id,
			final String sid,
			final String name,
			final String dnsName,
			final Integer lifecycleState,
			final String iPAddress,
			final String hostedMachineId,
			final String hostingServerName,
			final String hostedMachineName,
			final Boolean isAssigned,
			final Boolean isInMaintenanceMode,
			final Boolean isPendingUpdate,
			final String agentVersion,
			final String associatedUserFullNames,
			final String associatedUserNames,
			final String associatedUserUPNs,
			final Integer currentRegistrationState,
			final DateTime registrationStateChangeDate,
			final Integer lastDeregisteredCode,
			final DateTime lastDeregisteredDate,
			final Integer currentPowerState,
			final Integer currentSessionCount,
			final String controllerDnsName,
			final DateTime poweredOnDate,
			final DateTime powerStateChangeDate,
			final Integer functionalLevel,
			final DateTime failureDate,
			final Integer windowsConnectionSetting,
			final Boolean isPreparing,
			final Integer faultState,
			final String oSType,
			final Long currentLoadIndexId,
			final String catalogId,
			final String desktopGroupId,
			final String hypervisorId,
			final String hash,
			final Integer machineRole,
			final DateTime createdDate,
			final DateTime modifiedDate) {
		// The assignments mirror the parameters one to one with no checks. Null or out-of-range
		// codes are stored as given and only show up as fallback text when a lookup misses.
		this.id = id;
		this.sid = sid;
		this.name = name;
		this.dnsName = dnsName;
		this.lifecycleState = lifecycleState;
		this.iPAddress = iPAddress;
		this.hostedMachineId = hostedMachineId;
		this.hostingServerName = hostingServerName;
		this.hostedMachineName = hostedMachineName;
		this.isAssigned = isAssigned;
		this.isInMaintenanceMode = isInMaintenanceMode;
		this.isPendingUpdate = isPendingUpdate;
		this.agentVersion = agentVersion;
		this.associatedUserFullNames = associatedUserFullNames;
		this.associatedUserNames = associatedUserNames;
		this.associatedUserUPNs = associatedUserUPNs;
		this.currentRegistrationState = currentRegistrationState;
		this.registrationStateChangeDate = registrationStateChangeDate;
		this.lastDeregisteredCode = lastDeregisteredCode;
		this.lastDeregisteredDate = lastDeregisteredDate;
		this.currentPowerState = currentPowerState;
		this.currentSessionCount = currentSessionCount;
		this.controllerDnsName = controllerDnsName;
		this.poweredOnDate = poweredOnDate;
		this.powerStateChangeDate = powerStateChangeDate;
		this.functionalLevel = functionalLevel;
		this.failureDate = failureDate;
		this.windowsConnectionSetting = windowsConnectionSetting;
		this.isPreparing = isPreparing;
		this.faultState = faultState;
		this.oSType = oSType;
		this.currentLoadIndexId = currentLoadIndexId;
		this.catalogId = catalogId;
		this.desktopGroupId = desktopGroupId;
		this.hypervisorId = hypervisorId;
		this.hash = hash;
		this.machineRole = machineRole;
		this.createdDate = createdDate;
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Returns the stored id, unlike Desktop, which builds its id from a prefix.
	 */
	@Override
	public String getId() {
		return id;
	}

	public String getSid() {
		return sid;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDnsName() {
		return dnsName;
	}

	/**
	 * Uses the same ENUM_LIFECYCLE_STATE map as DesktopGroup and Hypervisor, so any change to that
	 * map affects all three.
	 */
	public String getLifecycleStateEnum() {
		String enumString = XenDesktopConstants.ENUM_LIFECYCLE_STATE.get(lifecycleState);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public String getIPAddress() {
		return iPAddress;
	}

	public String getHostedMachineId() {
		return hostedMachineId;
	}

	public String getHostingServerName() {
		return hostingServerName;
	}

	public String getHostedMachineName() {
		return hostedMachineName;
	}

	public Boolean isAssigned() {
		return isAssigned;
	}

	public Boolean isInMaintenanceMode() {
		return isInMaintenanceMode;
	}

	public Boolean isPendingUpdate() {
		return isPendingUpdate;
	}

	public String getAgentVersion() {
		return agentVersion;
	}

	public String getAssociatedUserFullNames() {
		return associatedUserFullNames;
	}

	public String getAssociatedUserNames() {
		return associatedUserNames;
	}

	public String getAssociatedUserUPNs() {
		return associatedUserUPNs;
	}

	/**
	 * Only the text form of the registration state is exposed; there is no raw getter for
	 * currentRegistrationState.
	 */
	public String getCurrentRegistrationStateEnum() {
		String enumString = XenDesktopConstants.ENUM_REGISTRATION_STATE.get(currentRegistrationState);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public DateTime getRegistrationStateChangeDate() {
		return registrationStateChangeDate;
	}

	public Integer getLastDeregisteredCode() {
		return lastDeregisteredCode;
	}
	
	/**
	 * Paired with getLastDeregisteredCode, which returns the raw number. MachineFailureLog looks
	 * up the same ENUM_DEREGISTRATION_REASON_CODE map.
	 */
	public String getLastDeregisteredCodeEnum() {
		String enumString = XenDesktopConstants.ENUM_DEREGISTRATION_REASON_CODE.get(lastDeregisteredCode);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public DateTime getLastDeregisteredDate() {
		return lastDeregisteredDate;
	}

	public String getCurrentPowerStateEnum() {
		String enumString = XenDesktopConstants.ENUM_POWER_STATE_CODE.get(currentPowerState);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public Integer getCurrentSessionCount() {
		return currentSessionCount;
	}

	public String getControllerDnsName() {
		return controllerDnsName;
	}

	public DateTime getPoweredOnDate() {
		return poweredOnDate;
	}

	public DateTime getPowerStateChangeDate() {
		return powerStateChangeDate;
	}

	/**
	 * The functional level is kept only as an Integer code, and comparing levels would need the
	 * raw value, which this class does not expose.
	 */
	public String getFunctionalLevelEnum() {
		String enumString = XenDesktopConstants.ENUM_FUNCTIONAL_LEVEL_CODE.get(functionalLevel);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public DateTime getFailureDate() {
		return failureDate;
	}

	/**
	 * There are two fallbacks. A code missing from the map gives "Unknown value encountered.",
	 * while mapped text equal to "Unknown" in any letter case gives "N/A". The null check has to
	 * come first, because calling equalsIgnoreCase on a null result would throw.
	 */
	public String getWindowsConnectionSettingEnum() {
		String enumString = XenDesktopConstants.ENUM_WINDOWS_CONNECTION_SETTING_CODE.get(windowsConnectionSetting);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		// A known "Unknown" setting is reported as not applicable
		if (enumString.equalsIgnoreCase("Unknown")) {
			return "N/A";
		}
		return enumString;
	}

	public Boolean isPreparing() {
		return isPreparing;
	}

	/**
	 * Shares ENUM_MACHINE_FAULT_STATE_CODE with MachineFailureLog.getFaultStateEnum, so the same
	 * code renders the same text in both.
	 */
	public String getFaultStateEnum() {
		String enumString = XenDesktopConstants.ENUM_MACHINE_FAULT_STATE_CODE.get(faultState);
		if (enumString == null) {
			return "Unknown value encountered.";
		}
		return enumString;
	}

	public String getOSType() {
		return oSType;
	}

	public Long getCurrentLoadIndexId() {
		return currentLoadIndexId;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public String getDesktopGroupId() {
		return desktopGroupId;
	}

	public String getHypervisorId() {
		return hypervisorId;
	}

	public String getHash() {
		return hash;
	}

	public Integer getMachineRole() {
		return machineRole;
	}
	
	/**
	 * The raw machineRole stays available through getMachineRole; this variant returns the
	 * ENUM_MACHINE_ROLE text or the fallback.
	 */
	public String getMachineRoleEnum() {
		String enumString = XenDesktopConstants.ENUM_MACHINE_ROLE.get(machineRole);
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
