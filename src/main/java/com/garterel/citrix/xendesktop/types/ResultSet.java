/*
 * Holds the resource maps and resource events from one query run, and builds lookup indexes over
 * them once, during construction. The constructor first splits the machines into VDA, DDC and
 * dual-role maps by role. It then calls createPresortedPermutations, which groups failure logs and
 * load indexes by machine and re-keys users, connections and application instances by the text of
 * their numeric key. That method also links session keys to applications and desktops. The getters
 * hand back the stored maps themselves, and the derived indexes reflect the input maps only as
 * they were at construction.
 */
package com.garterel.citrix.xendesktop.types;

import com.garterel.exuno.result.IResourceEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Wrapper for the XenDesktop resources the Adapter reports on.
// It also stores all resource events generated in the query run and can return all resources as a list.

public class ResultSet
{
    // Resource Events - Key: NA (List)
    private final List<IResourceEvent> eventsForAdapterInstance;

    // Resource Maps
    private final HashMap<String, Application> applications;
    /**
     * Maps typed with Long keys keep the numeric keys the caller built them with;
     * createPresortedPermutations adds string-keyed copies of three of them.
     */
    private final HashMap<Long, ApplicationInstance> applicationInstances;
    private final HashMap<String, Catalog> catalogs;
    private final HashMap<Long, ConnectionFailureLog> connectionFailureLogs;
    private final HashMap<Long, Connection> connections;
    private final HashMap<String, DesktopGroup> desktopGroups;
    private final HashMap<String, Desktop> desktops;
    private final HashMap<String, Hypervisor> hypervisors;
    private final HashMap<Long, LoadIndex> loadIndexes;
    private final HashMap<Long, MachineFailureLog> machineFailureLogs;
    private final HashMap<String, Machine> machines;
    private final HashMap<Long, User> users;
    private final HashMap<String, Machine> vdaMachines;                             // MachineRole = 0
    private final HashMap<String, Machine> ddcMachines;                             // MachineRole = 1
    private final HashMap<String, Machine> dualRoleMachines;                        // MachineRole = 2
    private final HashMap<String, Session> sessions;

    // Extra maps
    private HashMap<String, List<MachineFailureLog>> resourceIdToMachineFailureLogs;            // String MachineId -> LogEntry List
    /**
     * This map and every map declared after it are assigned only in createPresortedPermutations,
     * which the constructor calls, so they are non-null once construction finishes.
     */
    private HashMap<String, List<ConnectionFailureLog>> resourceIdToConnectionFailureLogs;      // String MachineId -> LogEntry List
    /**
     * Keyed by the Machine object rather than its id, so lookups rely on Machine's equals and
     * hashCode.
     */
    private HashMap<Machine, ArrayList<LoadIndex>> machineToLoadIndexes;                        // Machine -> LoadIndex List
    private HashMap<String, String> desktopIdToName;
    /**
     * The keys of these three maps are the decimal text of the Long keys of users, connections and
     * applicationInstances, e.g. 42L becomes "42".
     */
    private HashMap<String, User> stringKeyToUsers;
    private HashMap<String, Connection> stringKeyToConnections;
    private HashMap<String, ApplicationInstance> stringKeyToApplicationInstances;
    /**
     * Maps a session key to the application of an application instance running in that session.
     */
    private HashMap<String, Application> sessionKeyToApplication;
    /**
     * Maps a session key to a desktop whose desktop group matches the group of the session's
     * machine.
     */
    private HashMap<String, Desktop> sessionKeyToDesktop;

    /**
     * The maps are stored by reference without copying. Any map that is iterated here, or that
     * applications or machines are looked up in, must be non-null, or construction throws
     * NullPointerException.
     */
    public ResultSet(final List<IResourceEvent> eventsForAdapterInstance,
                     final HashMap<String, Application> applications,
                     final HashMap<Long, ApplicationInstance> applicationInstances,
                     final HashMap<String, Catalog> catalogs,
                     final HashMap<Long, ConnectionFailureLog> connectionFailureLogs,
                     final HashMap<Long, Connection> connections,
                     final HashMap<String, DesktopGroup> desktopGroups,
                     final HashMap<String, Desktop> desktops,
                     final HashMap<String, Hypervisor> hypervisors,
                     final HashMap<Long, LoadIndex> loadIndexes,
                     final HashMap<Long, MachineFailureLog> machineFailureLogs,
                     final HashMap<String, Machine> machines,
                     final HashMap<String, Session> sessions,
                     final HashMap<Long, User> users)
    {
        this.eventsForAdapterInstance = eventsForAdapterInstance;

        this.applications = applications;
        this.applicationInstances = applicationInstances;
        this.catalogs = catalogs;
        this.connectionFailureLogs = connectionFailureLogs;
        this.connections = connections;
        this.desktopGroups = desktopGroups;
        this.desktops = desktops;
        this.hypervisors = hypervisors;
        this.loadIndexes = loadIndexes;
        this.machineFailureLogs = machineFailureLogs;
        this.machines = machines;
        this.users = users;
        this.vdaMachines = new HashMap<>();
        this.ddcMachines = new HashMap<>();
        this.dualRoleMachines = new HashMap<>();
        this.sessions = sessions;

        // Split the Machine Map into three maps. Think of these as partition indexes, giving us easy access to the information needed for certain functions
        for (Machine machine : machines.values())
        {
            // Easy case, MachineRole is given
            if (machine.getMachineRole() != null)
            {
                // Skip machines with this placeholder role
                if (machine.getMachineRole() == Integer.MIN_VALUE) continue;

                // Unboxing the role lets the switch place the machine. A role outside 0 to 2, e.g.
                // 5, matches no case, so that machine stays only in the full machine map.
                switch (machine.getMachineRole())
                { // MachineRoleEnum 0,1 or 2
                    case 0:
                        vdaMachines.put(machine.getId(), machine);
                        break;

                    case 1:
                        ddcMachines.put(machine.getId(), machine);
                        break;

                    case 2:
                        dualRoleMachines.put(machine.getId(), machine);
                        break;
                }
            }
            else
            {
                // A Machine without a role that has no catalog, hypervisor, desktop group or load index is treated as a DDC.
                // A Machine without a role that does have any of these is treated as a VDA Machine.
                boolean isDDC = (machine.getCurrentLoadIndexId() == null &&
                        machine.getCatalogId() == null &&
                        machine.getDesktopGroupId() == null &&
                        machine.getHypervisorId() == null);
                if (isDDC)
                {
                    // No information to dispute, treat as DDC
                    ddcMachines.put(machine.getId(), machine);
                }
                else
                {
                    // A single non-null id is enough to land here; a role-less machine with only a
                    // CatalogId goes to the VDA map.
                    vdaMachines.put(machine.getId(), machine);
                }
            }
        }

        // Create one-time permutations of the data that the adapter can work with later
        // e.g. mapping one resourceId to a list of logs generated from that resource
        createPresortedPermutations();
    }

    public HashMap<String, Application> getApplications() { return applications; }

    public HashMap<Long, ApplicationInstance> getApplicationInstances() { return applicationInstances; }

    public HashMap<String, Catalog> getCatalogs() { return catalogs; }

    public HashMap<Long, ConnectionFailureLog> getConnectionFailureLogs() { return connectionFailureLogs; }

    public HashMap<Long, Connection> getConnections() { return connections; }

    public HashMap<String, DesktopGroup> getDesktopGroups() { return desktopGroups; }

    public HashMap<String, Desktop> getDesktops() { return desktops; }

    public HashMap<String, Hypervisor> getHypervisors() { return hypervisors; }

    public HashMap<Long, LoadIndex> getLoadIndexes() { return loadIndexes; }

    /**
     * The full map still holds the machines skipped by the role split, those with the placeholder
     * role or an unknown role.
     */
    public HashMap<String, Machine> getAllMachines() { return machines; }

    public HashMap<String, Machine> getVdaMachines() { return vdaMachines; }

    public HashMap<String, Machine> getDdcMachines() { return ddcMachines; }

    public HashMap<String, Machine> getDualRoleMachines() { return dualRoleMachines; }

    /**
     * Builds a new map on each call, so changing it does not touch the role maps. Machines in none
     * of the role maps are left out.
     */
    public HashMap<String, Machine> getNonDdcMachines()
    {
        HashMap<String, Machine> allButDdcMachines = new HashMap<String, Machine>();

        allButDdcMachines.putAll(vdaMachines);
        allButDdcMachines.putAll(dualRoleMachines);

        return allButDdcMachines;
    }

    public HashMap<String, Session> getSessions() { return sessions; }

    /**
     * Every value type added here must extend ODataResourceKind. Machines come from the full
     * machine map, so machines with a placeholder or unknown role are included.
     */
    public ArrayList<ODataResourceKind> getAllResourcesWithResourceKinds()
    {
        ArrayList<ODataResourceKind> output = new ArrayList<>();

        output.addAll(applications.values());
        output.addAll(catalogs.values());
        output.addAll(desktopGroups.values());
        output.addAll(desktops.values());
        output.addAll(hypervisors.values());
        output.addAll(machines.values());
        output.addAll(users.values());
        output.addAll(sessions.values());

        return output;
    }

    /**
     * Machines are taken from the three role maps, so machines with a placeholder or unknown role
     * are absent. Users and machine failure logs are not added to this list.
     */
    public ArrayList<ODataResource> getAllODataResources()
    {
        ArrayList<ODataResource> output = new ArrayList<>();

        output.addAll(applications.values());
        output.addAll(applicationInstances.values());
        output.addAll(catalogs.values());
        output.addAll(connectionFailureLogs.values());
        output.addAll(connections.values());
        output.addAll(desktopGroups.values());
        output.addAll(desktops.values());
        output.addAll(hypervisors.values());
        output.addAll(loadIndexes.values());
        output.addAll(vdaMachines.values());
        output.addAll(ddcMachines.values());
        output.addAll(dualRoleMachines.values());
        output.addAll(sessions.values());

        return output;
    }

    /**
     * Besides machine ids, this map may hold the fixed key "xen_desktop_site" for logs that match
     * no known machine.
     */
    public HashMap<String, List<MachineFailureLog>> getResourceIdToMachineFailureLogs() { return resourceIdToMachineFailureLogs; }

    public HashMap<String, List<ConnectionFailureLog>> getResourceIdToConnectionFailureLogs() { return resourceIdToConnectionFailureLogs; }

    public HashMap<Machine, ArrayList<LoadIndex>> getMachineToLoadIndexes() { return machineToLoadIndexes; }

    public HashMap<Long, User> getUsers() { return users; }

    public List<IResourceEvent> getEventsForAdapterInstance() { return eventsForAdapterInstance; }


    public HashMap<String, String> getDesktopIdToName() { return desktopIdToName; }


    public HashMap<String, User> getStringKeyToUsers() { return stringKeyToUsers; }

    public HashMap<String, Connection> getStringKeyToConnections() { return stringKeyToConnections; }

    public HashMap<String, ApplicationInstance> getStringKeyToApplicationInstances() { return stringKeyToApplicationInstances; }

    public HashMap<String, Application> getSessionKeyToApplication() { return sessionKeyToApplication; }

    public HashMap<String, Desktop> getSessionKeyToDesktop() { return sessionKeyToDesktop; }

    // Using XenDesktop resource Ids, we can generate a list of resources associated with a specific id using a map as an index
    private void createPresortedPermutations()
    {
        // Each index is created empty here and filled once.
        resourceIdToMachineFailureLogs = new HashMap<>();
        resourceIdToConnectionFailureLogs = new HashMap<>();
        machineToLoadIndexes = new HashMap<>();
        desktopIdToName = new HashMap<>();

        // Convenience caches to quickly look up resources by identity
        stringKeyToUsers = new HashMap<>();
        stringKeyToConnections = new HashMap<>();
        stringKeyToApplicationInstances = new HashMap<>();
        sessionKeyToApplication = new HashMap<>();
        sessionKeyToDesktop = new HashMap<>();

        // Each log is filed under its MachineId when that id is a key of machines, and under
        // "xen_desktop_site" otherwise. Logs with MachineIds "m1", "m1" and "" give "m1" mapped to
        // two logs and the site key mapped to one. getMachineId must not return null, since
        // isEmpty is called on it.
        for (MachineFailureLog machineFailureLog : machineFailureLogs.values())
        {
            // Do we have a machineFailureLog to combine into the new map?
            String machineId = machineFailureLog.getMachineId();
            if (!machineId.isEmpty() && machines.containsKey(machineId))
            {
                if (resourceIdToMachineFailureLogs.containsKey(machineId))
                {
                    resourceIdToMachineFailureLogs.get(machineId).add(machineFailureLog);
                }
                else
                {
                    // The singleton list is copied into an ArrayList because
                    // Collections.singletonList is immutable, and later logs for the same key are
                    // appended with add.
                    resourceIdToMachineFailureLogs.put(machineId, new ArrayList<MachineFailureLog>(Collections.singletonList(machineFailureLog)));
                }
            }
            else
            {
                // Special case, some MachineFailureLogs do not have machineId set. We will still send them to the site in place of dropping them
                if (resourceIdToMachineFailureLogs.containsKey("xen_desktop_site"))
                {
                    resourceIdToMachineFailureLogs.get("xen_desktop_site").add(machineFailureLog);
                }
                else
                {
                    resourceIdToMachineFailureLogs.put("xen_desktop_site", new ArrayList<MachineFailureLog>(Collections.singletonList(machineFailureLog)));
                }
            }
        }

        // The machine is found in two steps, from session key to session and from session to
        // MachineId. A failure at either step, such as an unknown session key or a machine id
        // missing from machines, files the log under "xen_desktop_site".
        for (ConnectionFailureLog connectionFailureLog : connectionFailureLogs.values())
        {
            // Grab the sessionKey
            String sessionKey = connectionFailureLog.getSessionKey();
            // fetch the associated machineId
            if (!sessionKey.isEmpty() && sessions.containsKey(sessionKey))
            {
                // The session's MachineId must be non-null for the isEmpty check that follows.
                String machineId = sessions.get(sessionKey).getMachineId();
                if (!machineId.isEmpty() && machines.containsKey(machineId))
                {
                    if (resourceIdToConnectionFailureLogs.containsKey(machineId))
                    {
                        resourceIdToConnectionFailureLogs.get(machineId).add(connectionFailureLog);
                    } else
                    {
                        resourceIdToConnectionFailureLogs.put(machineId, new ArrayList<ConnectionFailureLog>(Collections.singletonList(connectionFailureLog)));
                    }
                }
                else
                {
                    // Special case, some ConnectionFailureLogs do not have machineId associated. We will still send them to the site in place of dropping them
                    if (resourceIdToConnectionFailureLogs.containsKey("xen_desktop_site"))
                    {
                        resourceIdToConnectionFailureLogs.get("xen_desktop_site").add(connectionFailureLog);
                    }
                    else
                    {
                        resourceIdToConnectionFailureLogs.put("xen_desktop_site", new ArrayList<ConnectionFailureLog>(Collections.singletonList(connectionFailureLog)));
                    }
                }
            }
            else
            {
                // Special case, some ConnectionFailureLogs do not have a known session. We will still send them to the site in place of dropping them
                if (resourceIdToConnectionFailureLogs.containsKey("xen_desktop_site"))
                {
                    resourceIdToConnectionFailureLogs.get("xen_desktop_site").add(connectionFailureLog);
                }
                else
                {
                    resourceIdToConnectionFailureLogs.put("xen_desktop_site", new ArrayList<ConnectionFailureLog>(Collections.singletonList(connectionFailureLog)));
                }
            }
        }

        // Unlike the failure logs, a load index whose MachineId is not a key of machines is
        // dropped rather than sent to a site key.
        for (LoadIndex loadIndex : loadIndexes.values())
        {
            if (!machines.containsKey(loadIndex.getMachineId())) continue;

            Machine machine = machines.get(loadIndex.getMachineId());
            if (machineToLoadIndexes.containsKey(machine))
            {
                machineToLoadIndexes.get(machine).add(loadIndex);
            }
            else
            {
                machineToLoadIndexes.put(machine, new ArrayList<LoadIndex>(Collections.singletonList(loadIndex)));
            }
        }


        // The key is read from the Desktop object and not from the map key; if two desktops share
        // an Id, the one iterated last keeps its name.
        for (Map.Entry<String, Desktop> entry : desktops.entrySet())
        {
            desktopIdToName.put(entry.getValue().getId(), entry.getValue().getName());
        }

        for(Map.Entry<Long, User> entry : this.users.entrySet())
        {
            stringKeyToUsers.put("" + entry.getKey(), entry.getValue());
        }

        for(Map.Entry<Long, Connection> entry : this.connections.entrySet())
        {
            stringKeyToConnections.put("" + entry.getKey(), entry.getValue());
        }

        for(Map.Entry<Long, ApplicationInstance> entry : this.applicationInstances.entrySet())
        {
            stringKeyToApplicationInstances.put("" + entry.getKey(), entry.getValue());
        }

        // Only instances whose session key is known and whose application id is a key of
        // applications are linked. If several instances share a session key, the one iterated last
        // wins, and HashMap iteration order is not defined.
        for(ApplicationInstance applicationInstance : this.applicationInstances.values())
        {
            if (!applicationInstance.getSessionKey().isEmpty() && sessions.containsKey(applicationInstance.getSessionKey()) && applications.containsKey(applicationInstance.getApplicationId()))
            {
                sessionKeyToApplication.put(applicationInstance.getSessionKey(), applications.get(applicationInstance.getApplicationId()));
            }
        }

        // Holds one desktop per desktop group id. When several desktops share a group, the last
        // one iterated replaces the others.
        HashMap<String, Desktop> desktopGroupIdToDesktop = new HashMap<>();
        for (Desktop entry : desktops.values()) {
            desktopGroupIdToDesktop.put(entry.getDesktopGroupId(), entry);
        }
        // Run through sessions and match any machines that are in a Desktop Group to our desktopGroupIdToDesktop map that that have desktops
        for(Map.Entry<String, Session> entry : this.sessions.entrySet())
        {
            // The session type is compared to "Desktop" ignoring case, and getSessionTypeEnum must
            // not return null.
            if (entry.getValue().getSessionTypeEnum().equalsIgnoreCase("Desktop") && machines.containsKey(entry.getValue().getMachineId()))
            {
                Machine machine = machines.get(entry.getValue().getMachineId());
                // Machines with a null or empty desktop group id, or with a group that has no
                // desktop, get no entry.
                if (machine.getDesktopGroupId() != null && !machine.getDesktopGroupId().isEmpty() && desktopGroupIdToDesktop.containsKey(machine.getDesktopGroupId()))
                {
                    // The entry is keyed by the session's own SessionKey value, not by the key of
                    // the sessions map.
                    sessionKeyToDesktop.put(entry.getValue().getSessionKey(), desktopGroupIdToDesktop.get(machine.getDesktopGroupId()));
                }
            }
        }
    }
}
