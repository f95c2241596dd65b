/*
 * Holds one connection-failure log entry and classifies its failure code. The raw code is
 * translated to a name through ENUM_SESSION_FAILURE_CODE, and getConnectionFailureType sorts that
 * name into one of six groups numbered 0 to 5, or -1 when it matches none. Both derived getters
 * read only the stored code, so they may be called in any order.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConnectionFailureLog extends ODataResource {
    //Raw fields
    private final Long id;
    private final String sessionKey;
    private final DateTime failureDate;
    private final Integer connectionFailureEnumValue;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    //Default Constructor
    public ConnectionFailureLog(Long id, String sessionKey, DateTime failureDate, Integer connectionFailureEnumValue, DateTime createdDate, DateTime modifiedDate) {
        this.id = id;
        this.sessionKey = sessionKey;
        this.failureDate = failureDate;
        this.connectionFailureEnumValue = connectionFailureEnumValue;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    // Getters
    public Long getId() {
        return id;
    }
    public String getSessionKey() {
        return sessionKey;
    }
    public DateTime getFailureDate() {
        return failureDate;
    }
    /**
     * Returns the field connectionFailureEnumValue under a different name.
     */
    public Integer getSessionFailureCode() {
        return connectionFailureEnumValue;
    }
    /**
     * Unlike the Enum getters of Application and Catalog, this returns the lookup result directly,
     * so a code missing from the table yields null instead of a fallback text.
     */
    public String getSessionFailureCodeEnum() {
        return XenDesktopConstants.ENUM_SESSION_FAILURE_CODE.get(connectionFailureEnumValue);
    }
    public DateTime getCreatedDate() {
        return createdDate;
    }
    public DateTime getModifiedDate() {
        return modifiedDate;
    }

    public Integer getConnectionFailureType() {
        // None, ConnectionFailure, MachineFailure, NoCapacityAvailable, NoLicensesAvailable, Configuration
        // Initialize Failure Lists
        List<String> none = Collections.singletonList("None");
        List<String> clientConnectionFailure = Arrays.asList("ConnectionTimeout", "Ticketing", "GeneralFail", "Other");
        List<String> machineFailure = Arrays.asList("SessionPreparation", "SpinUpFailed", "RegistrationTimeout", "NoSessionToReconnect", "MachineNotFunctional", "Refused", "ConfigurationSetFailure");
        List<String> noCapacityAvailable = Arrays.asList("SessionLimitReached", "NoMachineAvailable");
        List<String> noLicensesAvailable = Arrays.asList("Licensing", "LicenseFeatureRefused");
        List<String> configuration = Arrays.asList("MaintenanceMode", "DisallowedProtocol", "ApplicationDisabled", "ResourceUnavailable", "ActiveSessionReconnectDisabled");

        // Flag Set
        Integer connectionFailureType = -1;

        // The containsKey guard sends an unmapped code past every branch, keeping -1; a mapped
        // name found in none of the six lists also ends at -1.
        if(XenDesktopConstants.ENUM_SESSION_FAILURE_CODE.containsKey(connectionFailureEnumValue)) {
            String sessionFailureCodeEnum = getSessionFailureCodeEnum();
            // Tests run top to bottom and the first list holding the name wins. The lists share no
            // names, so order does not change results now, but a name added to two lists takes the
            // earlier group. A code mapped to "Licensing" fails four tests and returns 4.
            if(none.contains(sessionFailureCodeEnum)) {
                connectionFailureType = 0;
            } else if(clientConnectionFailure.contains(sessionFailureCodeEnum)) {
                connectionFailureType = 1;
            }  else if(machineFailure.contains(sessionFailureCodeEnum)) {
                connectionFailureType = 2;
            } else if(noCapacityAvailable.contains(sessionFailureCodeEnum)) {
                connectionFailureType = 3;
            } else if(noLicensesAvailable.contains(sessionFailureCodeEnum)) {
                connectionFailureType = 4;
            } else if(configuration.contains(sessionFailureCodeEnum)) {
                connectionFailureType = 5;
            }
        }
        return connectionFailureType;
    }
}
