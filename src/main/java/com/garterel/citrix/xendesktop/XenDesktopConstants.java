/*
 * Holds the tables that turn integer codes of Citrix Monitor Service enumerations into their
 * names, a missing-date sentinel, sets of accepted names, and a map from failure-log event key to
 * criticality. Everything is immutable and built when the class is loaded. The static block reads
 * the tables above it, so it must stay below them, because static initializers run in textual
 * order. It derives connection failure keys by asking a ConnectionFailureLog for the failure type
 * of each session failure code. It derives machine failure keys by pairing every fault state with
 * every deregistration reason.
 */
package com.garterel.citrix.xendesktop;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.garterel.citrix.xendesktop.types.ConnectionFailureLog;
import com.garterel.exuno.result.IResourceEvent;

import java.util.Map;
import java.util.Set;

/**
 * Constants of the XenDesktop collector: the "no date" sentinel, the Citrix Monitor Service (OData) enumerations
 * (integer code to enum name), and the criticality of the events made from failure logs.
 */
public final class XenDesktopConstants {

	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private XenDesktopConstants() {
	}

	/**
	 * Sentinel for a missing date.  Some callers compare it by identity, so it must stay a single instance.
	 */
	public static final DateTime DATE_TIME_MIN = new DateTime(0L, DateTimeZone.UTC);

	/**
	 * Citrix Monitor Service enumerations.
	 */
	public static final Map<Integer, String> ENUM_CONNECTION_STATE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "Connected")
			.put(2, "Disconnected")
			.put(3, "Terminated")
			.put(4, "PreparingSession")
			.put(5, "Active")
			.put(6, "Reconnecting")
			.put(7, "NonBrokeredSession")
			.put(8, "Other")
			.put(9, "Pending")
			.build();

	/**
	 * Lookups with a code that is not a key return null, as with any Map.get, so callers must
	 * handle codes these tables lack.
	 */
	public static final Map<Integer, String> ENUM_SESSION_TYPE = ImmutableMap.<Integer, String>builder()
			.put(0, "Desktop")
			.put(1, "Application")
			.build();

	/**
	 * The codes are not contiguous: 0 to 20, then 100 and 101. ENUM_SESSION_DISCONNECT_CODE is
	 * this same map object, so a change here changes both. The static block walks these entries,
	 * so a new code may add a connection failure event key.
	 */
	public static final Map<Integer, String> ENUM_SESSION_FAILURE_CODE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "None")
			.put(2, "SessionPreparation")
			.put(3, "RegistrationTimeout")
			.put(4, "ConnectionTimeout")
			.put(5, "Licensing")
			.put(6, "Ticketing")
			.put(7, "Other")
			.put(8, "GeneralFail")
			.put(9, "MaintenanceMode")
			.put(10, "ApplicationDisabled")
			.put(11, "LicenseFeatureRefused")
			.put(12, "NoDesktopAvailable")
			.put(13, "SessionLimitReached")
			.put(14, "DisallowedProtocol")
			.put(15, "ResourceUnavailable")
			.put(16, "ActiveSessionReconnectDisabled")
			.put(17, "NoSessionToReconnect")
			.put(18, "SpinUpFailed")
			.put(19, "Refused")
			.put(20, "ConfigurationSetFailure")
			.put(100, "NoMachineAvailable")
			.put(101, "MachineNotFunctional")
			.build();

	// The session ExitCode is a session failure code.
	public static final Map<Integer, String> ENUM_SESSION_DISCONNECT_CODE = ENUM_SESSION_FAILURE_CODE;

	// Codes as used by ConnectionFailureLog.getConnectionFailureType().
	public static final Map<Integer, String> ENUM_CONNECTION_FAILURE_TYPE = ImmutableMap.<Integer, String>builder()
			.put(0, "None")
			.put(1, "ClientConnectionFailure")
			.put(2, "MachineFailure")
			.put(3, "NoCapacityAvailable")
			.put(4, "NoLicensesAvailable")
			.put(5, "Configuration")
			.build();

	/**
	 * Three categories, 0 to 2.
	 */
	public static final Map<Integer, String> ENUM_FAILURE_CATEGORY = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "Connection")
			.put(2, "Machine")
			.build();

	/**
	 * The names "Ddc" and "Both" are repeated in DELIVERY_CONTROLLER_ENUMS, so renaming either
	 * here must be matched there.
	 */
	public static final Map<Integer, String> ENUM_MACHINE_ROLE = ImmutableMap.<Integer, String>builder()
			.put(0, "Vda")
			.put(1, "Ddc")
			.put(2, "Both")
			.build();

	// Machine roles that run a broker.
	public static final Set<String> DELIVERY_CONTROLLER_ENUMS = ImmutableSet.of("Ddc", "Both");

	public static final Map<Integer, String> ENUM_DELIVERY_TYPE = ImmutableMap.<Integer, String>builder()
			.put(0, "DesktopsOnly")
			.put(1, "AppsOnly")
			.put(2, "DesktopsAndApps")
			.build();

	public static final Map<Integer, String> ENUM_LIFECYCLE_STATE = ImmutableMap.<Integer, String>builder()
			.put(0, "Active")
			.put(1, "Deleted")
			.put(2, "RequiresResolution")
			.put(3, "Stub")
			.build();

	/**
	 * These names form the middle part of machine failure event keys. Only "None" is given
	 * Information criticality in the static block, so renaming it would make a healthy machine's
	 * log Serious.
	 */
	public static final Map<Integer, String> ENUM_MACHINE_FAULT_STATE_CODE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "None")
			.put(2, "FailedToStart")
			.put(3, "StuckOnBoot")
			.put(4, "Unregistered")
			.put(5, "MaxCapacity")
			.put(6, "VirtualMachineNotFound")
			.build();

	/**
	 * The codes fall in groups with gaps; 107 is absent. The 27 names here times the 7 fault
	 * states give the 189 machine failure keys built below.
	 */
	public static final Map<Integer, String> ENUM_DEREGISTRATION_REASON_CODE = ImmutableMap.<Integer, String>builder()
			.put(0, "AgentShutdown")
			.put(1, "AgentSuspended")
			.put(2, "AgentRequested")
			.put(100, "IncompatibleVersion")
			.put(101, "AgentAddressResolutionFailed")
			.put(102, "AgentNotContactable")
			.put(103, "AgentWrongActiveDirectoryOU")
			.put(104, "EmptyRegistrationRequest")
			.put(105, "MissingRegistrationCapabilities")
			.put(106, "MissingAgentVersion")
			.put(108, "NotLicensedForFeature")
			.put(109, "UnsupportedCredentialSecurityVersion")
			.put(110, "InvalidRegistrationRequest")
			.put(111, "SingleMultiSessionMismatch")
			.put(112, "FunctionalLevelTooLowForCatalog")
			.put(113, "FunctionalLevelTooLowForDesktopGroup")
			.put(200, "PowerOff")
			.put(201, "DesktopRestart")
			.put(202, "DesktopRemoved")
			.put(203, "AgentRejectedSettingsUpdate")
			.put(204, "SendSettingsFailure")
			.put(205, "SessionAuditFailure")
			.put(206, "SessionPrepareFailure")
			.put(207, "ContactLost")
			.put(208, "SettingsCreationFailure")
			.put(300, "UnknownError")
			.put(301, "BrokerRegistrationLimitReached")
			.build();

	/**
	 * Codes 0 to 11.
	 */
	public static final Map<Integer, String> ENUM_POWER_STATE_CODE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "Unavailable")
			.put(2, "Off")
			.put(3, "On")
			.put(4, "Suspended")
			.put(5, "TurningOn")
			.put(6, "TurningOff")
			.put(7, "Suspending")
			.put(8, "Resuming")
			.put(9, "Unmanaged")
			.put(10, "NotSupported")
			.put(11, "VirtualMachineNotFound")
			.build();

	public static final Map<Integer, String> ENUM_REGISTRATION_STATE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "Registered")
			.put(2, "Unregistered")
			.build();

	// "Unknown" is shown as N/A by Machine.getWindowsConnectionSettingEnum().
	public static final Map<Integer, String> ENUM_WINDOWS_CONNECTION_SETTING_CODE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "LogonEnabled")
			.put(2, "Draining")
			.put(3, "DrainingUntilRestart")
			.put(4, "LogonDisabled")
			.build();

	/**
	 * The keys skip 6, and from 8 on the key differs from the digits in the name: a lookup of 8
	 * gives "L7_6".
	 */
	public static final Map<Integer, String> ENUM_FUNCTIONAL_LEVEL_CODE = ImmutableMap.<Integer, String>builder()
			.put(5, "L5")
			.put(7, "L7")
			.put(8, "L7_6")
			.put(9, "L7_7")
			.put(10, "L7_8")
			.put(11, "L7_9")
			.build();

	public static final Map<Integer, String> ENUM_SESSION_SUPPORT_CODE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "SingleSession")
			.put(2, "MultiSession")
			.build();

	public static final Map<Integer, String> ENUM_DESKTOP_KIND = ImmutableMap.<Integer, String>builder()
			.put(0, "Private")
			.put(1, "Shared")
			.build();

	public static final Map<Integer, String> ENUM_ALLOCATION_TYPE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "Static")
			.put(2, "Random")
			.put(3, "Permanent")
			.build();

	/**
	 * Codes 0 to 3.
	 */
	public static final Map<Integer, String> ENUM_PROVISIONING_TYPE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "MCS")
			.put(2, "PVS")
			.put(3, "Manual")
			.build();

	public static final Map<Integer, String> ENUM_PERSISTENT_USER_CHANGES_TYPE = ImmutableMap.<Integer, String>builder()
			.put(0, "Unknown")
			.put(1, "Discard")
			.put(2, "OnLocal")
			.put(3, "OnPvd")
			.build();

	public static final Map<Integer, String> ENUM_APPLICATION_TYPE = ImmutableMap.<Integer, String>builder()
			.put(0, "HostedOnDesktop")
			.put(1, "InstalledOnClient")
			.put(2, "PublishedContent")
			.build();

	// Hotfix and task logs are never queried; their codes are not known here.
	public static final Map<Integer, String> ENUM_HOTFIX_CHANGE_TYPE = ImmutableMap.of();
	/**
	 * Empty, like the map above, so any lookup returns null.
	 */
	public static final Map<Integer, String> ENUM_TASK_CATEGORY = ImmutableMap.of();
	public static final Map<Integer, String> ENUM_TASK_RESULT = ImmutableMap.of();

	/**
	 * Simple class names accepted by the session count helpers.
	 */
	public static final Set<String> ACCEPTED_SIMPLE_CLASS_NAMES = ImmutableSet.of("Catalog", "DesktopGroup", "Hypervisor");

	/**
	 * Methods left out of the reflective ODataResource.toString().
	 */
	public static final Set<String> IGNORED_METHODS = ImmutableSet.of("toString", "hashCode", "equals");

	/**
	 * Criticality (0 Debug, 20 Information, 40 Warning, 60 Serious, 80 Critical, 100 Fatal) of the event made from a
	 * failure log, by the key built in ExternalEventHelper.getKey(): "&lt;Connection|Machine&gt;FailureLog|type|reason".
	 * A log whose key is absent gives no event.
	 */
	public static final Map<String, Integer> EVENT_KEY_TO_CRITICALITY;

	static {
		// Keyed by the names in ENUM_CONNECTION_FAILURE_TYPE, one entry for each of its six names,
		// so the lookup in the loop below never returns null. A new failure type must be added in
		// both places.
		Map<String, Integer> connectionFailureTypeToCriticality = ImmutableMap.<String, Integer>builder()
				.put("None", IResourceEvent.INFO)
				.put("ClientConnectionFailure", IResourceEvent.WARNING)
				.put("MachineFailure", IResourceEvent.SERIOUS)
				.put("NoCapacityAvailable", IResourceEvent.CRITICAL)
				.put("NoLicensesAvailable", IResourceEvent.CRITICAL)
				.put("Configuration", IResourceEvent.SERIOUS)
				.build();

		// Guava's builder throws on a duplicate key when built, which would fail class loading.
		// Keys stay unique because the names within each table differ and the two prefixes differ.
		ImmutableMap.Builder<String, Integer> eventKeyToCriticality = ImmutableMap.builder();

		// Connection failures: the failure type follows from the failure code, the criticality from the failure type.
		for (Map.Entry<Integer, String> failureCode : ENUM_SESSION_FAILURE_CODE.entrySet()) {
			// Only the session failure code is passed, with null for the other arguments, so that
			// the log's own rule picks the failure type for that code.
			Integer failureType = new ConnectionFailureLog(null, null, null, failureCode.getKey(), null, null).getConnectionFailureType();
			// A failure code whose derived type is not in the table gets no key, so logs with it
			// give no event.
			if (ENUM_CONNECTION_FAILURE_TYPE.containsKey(failureType)) {
				String failureTypeEnum = ENUM_CONNECTION_FAILURE_TYPE.get(failureType);
				// For example, if code 5 ("Licensing") derived type 4, the key would be
				// "ConnectionFailureLog|NoLicensesAvailable|Licensing" with Critical criticality.
				eventKeyToCriticality.put("ConnectionFailureLog|" + failureTypeEnum + "|" + failureCode.getValue(),
						connectionFailureTypeToCriticality.get(failureTypeEnum));
			}
		}

		// Machine failures: every fault state and deregistration reason; Serious unless the machine has no fault.
		for (String faultState : ENUM_MACHINE_FAULT_STATE_CODE.values()) {
			// Cross product: 7 fault states times 27 reasons gives 189 keys.
			for (String deregistrationReason : ENUM_DEREGISTRATION_REASON_CODE.values()) {
				// For example, "MachineFailureLog|Unregistered|ContactLost" gets Serious, and
				// "MachineFailureLog|None|PowerOff" gets Information.
				eventKeyToCriticality.put("MachineFailureLog|" + faultState + "|" + deregistrationReason,
						faultState.equals("None") ? IResourceEvent.INFO : IResourceEvent.SERIOUS);
			}
		}

		// The final field is assigned exactly once, here, after both loops have filled the
		// builder.
		EVENT_KEY_TO_CRITICALITY = eventKeyToCriticality.build();
	}
}
