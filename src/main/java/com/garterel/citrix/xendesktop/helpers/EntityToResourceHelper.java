package com.garterel.citrix.xendesktop.helpers;

import org.apache.olingo.client.api.domain.ClientEntity;
import org.apache.olingo.client.api.domain.ClientProperty;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import com.garterel.citrix.xendesktop.XenDesktopConstants;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.ApplicationInstanceSummary;
import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.Connection;
import com.garterel.citrix.xendesktop.types.ConnectionFailureCategory;
import com.garterel.citrix.xendesktop.types.ConnectionFailureLog;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.FailureLogSummary;
import com.garterel.citrix.xendesktop.types.Hotfix;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.LoadIndex;
import com.garterel.citrix.xendesktop.types.LoadIndexSummary;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.MachineFailureLog;
import com.garterel.citrix.xendesktop.types.MachineHotfixLog;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.citrix.xendesktop.types.SessionActivitySummary;
import com.garterel.citrix.xendesktop.types.TaskLog;
import com.garterel.citrix.xendesktop.types.User;

import java.util.HashMap;
import java.util.List;

/**
 * Converts the Client entity received from the OData client API from the
 * XenDesktop API into resources defined from the XenDesktop API.
 *
 */
public class EntityToResourceHelper {

    /**
     * Converts a Client Entity to a {@link ApplicationInstanceSummary}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, ApplicationInstanceSummary>}
     */
    public static HashMap<Long, ApplicationInstanceSummary> getApplicationInstanceSummaries(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, ApplicationInstanceSummary> applicationInstanceSummaries = new HashMap<>();

        // A null list throws on entry and an empty list yields an empty map. Every property below
        // is read before the id check, so a malformed value still throws even for an entity that
        // is then skipped.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            DateTime summaryDate = getDateTime(entity.getProperty("SummaryDate"));
            String applicationId = getString(entity.getProperty("ApplicationId"));
            String desktopGroupId = getString(entity.getProperty("DesktopGroupId"));
            Integer peakConcurrentInstanceCount = getInteger(entity.getProperty("PeakConcurrentInstanceCount"));
            // An empty duration arrives as Double.MIN_VALUE, a tiny positive number, not as null
            // or a negative marker.
            Double totalUsageDuration = getDouble(entity.getProperty("TotalUsageDuration"));
            Integer totalLaunchesCount = getInteger(entity.getProperty("TotalLaunchesCount"));
            Integer startingInstanceCount = getInteger(entity.getProperty("StartingInstanceCount"));
            Integer granularity = getInteger(entity.getProperty("Granularity"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // getLong returns Long.MIN_VALUE for empty text. Comparing the Long with the
                // primitive constant unboxes it, so this is a value comparison. A missing Id
                // property yields null and throws NullPointerException here.
                continue;
            }

            // Create the object
            ApplicationInstanceSummary applicationInstanceSummary =
                    new ApplicationInstanceSummary(id, summaryDate, applicationId, desktopGroupId, peakConcurrentInstanceCount,
                            totalUsageDuration, totalLaunchesCount, startingInstanceCount, granularity, createdDate, modifiedDate);

            // Add to the hash map
            applicationInstanceSummaries.put(id, applicationInstanceSummary);
        }

        // A repeated Id overwrites the earlier entry, so the last entity wins. The map does not
        // keep the input order.
        return applicationInstanceSummaries;
    }

    /**
     * Converts a Client Entity to a {@link Application}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<String, Application>}
     */
    public static HashMap<String, Application> getApplications(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<String, Application> applications = new HashMap<>();

        // Properties are read before the Id check, so a bad date or number in an entity with an
        // empty Id still throws.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            String id = getString(entity.getProperty("Id"));
            String name = getString(entity.getProperty("Name"));
            String publishedName = getString(entity.getProperty("PublishedName"));
            Integer applicationType = getInteger(entity.getProperty("ApplicationType"));
            Boolean enabled = getBoolean(entity.getProperty("Enabled"));
            String adminFolder = getString(entity.getProperty("AdminFolder"));
            Integer lifecycleState = getInteger(entity.getProperty("LifecycleState"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id.isEmpty()) {
                // getString gives null for a missing Id property, and isEmpty on that throws. An
                // Id that is present but empty skips the entity.
                continue;
            }

            // Create the object
            Application application =
                    new Application(id, name, publishedName, applicationType, enabled, adminFolder, lifecycleState, createdDate, modifiedDate);

            // Add to the hash map
            applications.put(id, application);
        }

        // Keyed by the Id text. A repeated Id keeps the last entity read.
        return applications;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, ApplicationInstance>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, ApplicationInstance>}
     */
    public static HashMap<Long, ApplicationInstance> getApplicationInstances(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, ApplicationInstance> applicationInstances = new HashMap<>();

        // All dates here go through getDateTime, which requires each named property to be present,
        // including on entities that end up skipped.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            String applicationId = getString(entity.getProperty("ApplicationId"));
            String sessionKey = getString(entity.getProperty("SessionKey"));
            DateTime startDate = getDateTime(entity.getProperty("StartDate"));
            DateTime endDate = getDateTime(entity.getProperty("EndDate"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // The skip uses the Long.MIN_VALUE sentinel from getLong. A missing Id property
                // unboxes null and throws.
                continue;
            }

            // Create the object
            ApplicationInstance applicationInstance =
                    new ApplicationInstance(id, applicationId, sessionKey, startDate, endDate, createdDate, modifiedDate);

            // Add to the hash map
            applicationInstances.put(id, applicationInstance);
        }

        // A repeated Id replaces the earlier instance, and iteration order is that of HashMap, not
        // the list.
        return applicationInstances;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, Connection>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, Connection>}
     */
    public static HashMap<Long, Connection> getConnections(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, Connection> connections = new HashMap<>();

        // This is the widest entity read here, and every date property named below must be present
        // for getDateTime not to throw.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            String clientName = getString(entity.getProperty("ClientName"));
            String clientAddress = getString(entity.getProperty("ClientAddress"));
            String clientVersion = getString(entity.getProperty("ClientVersion"));
            String connectedViaHostName = getString(entity.getProperty("ConnectedViaHostName"));
            String connectedViaIPAddress = getString(entity.getProperty("ConnectedViaIPAddress"));
            String launchedViaHostName = getString(entity.getProperty("LaunchedViaHostName"));
            String launchedViaIPAddress = getString(entity.getProperty("LaunchedViaIPAddress"));
            Boolean isReconnect = getBoolean(entity.getProperty("IsReconnect"));
            Boolean isSecureIca = getBoolean(entity.getProperty("IsSecureIca"));
            String protocol = getString(entity.getProperty("Protocol"));
            DateTime logOnStartDate = getDateTime(entity.getProperty("LogOnStartDate"));
            DateTime logOnEndDate = getDateTime(entity.getProperty("LogOnEndDate"));
            // Empty durations and codes arrive as Long.MIN_VALUE, not null, so checks for "unset"
            // must compare against that value.
            Long brokeringDuration = getLong(entity.getProperty("BrokeringDuration"));
            DateTime brokeringDate = getDateTime(entity.getProperty("BrokeringDate"));
            Long disconnectCode = getLong(entity.getProperty("DisconnectCode"));
            DateTime disconnectDate = getDateTime(entity.getProperty("DisconnectDate"));
            DateTime vMStartStartDate = getDateTime(entity.getProperty("VMStartStartDate"));
            DateTime vMStartEndDate = getDateTime(entity.getProperty("VMStartEndDate"));
            DateTime clientSessionValidateDate = getDateTime(entity.getProperty("ClientSessionValidateDate"));
            DateTime serverSessionValidateDate = getDateTime(entity.getProperty("ServerSessionValidateDate"));
            DateTime establishmentDate = getDateTime(entity.getProperty("EstablishmentDate"));
            DateTime hdxStartDate = getDateTime(entity.getProperty("HdxStartDate"));
            DateTime hdxEndDate = getDateTime(entity.getProperty("HdxEndDate"));
            // Empty text becomes Integer.MIN_VALUE, while a missing property becomes null.
            Integer authenticationDuration = getInteger(entity.getProperty("AuthenticationDuration"));
            DateTime gpoStartDate = getDateTime(entity.getProperty("GpoStartDate"));
            DateTime gpoEndDate = getDateTime(entity.getProperty("GpoEndDate"));
            DateTime logOnScriptsStartDate = getDateTime(entity.getProperty("LogOnScriptsStartDate"));
            DateTime logOnScriptsEndDate = getDateTime(entity.getProperty("LogOnScriptsEndDate"));
            DateTime profileLoadStartDate = getDateTime(entity.getProperty("ProfileLoadStartDate"));
            DateTime profileLoadEndDate = getDateTime(entity.getProperty("ProfileLoadEndDate"));
            DateTime interactiveStartDate = getDateTime(entity.getProperty("InteractiveStartDate"));
            DateTime interactiveEndDate = getDateTime(entity.getProperty("InteractiveEndDate"));
            String sessionKey = getString(entity.getProperty("SessionKey"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // An entity whose Id text is empty is dropped, but its dates were already parsed
                // above.
                continue;
            }

            // Create the object
            Connection connection =
                    new Connection(id, clientName, clientAddress, clientVersion, connectedViaHostName, connectedViaIPAddress,
                            launchedViaHostName, launchedViaIPAddress, isReconnect, isSecureIca, protocol, logOnStartDate, logOnEndDate,
                            brokeringDuration, brokeringDate, disconnectCode, disconnectDate, vMStartStartDate, vMStartEndDate,
                            clientSessionValidateDate, serverSessionValidateDate, establishmentDate, hdxStartDate, hdxEndDate,
                            authenticationDuration, gpoStartDate, gpoEndDate, logOnScriptsStartDate, logOnScriptsEndDate,
                            profileLoadStartDate, profileLoadEndDate, interactiveStartDate, interactiveEndDate, sessionKey, createdDate,
                            modifiedDate);

            // Add to the hash map
            connections.put(id, connection);
        }

        // Keyed by the Long Id. A duplicate Id keeps only the last connection.
        return connections;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, ConnectionFailureCategory>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, ConnectionFailureCategory>}
     */
    public static HashMap<Long, ConnectionFailureCategory> getConnectionFailureCategories(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, ConnectionFailureCategory> connectionFailureCategories = new HashMap<>();

        // The read order does not matter for the result, but every read runs before the skip
        // check, so any parse failure ends the call.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            Integer connectionFailureEnumValue = getInteger(entity.getProperty("ConnectionFailureEnumValue"));
            Integer category = getInteger(entity.getProperty("Category"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // A value comparison against the getLong sentinel. A missing Id property throws
                // here instead of skipping.
                continue;
            }

            // Create the object
            ConnectionFailureCategory connectionFailureCategory =
                    new ConnectionFailureCategory(id, connectionFailureEnumValue, category, createdDate, modifiedDate);

            // Add to the hash map
            connectionFailureCategories.put(id, connectionFailureCategory);
        }

        // A repeated Id overwrites, and the map's order is unrelated to the input list.
        return connectionFailureCategories;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<String, Machine>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<String, Machine>}
     */
    public static HashMap<String, Machine> getMachines(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<String, Machine> machines = new HashMap<>();

        // The Machine map is keyed by the Id text. Every date below is parsed before the empty-Id
        // check.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            String id = getString(entity.getProperty("Id"));
            String sid = getString(entity.getProperty("Sid"));
            String name = getString(entity.getProperty("Name"));
            String dnsName = getString(entity.getProperty("DnsName"));
            Integer lifecycleState = getInteger(entity.getProperty("LifecycleState"));
            String iPAddress = getString(entity.getProperty("IPAddress"));
            String hostedMachineId = getString(entity.getProperty("HostedMachineId"));
            String hostingServerName = getString(entity.getProperty("HostingServerName"));
            String hostedMachineName = getString(entity.getProperty("HostedMachineName"));
            Boolean isAssigned = getBoolean(entity.getProperty("IsAssigned"));
            Boolean isInMaintenanceMode = getBoolean(entity.getProperty("IsInMaintenanceMode"));
            Boolean isPendingUpdate = getBoolean(entity.getProperty("IsPendingUpdate"));
            String agentVersion = getString(entity.getProperty("AgentVersion"));
            String associatedUserFullNames = getString(entity.getProperty("AssociatedUserFullNames"));
            String associatedUserNames = getString(entity.getProperty("AssociatedUserNames"));
            String associatedUserUPNs = getString(entity.getProperty("AssociatedUserUPNs"));
            Integer currentRegistrationState = getInteger(entity.getProperty("CurrentRegistrationState"));
            DateTime registrationStateChangeDate = getDateTime(entity.getProperty("RegistrationStateChangeDate"));
            Integer lastDeregisteredCode = getInteger(entity.getProperty("LastDeregisteredCode"));
            DateTime lastDeregisteredDate = getDateTime(entity.getProperty("LastDeregisteredDate"));
            Integer currentPowerState = getInteger(entity.getProperty("CurrentPowerState"));
            Integer currentSessionCount = getInteger(entity.getProperty("CurrentSessionCount"));
            String controllerDnsName = getString(entity.getProperty("ControllerDnsName"));
            DateTime poweredOnDate = getDateTime(entity.getProperty("PoweredOnDate"));
            DateTime powerStateChangeDate = getDateTime(entity.getProperty("PowerStateChangeDate"));
            Integer functionalLevel = getInteger(entity.getProperty("FunctionalLevel"));
            DateTime failureDate = getDateTime(entity.getProperty("FailureDate"));
            Integer windowsConnectionSetting = getInteger(entity.getProperty("WindowsConnectionSetting"));
            Boolean isPreparing = getBoolean(entity.getProperty("IsPreparing"));
            Integer faultState = getInteger(entity.getProperty("FaultState"));
            String oSType = getString(entity.getProperty("OSType"));
            // An empty load index id is Long.MIN_VALUE here, not null, because getLong only
            // returns null for a missing property.
            Long currentLoadIndexId = getLong(entity.getProperty("CurrentLoadIndexId"));
            String catalogId = getString(entity.getProperty("CatalogId"));
            String desktopGroupId = getString(entity.getProperty("DesktopGroupId"));
            String hypervisorId = getString(entity.getProperty("HypervisorId"));
            String hash = getString(entity.getProperty("Hash"));
            Integer machineRole = getInteger(entity.getProperty("MachineRole"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id.isEmpty()) {
                // getString yields null for a missing Id, which makes isEmpty throw. An empty Id
                // skips the entity.
                continue;
            }

            // Create the object
            Machine machine =
                    new Machine(id, sid, name, dnsName, lifecycleState, iPAddress, hostedMachineId, hostingServerName, hostedMachineName,
                            isAssigned, isInMaintenanceMode, isPendingUpdate, agentVersion, associatedUserFullNames, associatedUserNames,
                            associatedUserUPNs, currentRegistrationState, registrationStateChangeDate, lastDeregisteredCode,
                            lastDeregisteredDate, currentPowerState, currentSessionCount, controllerDnsName, poweredOnDate,
                            powerStateChangeDate, functionalLevel, failureDate, windowsConnectionSetting, isPreparing, faultState, oSType,
                            currentLoadIndexId, catalogId, desktopGroupId, hypervisorId, hash, machineRole, createdDate, modifiedDate);

            // Add to the hash map
            machines.put(id, machine);
        }

        // The last entity with a given Id wins.
        return machines;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<String, Catalog>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<String, Catalog>}
     */
    public static HashMap<String, Catalog> getCatalogs(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<String, Catalog> catalogs = new HashMap<>();

        // Reads happen before the skip, so a malformed date in a skipped catalog still aborts the
        // call.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            String id = getString(entity.getProperty("Id"));
            String name = getString(entity.getProperty("Name"));
            Integer lifecycleState = getInteger(entity.getProperty("LifecycleState"));
            Integer provisioningType = getInteger(entity.getProperty("ProvisioningType"));
            Integer persistentUserChanges = getInteger(entity.getProperty("PersistentUserChanges"));
            Boolean isMachinePhysical = getBoolean(entity.getProperty("IsMachinePhysical"));
            Integer allocationType = getInteger(entity.getProperty("AllocationType"));
            Integer sessionSupport = getInteger(entity.getProperty("SessionSupport"));
            String provisioningSchemeId = getString(entity.getProperty("ProvisioningSchemeId"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id.isEmpty()) {
                // Only an empty Id is skipped. A missing Id property makes isEmpty throw.
                continue;
            }

            // Create the object
            Catalog catalog = new Catalog(id, name, lifecycleState, provisioningType, persistentUserChanges, isMachinePhysical,
                    allocationType, sessionSupport, provisioningSchemeId, createdDate, modifiedDate);

            // Add to the hash map
            catalogs.put(id, catalog);

        }

        // Duplicate Ids overwrite, and HashMap order applies.
        return catalogs;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, LoadIndex>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, LoadIndex>}
     */
    public static HashMap<Long, LoadIndex> getLoadIndexes(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, LoadIndex> loadIndexes = new HashMap<>();

        // Only CreatedDate is read for this type; no ModifiedDate is taken or passed on.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            Integer effectiveLoadIndex = getInteger(entity.getProperty("EffectiveLoadIndex"));
            Integer cpu = getInteger(entity.getProperty("Cpu"));
            Integer memory = getInteger(entity.getProperty("Memory"));
            Integer disk = getInteger(entity.getProperty("Disk"));
            Integer network = getInteger(entity.getProperty("Network"));
            Integer sessionCount = getInteger(entity.getProperty("SessionCount"));
            String machineId = getString(entity.getProperty("MachineId"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // The Long.MIN_VALUE sentinel marks an empty Id. A null from a missing Id throws
                // on unboxing.
                continue;
            }

            // Create the object
            LoadIndex loadIndex =
                    new LoadIndex(id, effectiveLoadIndex, cpu, memory, disk, network, sessionCount, machineId, createdDate);

            // Add to the hash map
            loadIndexes.put(id, loadIndex);

        }

        // Keyed by the Long Id. A repeated Id keeps the last load index.
        return loadIndexes;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<String, DesktopGroup>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<String, DesktopGroup>}
     */
    public static HashMap<String, DesktopGroup> getDesktopGroups(List<ClientEntity> entities) {
        // Create the hash map
        HashMap<String, DesktopGroup> desktopGroups = new HashMap<>();

        // All properties are parsed before the Id check, so any bad value throws regardless of the
        // Id.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            String id = getString(entity.getProperty("Id"));
            String name = getString(entity.getProperty("Name"));
            Boolean isRemotePC = getBoolean(entity.getProperty("IsRemotePC"));
            Integer desktopKind = getInteger(entity.getProperty("DesktopKind"));
            Integer lifecycleState = getInteger(entity.getProperty("LifecycleState"));
            Integer sessionSupport = getInteger(entity.getProperty("SessionSupport"));
            Integer deliveryType = getInteger(entity.getProperty("DeliveryType"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id.isEmpty()) {
                // An empty Id skips the group. A missing Id property gives null, and isEmpty
                // throws.
                continue;
            }

            // Create the object
            DesktopGroup desktopGroup = new DesktopGroup(id, name, isRemotePC, desktopKind, lifecycleState, sessionSupport, deliveryType,
                    createdDate, modifiedDate);

            // Add to the hash map
            desktopGroups.put(id, desktopGroup);

        }

        // The last entity with a repeated Id wins.
        return desktopGroups;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<String, Hypervisor>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<String, Hypervisor>}
     */
    public static HashMap<String, Hypervisor> getHypervisors(List<ClientEntity> entities) {
        // Create the hash map
        HashMap<String, Hypervisor> hypervisors = new HashMap<>();

        // The CreatedDate and ModifiedDate properties must be present, since getDateTime does not
        // accept null.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            String id = getString(entity.getProperty("Id"));
            String name = getString(entity.getProperty("Name"));
            Integer lifecycleState = getInteger(entity.getProperty("LifecycleState"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id.isEmpty()) {
                // Skips only an empty Id. A missing one throws on isEmpty.
                continue;
            }

            // Create the object
            Hypervisor hypervisor = new Hypervisor(id, name, lifecycleState, createdDate, modifiedDate);

            // Add to the hash map
            hypervisors.put(id, hypervisor);

        }

        // Duplicate Ids overwrite, and insertion order is not kept.
        return hypervisors;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, MachineFailureLog>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, MachineFailureLog>}
     */
    public static HashMap<Long, MachineFailureLog> getMachineFailureLogs(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, MachineFailureLog> machineFailureLogs = new HashMap<>();

        // Both failure dates go through getDateTime, so each must exist on the entity even when
        // unset, where it arrives as DATE_TIME_MIN.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            String machineId = getString(entity.getProperty("MachineId"));
            DateTime failureStartDate = getDateTime(entity.getProperty("FailureStartDate"));
            DateTime failureEndDate = getDateTime(entity.getProperty("FailureEndDate"));
            Integer faultState = getInteger(entity.getProperty("FaultState"));
            Integer lastDeregisteredCode = getInteger(entity.getProperty("LastDeregisteredCode"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // Skips entities with empty Id text. A missing Id property throws on unboxing.
                continue;
            }

            // Create the object
            MachineFailureLog machineFailureLog = new MachineFailureLog(id, machineId, failureStartDate, failureEndDate, faultState,
                    lastDeregisteredCode, createdDate, modifiedDate);

            // Add to the hash map
            machineFailureLogs.put(id, machineFailureLog);
        }

        // Keyed by the Long Id, last one wins.
        return machineFailureLogs;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, MachineHotfixLog>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, MachineHotfixLog>}
     */
    public static HashMap<Long, MachineHotfixLog> getMachineHotfixLogs(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, MachineHotfixLog> machineHotfixLogs = new HashMap<>();

        // Every read runs before the Id check, so a parse failure aborts the whole conversion.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            String machineId = getString(entity.getProperty("MachineId"));
            String hotfixId = getString(entity.getProperty("HotfixId"));
            Integer changeType = getInteger(entity.getProperty("ChangeType"));
            Boolean currentState = getBoolean(entity.getProperty("CurrentState"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // Value comparison with the getLong sentinel for empty Id text.
                continue;
            }

            // Create the object
            MachineHotfixLog machineHotfixLog =
                    new MachineHotfixLog(id, machineId, hotfixId, changeType, currentState, createdDate, modifiedDate);

            // Add to the hash map
            machineHotfixLogs.put(id, machineHotfixLog);
        }

        // A repeated Id replaces the earlier log entry.
        return machineHotfixLogs;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<String, Session>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<String, Session>}
     */
    public static HashMap<String, Session> getSessions(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<String, Session> sessions = new HashMap<>();

        // Sessions are keyed by SessionKey instead of an Id property, and that key is the only
        // field the skip check looks at.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            String sessionKey = getString(entity.getProperty("SessionKey"));
            DateTime startDate = getDateTime(entity.getProperty("StartDate"));
            Integer logOnDuration = getInteger(entity.getProperty("LogOnDuration"));
            DateTime endDate = getDateTime(entity.getProperty("EndDate"));
            Integer exitCode = getInteger(entity.getProperty("ExitCode"));
            DateTime failureDate = getDateTime(entity.getProperty("FailureDate"));
            Integer connectionState = getInteger(entity.getProperty("ConnectionState"));
            DateTime connectionStateChangeDate = getDateTime(entity.getProperty("ConnectionStateChangeDate"));
            Integer lifecycleState = getInteger(entity.getProperty("LifecycleState"));
            // Empty ids arrive as Long.MIN_VALUE. A missing property arrives as null.
            Long currentConnectionId = getLong(entity.getProperty("CurrentConnectionId"));
            Long userId = getLong(entity.getProperty("UserId"));
            String machineId = getString(entity.getProperty("MachineId"));
            Integer sessionType = getInteger(entity.getProperty("SessionType"));
            Boolean isAnonymous = getBoolean(entity.getProperty("IsAnonymous"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if Key is empty
            if (sessionKey.isEmpty()) {
                // An empty SessionKey skips the entity. A missing SessionKey property yields null,
                // and isEmpty throws.
                continue;
            }

            // Create the object
            Session session =
                    new Session(sessionKey, startDate, logOnDuration, endDate, exitCode, failureDate, connectionState,
                            connectionStateChangeDate, lifecycleState, currentConnectionId, userId, machineId, sessionType, isAnonymous,
                            createdDate, modifiedDate);

            // Add to the hash map
            sessions.put(sessionKey, session);
        }

        // A repeated SessionKey keeps the last session read.
        return sessions;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, SessionActivitySummary> }
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, SessionActivitySummary>}
     */
    public static HashMap<Long, SessionActivitySummary> getSessionActivitySummaries(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, SessionActivitySummary> sessionActivitySummaries = new HashMap<>();

        // The summary's dates and Id are parsed before the skip check, so any malformed field ends
        // the call.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            DateTime summaryDate = getDateTime(entity.getProperty("SummaryDate"));
            String desktopGroupId = getString(entity.getProperty("DesktopGroupId"));
            Integer connectedSessionCount = getInteger(entity.getProperty("ConnectedSessionCount"));
            Integer disconnectedSessionCount = getInteger(entity.getProperty("DisconnectedSessionCount"));
            // An empty total arrives as Double.MIN_VALUE, a tiny positive value, not zero or null.
            Double totalLogOnDuration = getDouble(entity.getProperty("TotalLogOnDuration"));
            Integer totalLogOnCount = getInteger(entity.getProperty("TotalLogOnCount"));
            Integer granularity = getInteger(entity.getProperty("Granularity"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // The skip uses the Long.MIN_VALUE sentinel. A missing Id property throws on
                // unboxing.
                continue;
            }

            // Create the object
            SessionActivitySummary sessionActivitySummary =
                    new SessionActivitySummary(id, summaryDate, desktopGroupId, connectedSessionCount, disconnectedSessionCount,
                            totalLogOnDuration, totalLogOnCount, granularity, createdDate, modifiedDate);

            // Add to the hash map
            sessionActivitySummaries.put(id, sessionActivitySummary);
        }

        // The last summary with a given Id wins.
        return sessionActivitySummaries;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<String, Hotfix>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<String, Hotfix>}
     */
    public static HashMap<String, Hotfix> getHotfixes(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<String, Hotfix> hotfixes = new HashMap<>();

        // All fields are strings except the two dates, which must be present for getDateTime.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            String id = getString(entity.getProperty("Id"));
            String name = getString(entity.getProperty("Name"));
            String article = getString(entity.getProperty("Article"));
            String articleName = getString(entity.getProperty("ArticleName"));
            String fileName = getString(entity.getProperty("FileName"));
            String fileFormat = getString(entity.getProperty("FileFormat"));
            String version = getString(entity.getProperty("Version"));
            String componentName = getString(entity.getProperty("ComponentName"));
            String componentVersion = getString(entity.getProperty("ComponentVersion"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id.isEmpty()) {
                // An empty Id skips the hotfix. A missing Id property throws on isEmpty.
                continue;
            }

            // Create the object
            Hotfix hotfix =
                    new Hotfix(id, name, article, articleName, fileName, fileFormat, version, componentName, componentVersion, createdDate,
                            modifiedDate);

            // Add to the hash map
            hotfixes.put(id, hotfix);
        }

        // Keyed by the Id text, with duplicates overwritten.
        return hotfixes;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, User>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, User>}
     */
    public static HashMap<Long, User> getUsers(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, User> users = new HashMap<>();

        // Reads precede the Id check, so a bad date on a skipped user still throws.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            String sid = getString(entity.getProperty("Sid"));
            String upn = getString(entity.getProperty("Upn"));
            String userName = getString(entity.getProperty("UserName"));
            String fullName = getString(entity.getProperty("FullName"));
            String domain = getString(entity.getProperty("Domain"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // Compares by value against the empty-text sentinel from getLong.
                continue;
            }

            // Create the object
            User user = new User(id, sid, upn, userName, fullName, domain, createdDate, modifiedDate);

            // Add to the hash map
            users.put(id, user);
        }

        // A repeated Id keeps only the last user.
        return users;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, ConnectionFailureLog>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, ConnectionFailureLog>}
     */
    public static HashMap<Long, ConnectionFailureLog> getConnectionFailureLogs(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, ConnectionFailureLog> connectionFailureLogs = new HashMap<>();

        // FailureDate, CreatedDate and ModifiedDate must all be present on the entity.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            String sessionKey = getString(entity.getProperty("SessionKey"));
            DateTime failureDate = getDateTime(entity.getProperty("FailureDate"));
            Integer connectionFailureEnumValue = getInteger(entity.getProperty("ConnectionFailureEnumValue"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // Empty Id text skips the entry. A missing Id property throws on unboxing.
                continue;
            }

            // Create the object
            ConnectionFailureLog connectionFailureLog =
                    new ConnectionFailureLog(id, sessionKey, failureDate, connectionFailureEnumValue, createdDate, modifiedDate);

            // Add to the hash map
            connectionFailureLogs.put(id, connectionFailureLog);
        }

        // Duplicate Ids overwrite, and input order is not kept.
        return connectionFailureLogs;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, FailureLogSummary>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, FailureLogSummary>}
     */
    public static HashMap<Long, FailureLogSummary> getFailureLogSummaries(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, FailureLogSummary> failureLogSummaries = new HashMap<>();

        // Counts and codes use the Integer.MIN_VALUE sentinel for empty text and null for a
        // missing property.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            DateTime summaryDate = getDateTime(entity.getProperty("SummaryDate"));
            String desktopGroupId = getString(entity.getProperty("DesktopGroupId"));
            Integer failureCategory = getInteger(entity.getProperty("FailureCategory"));
            Integer failureCode = getInteger(entity.getProperty("FailureCode"));
            Integer failureCount = getInteger(entity.getProperty("FailureCount"));
            Integer granularity = getInteger(entity.getProperty("Granularity"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // The skip relies on the Long.MIN_VALUE sentinel from getLong.
                continue;
            }

            // Create the object
            FailureLogSummary failureLogSummary =
                    new FailureLogSummary(id, summaryDate, desktopGroupId, failureCategory, failureCode, failureCount, granularity,
                            createdDate, modifiedDate);

            // Add to the hash map
            failureLogSummaries.put(id, failureLogSummary);
        }

        // The last summary with a repeated Id wins.
        return failureLogSummaries;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, LoadIndexSummary>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, LoadIndexSummary>}
     */
    public static HashMap<Long, LoadIndexSummary> getLoadIndexSummaries(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, LoadIndexSummary> loadIndexSummaries = new HashMap<>();

        // Every sum is read as an int, so a sum above 2147483647 throws NumberFormatException and
        // ends the call.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            DateTime summaryDate = getDateTime(entity.getProperty("SummaryDate"));
            String machineId = getString(entity.getProperty("MachineId"));
            Integer sumCount = getInteger(entity.getProperty("SumCount"));
            Integer sumLoadIndex = getInteger(entity.getProperty("SumLoadIndex"));
            Integer sumCpu = getInteger(entity.getProperty("SumCpu"));
            Integer sumNetwork = getInteger(entity.getProperty("SumNetwork"));
            Integer sumDisk = getInteger(entity.getProperty("SumDisk"));
            Integer sumMemory = getInteger(entity.getProperty("SumMemory"));
            Integer sumSessionCount = getInteger(entity.getProperty("SumSessionCount"));
            Integer granularity = getInteger(entity.getProperty("Granularity"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // A value comparison against the getLong sentinel. A missing Id throws.
                continue;
            }

            // Create the object
            LoadIndexSummary loadIndexSummary =
                    new LoadIndexSummary(id, summaryDate, machineId, sumCount, sumLoadIndex, sumCpu, sumNetwork, sumDisk, sumMemory,
                            sumSessionCount, granularity, createdDate, modifiedDate);

            // Add to the hash map
            loadIndexSummaries.put(id, loadIndexSummary);
        }

        // Keyed by the Long Id, and duplicates overwrite.
        return loadIndexSummaries;
    }

    /**
     * Converts a Client Entity to a {@link HashMap<Long, TaskLog>}
     *
     * @param entities the client entities to convert
     * @return {@link HashMap<Long, TaskLog>}
     */
    public static HashMap<Long, TaskLog> getTaskLogs(List<ClientEntity> entities) {

        // Create the hash map
        HashMap<Long, TaskLog> taskLogs = new HashMap<>();

        // The error message is passed as text. Empty stays "", and a missing property gives null.
        for (ClientEntity entity : entities) {

            // Get all the required properties
            Long id = getLong(entity.getProperty("Id"));
            DateTime runDate = getDateTime(entity.getProperty("RunDate"));
            Integer taskCategory = getInteger(entity.getProperty("TaskCategory"));
            Integer task = getInteger(entity.getProperty("Task"));
            Integer result = getInteger(entity.getProperty("Result"));
            String errorMessage = getString(entity.getProperty("ErrorMessage"));
            DateTime createdDate = getDateTime(entity.getProperty("CreatedDate"));
            DateTime modifiedDate = getDateTime(entity.getProperty("ModifiedDate"));

            // Don't add if ID is empty
            if (id == Long.MIN_VALUE) {
                // Skips entities whose Id text is empty. A missing Id property throws on unboxing.
                continue;
            }

            // Create the object
            TaskLog taskLog =
                    new TaskLog(id, runDate, taskCategory, task, result, errorMessage, createdDate, modifiedDate);

            // Add to the hash map
            taskLogs.put(id, taskLog);
        }

        // A repeated Id keeps the last task log.
        return taskLogs;
    }

    /**
     * Null safe function for getting the String value of a {@link ClientProperty}
     *
     * @param property the property to get the string value from
     * @return {@link String}
     */
    private static String getString(ClientProperty property) {

        // A missing property gives null. Empty text is passed through as "", which is what the
        // string-keyed converters test for.
        if (property == null) {
            return null;
        }

        // The value is rendered with toString, so numbers, flags and dates come back in their text
        // form.
        return property.getValue().toString();
    }

    /**
     * Gets the DateTime value of a {@link ClientProperty}
     *
     * @param property the property to get the DateTime value from
     * @return {@link DateTime}
     */
    private static DateTime getDateTime(ClientProperty property) {
        // Unlike the other readers there is no null check here, so every date property the callers
        // name must be present on the entity.
        String string = property.getValue().toString();

        // Empty text maps to XenDesktopConstants.DATE_TIME_MIN, so an unset date reaches the types
        // as that sentinel, never as null.
        if (string.isEmpty()) {
            return XenDesktopConstants.DATE_TIME_MIN;
        }

        // Build the pattern to match the number of fractional second digits
        String pattern = "yyyy-MM-dd'T'HH:mm:ss";

        // Joda's parseDateTime must consume the whole text, so a value with a fraction needs
        // matching S letters. A value without a period is parsed with the whole-seconds pattern
        // alone.
        if (string.contains(".")) {
            // The pattern has no offset field, and the formatter is fixed to UTC, so the parsed
            // fields are taken as UTC. DateTime keeps milliseconds, so digits past the third are
            // read but do not survive in the result.
            pattern += ".";

            // Grab the string after the period
            String stringAfterPeriod = string.substring(string.indexOf("."), (string.length() - 1));

            // Add S for every digit after the period
            for (int i = 0; i < stringAfterPeriod.length(); i++) {
                // The slice starts at the period and stops one short of the end, so its length
                // equals the number of characters after the period. For a tail of ".1234567" the
                // slice is ".123456", seven characters, giving SSSSSSS. Any non-digit character
                // after the period is counted as an S as well.
                pattern += "S";
            }
        }

        // Return the DateTime value
        return DateTimeFormat.forPattern(pattern).withZone(DateTimeZone.UTC).parseDateTime(string);
    }

    /**
     * Null safe function for getting the Integer value of a {@link ClientProperty}
     *
     * @param property the property to get the Integer value from
     * @return {@link Integer}
     */
    private static Integer getInteger(ClientProperty property) {

        // There are three outcomes: null when the property is missing, Integer.MIN_VALUE when its
        // text is empty, and the parsed number otherwise.
        if (property == null) {
            return null;
        }

        String string = property.getValue().toString();

        if (string.isEmpty()) {
            // Integer.MIN_VALUE marks empty text, so a real value equal to it cannot be told apart
            // from an unset one.
            return Integer.MIN_VALUE;
        }

        // parseInt throws NumberFormatException for non-numeric text or for anything outside the
        // int range, such as 2147483648. The exception leaves the converter loop, so no partial
        // map is returned.
        return Integer.parseInt(string);
    }

    /**
     * Null safe function for getting the Long value of a {@link ClientProperty}
     *
     * @param property the property to get the Long value from
     * @return {@link Long}
     */
    private static Long getLong(ClientProperty property) {

        if (property == null) {
            return null;
        }

        String string = property.getValue().toString();

        if (string.isEmpty()) {
            // Long.MIN_VALUE marks empty text. The id checks in the converters test for exactly
            // this value to skip entities.
            return Long.MIN_VALUE;
        }

        // Non-numeric text, a decimal such as "1.5", or a value outside the long range throws
        // NumberFormatException. That aborts the whole converter call, not just one entity.
        return Long.parseLong(string);
    }

    /**
     * Null safe function for getting the Boolean value of a {@link ClientProperty}
     *
     * @param property the property to get the Boolean value from
     * @return {@link Boolean}
     */
    private static Boolean getBoolean(ClientProperty property) {

        if (property == null) {
            return null;
        }

        String string = property.getValue().toString();

        if (string.isEmpty()) {
            // Empty text gives null, not false, so an unset flag can still be told apart from an
            // explicit false.
            return null;
        }

        // parseBoolean yields true only for "true" in any letter case. Any other text, such as "1"
        // or "yes", becomes false rather than throwing.
        return Boolean.parseBoolean(string);
    }

    /**
     * Null safe function for getting the Double value of a {@link ClientProperty}
     *
     * @param property the property to get the Double value from
     * @return {@link Double}
     */
    private static Double getDouble(ClientProperty property) {

        if (property == null) {
            return null;
        }

        String string = property.getValue().toString();

        if (string.isEmpty()) {
            // Double.MIN_VALUE is the smallest positive double, about 4.9E-324, not a negative
            // bound like the Integer and Long sentinels. An empty value therefore reads as a tiny
            // positive number.
            return Double.MIN_VALUE;
        }

        // parseDouble also accepts forms such as "1e3" and "NaN". Other text throws
        // NumberFormatException.
        return Double.parseDouble(string);
    }
}
