/*
 * Immutable holder for one connection record of 36 values: client identity, the hosts it came
 * through, two flags, a disconnect code, two durations and a series of start and end timestamps
 * for the phases of a logon. The constructor copies each argument into its field unchanged and
 * each getter returns its field; nothing is derived, ordered or checked. Every field is an object
 * type, so any may be null, and callers must test before unboxing or doing date arithmetic.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class Connection extends ODataResource {
    //Raw fields
    private final Long id;
    private final String clientName;
    private final String clientAddress;
    private final String clientVersion;
    private final String connectedViaHostName;
    private final String connectedViaIPAddress;
    private final String launchedViaHostName;
    private final String launchedViaIPAddress;
    /**
     * Both flags are boxed Booleans behind is-prefixed getters, so a missing value comes back as
     * null rather than false.
     */
    private final Boolean isReconnect;
    private final Boolean isSecureIca;
    private final String protocol;
    private final DateTime logOnStartDate;
    private final DateTime logOnEndDate;
    /**
     * Held as a Long while authenticationDuration is an Integer; no unit is stated or converted
     * for either.
     */
    private final Long brokeringDuration;
    private final DateTime brokeringDate;
    /**
     * Returned as the raw number; unlike ConnectionFailureLog, no name lookup is applied to this
     * code.
     */
    private final Long disconnectCode;
    private final DateTime disconnectDate;
    /**
     * Most phases come as a start and end pair: logOn, vMStart, hdx, gpo, logOnScripts,
     * profileLoad and interactive. No elapsed time is computed here. A caller wanting one checks
     * that both ends are non-null, then subtracts start from end; a profile load from 10:00:02 to
     * 10:00:05, for example, takes 3 seconds.
     */
    private final DateTime vMStartStartDate;
    private final DateTime vMStartEndDate;
    /**
     * clientSessionValidateDate, serverSessionValidateDate and establishmentDate are single
     * timestamps with no matching end field.
     */
    private final DateTime clientSessionValidateDate;
    private final DateTime serverSessionValidateDate;
    private final DateTime establishmentDate;
    private final DateTime hdxStartDate;
    private final DateTime hdxEndDate;
    private final Integer authenticationDuration;
    private final DateTime gpoStartDate;
    private final DateTime gpoEndDate;
    private final DateTime logOnScriptsStartDate;
    private final DateTime logOnScriptsEndDate;
    private final DateTime profileLoadStartDate;
    private final DateTime profileLoadEndDate;
    private final DateTime interactiveStartDate;
    private final DateTime interactiveEndDate;
    /**
     * Held as a plain string with no format check; ApplicationInstance and ConnectionFailureLog
     * carry a field of the same name and type.
     */
    private final String sessionKey;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    // Default Constructor
    public Connection(Long id, String clientName, String clientAddress, String clientVersion, String connectedViaHostName, String connectedViaIPAddress, String launchedViaHostName, String launchedViaIPAddress, Boolean isReconnect, Boolean isSecureIca, String protocol, DateTime logOnStartDate, DateTime logOnEndDate, Long brokeringDuration, DateTime brokeringDate, Long disconnectCode, DateTime disconnectDate, DateTime vMStartStartDate, DateTime vMStartEndDate, DateTime clientSessionValidateDate, DateTime serverSessionValidateDate, DateTime establishmentDate, DateTime hdxStartDate, DateTime hdxEndDate, Integer authenticationDuration, DateTime gpoStartDate, DateTime gpoEndDate, DateTime logOnScriptsStartDate, DateTime logOnScriptsEndDate, DateTime profileLoadStartDate, DateTime profileLoadEndDate, DateTime interactiveStartDate, DateTime interactiveEndDate, String sessionKey, DateTime createdDate, DateTime modifiedDate) {
        // Arguments are matched only by position, and many neighbours are both DateTime or both
        // String, so swapping two of them compiles without error and stores each value under the
        // wrong name. The parameter order must keep matching the field order.
        this.id = id;
        this.clientName = clientName;
        this.clientAddress = clientAddress;
        this.clientVersion = clientVersion;
        this.connectedViaHostName = connectedViaHostName;
        this.connectedViaIPAddress = connectedViaIPAddress;
        this.launchedViaHostName = launchedViaHostName;
        this.launchedViaIPAddress = launchedViaIPAddress;
        this.isReconnect = isReconnect;
        this.isSecureIca = isSecureIca;
        this.protocol = protocol;
        this.logOnStartDate = logOnStartDate;
        this.logOnEndDate = logOnEndDate;
        this.brokeringDuration = brokeringDuration;
        this.brokeringDate = brokeringDate;
        this.disconnectCode = disconnectCode;
        this.disconnectDate = disconnectDate;
        this.vMStartStartDate = vMStartStartDate;
        this.vMStartEndDate = vMStartEndDate;
        this.clientSessionValidateDate = clientSessionValidateDate;
        this.serverSessionValidateDate = serverSessionValidateDate;
        this.establishmentDate = establishmentDate;
        this.hdxStartDate = hdxStartDate;
        this.hdxEndDate = hdxEndDate;
        this.authenticationDuration = authenticationDuration;
        this.gpoStartDate = gpoStartDate;
        this.gpoEndDate = gpoEndDate;
        this.logOnScriptsStartDate = logOnScriptsStartDate;
        this.logOnScriptsEndDate = logOnScriptsEndDate;
        this.profileLoadStartDate = profileLoadStartDate;
        this.profileLoadEndDate = profileLoadEndDate;
        this.interactiveStartDate = interactiveStartDate;
        this.interactiveEndDate = interactiveEndDate;
        this.sessionKey = sessionKey;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    // Getters
    public Long getId() {
        return id;
    }
    public String getClientName() {
        return clientName;
    }
    public String getClientAddress() {
        return clientAddress;
    }
    public String getClientVersion() {
        return clientVersion;
    }
    public String getConnectedViaHostName() {
        return connectedViaHostName;
    }
    public String getConnectedViaIPAddress() {
        return connectedViaIPAddress;
    }
    public String getLaunchedViaHostName() {
        return launchedViaHostName;
    }
    public String getLaunchedViaIPAddress() {
        return launchedViaIPAddress;
    }
    public Boolean isReconnect() {
        return isReconnect;
    }
    public Boolean isSecureIca() {
        return isSecureIca;
    }
    public String getProtocol() {
        return protocol;
    }
    public DateTime getLogOnStartDate() {
        return logOnStartDate;
    }
    public DateTime getLogOnEndDate() {
        return logOnEndDate;
    }
    public Long getBrokeringDuration() {
        return brokeringDuration;
    }
    public DateTime getBrokeringDate() {
        return brokeringDate;
    }
    public Long getDisconnectCode() {
        return disconnectCode;
    }
    public DateTime getDisconnectDate() {
        return disconnectDate;
    }
    public DateTime getVMStartStartDate() {
        return vMStartStartDate;
    }
    public DateTime getVMStartEndDate() {
        return vMStartEndDate;
    }
    public DateTime getClientSessionValidateDate() {
        return clientSessionValidateDate;
    }
    public DateTime getServerSessionValidateDate() {
        return serverSessionValidateDate;
    }
    public DateTime getEstablishmentDate() {
        return establishmentDate;
    }
    public DateTime getHdxStartDate() {
        return hdxStartDate;
    }
    public DateTime getHdxEndDate() {
        return hdxEndDate;
    }
    /**
     * Returns an Integer while getBrokeringDuration returns a Long, so code combining the two must
     * widen this one and check both for null.
     */
    public Integer getAuthenticationDuration() {
        return authenticationDuration;
    }
    public DateTime getGpoStartDate() {
        return gpoStartDate;
    }
    public DateTime getGpoEndDate() {
        return gpoEndDate;
    }
    public DateTime getLogOnScriptsStartDate() {
        return logOnScriptsStartDate;
    }
    public DateTime getLogOnScriptsEndDate() {
        return logOnScriptsEndDate;
    }
    public DateTime getProfileLoadStartDate() {
        return profileLoadStartDate;
    }
    public DateTime getProfileLoadEndDate() {
        return profileLoadEndDate;
    }
    public DateTime getInteractiveStartDate() {
        return interactiveStartDate;
    }
    public DateTime getInteractiveEndDate() {
        return interactiveEndDate;
    }
    public String getSessionKey() {
        return sessionKey;
    }
    public DateTime getCreatedDate() {
        return createdDate;
    }
    public DateTime getModifiedDate() {
        return modifiedDate;
    }
}
