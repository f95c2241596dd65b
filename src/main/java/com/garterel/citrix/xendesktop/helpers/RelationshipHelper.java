package com.garterel.citrix.xendesktop.helpers;

import org.apache.olingo.client.api.domain.ClientEntity;

import com.garterel.citrix.xendesktop.dataRetrieval.ODataCaller;
import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.Desktop;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.ODataResourceKind;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.citrix.xendesktop.types.Site;
import com.garterel.citrix.xendesktop.types.User;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.Relationship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper for pairing up the relationships for all the entities we care about
 */
public class RelationshipHelper {

    /**
     * Uses all the relationship information to computed who-is-related-to-who for all the resources
     * @param oDataCaller - The oDataCaller with all the information we're working off of
     * @param resources - The resources we are monitoring
     * @return - A collection of relationships
     */
    public static Collection<Relationship> getRelationships(ODataCaller oDataCaller, Collection<IResource> resources) {

        // The object we'll be returning values in
        ArrayList<Relationship> output = new ArrayList<>();

        // A map so we can associate Ids to monitored resources
        HashMap<String, IResource> resourceKeyToMonitoredResource = new HashMap<>();

        // The result set
        final ResultSet resultSet = oDataCaller.getLatestResultSet();

        // Get the resources with resource kinds
        ArrayList<ODataResourceKind> oDataResources = resultSet.getAllResourcesWithResourceKinds();

        // We'll need to capture the site so we can use it during relationship generation without re-creating it
        Site site = null;

        // Make a map of the Ids to Monitored Resources so that we can verify
        for (IResource resource : resources) {

            // A holder for the Id
            String id;

            // Only the text after the first "Id => " marker counts, trimmed. "Id => " is tested
            // before "SessionKey => ". For example, "Id => abc " gives "abc".
            if (resource.getUniqueId().contains("Id => ")) {
                final String[] split = resource.getUniqueId().split("Id => ");
                id = split[1].trim();
            } else if (resource.getUniqueId().contains("SessionKey => ")) {
                final String[] split = resource.getUniqueId().split("SessionKey => ");
                id = split[1].trim();
            } else {
                // A resource with neither marker never enters the map, so it can be neither parent
                // nor child in any relationship.
                continue;
            }

            // If it's empty, we shouldn't check for relationships to it
            if (id.isEmpty()) {
                // An empty key would match nothing useful, so resources with a blank id are left
                // out of every relationship.
                continue;
            }

            // Add it to the dictionary
            resourceKeyToMonitoredResource.put(id, resource);

            // If this is the site, capture it!
            if (resource.getType().equalsIgnoreCase("xen_desktop_site")) {
                // If more than one monitored resource has the site type, the last one seen becomes
                // the parent for catalogs, groups, hypervisors and DDC machines.
                site = new Site(resource.getName(), id);
            }
        }

        // Get a mapping of appId to deliveryGroupId
        HashMap<String, ArrayList<String>> applicationIdToDeliveryGroupId =
                getApplicationToDeliveryGroupRelationship(resultSet.getDesktopGroups().keySet(), oDataCaller);

        // Get a mapping of applicationId to MachineId
        HashMap<String, ArrayList<String>> applicationIdToMachineIds = getApplicationOrDesktopToMachineRelationship(
                resultSet,
                applicationIdToDeliveryGroupId
        );

        // The desktop id to delivery group Id
        HashMap<String, ArrayList<String>> desktopIdToDeliveryGroupId = new HashMap<>();

        // For each of the desktops, establish a relationship
        for (Desktop desktop : resultSet.getDesktops().values()) {
            // Each desktop id maps to a list of delivery group ids, in the same shape as the
            // application map, so both can go through the same machine lookup.
            if (!desktopIdToDeliveryGroupId.containsKey(desktop.getId())) {
                desktopIdToDeliveryGroupId.put(desktop.getId(),
                        new ArrayList<>(Collections.singletonList(desktop.getDesktopGroupId())));
            } else {
                desktopIdToDeliveryGroupId.get(desktop.getId()).add(desktop.getDesktopGroupId());
            }
        }

        // Get a mapping of DesktopId to MachineId
        HashMap<String, ArrayList<String>> desktopIdToMachineIds = getApplicationOrDesktopToMachineRelationship(
                resultSet,
                desktopIdToDeliveryGroupId
        );

        // Get a mapping of Session Id to appId
        HashMap<String, ArrayList<String>> sessionKeyToApplicationIds = getSessionsToApplicationRelationship(resultSet);

        // Get a mapping of Session Id to DesktopId
        HashMap<String, ArrayList<String>> sessionKeyToDesktopIds =
                getSessionsToDesktopRelationship(resultSet.getSessions().values(), desktopIdToMachineIds);

        // Get the parent of each of the relationships
        for (ODataResourceKind oDataResource : oDataResources) {

            // Get the resource type
            String resourceType = oDataResource.getClass().getSimpleName();

            // If this Id does not match up with one of our resources, we don't care about it, unless it's an ODataResource of Site
            if (oDataResource.getId() == null
                    || (!resourceKeyToMonitoredResource.containsKey(oDataResource.getId())
                    && !resourceType.equalsIgnoreCase(Site.class.getSimpleName()))) {
                // Null ids are always skipped. Unmonitored kinds are skipped too, except Site,
                // which gets past this check but then has no candidates and adds nothing.
                continue;
            }

            // Our parent is the next placeholder
            ArrayList<ODataResourceKind> relatives = new ArrayList<>();
            // Candidates come straight from map lookups and may be null or unmonitored. The filter
            // below removes both before any relationship is built.
            ArrayList<ODataResourceKind> candidates;

            if (resourceType.equalsIgnoreCase(Site.class.getSimpleName())) {
                // The site should not have any relatives
                candidates = new ArrayList<>();

            } else if (resourceType.equalsIgnoreCase(Application.class.getSimpleName())) {
                // The application's parents are DeliveryGroups and Machines

                candidates = new ArrayList<>();
                if (applicationIdToDeliveryGroupId.containsKey(oDataResource.getId())) {
                    for (String deliveryGroupId : applicationIdToDeliveryGroupId.get(oDataResource.getId())) {
                        // A group id missing from the result set gives null here, and the filter
                        // below drops it.
                        candidates.add(resultSet.getDesktopGroups().get(deliveryGroupId));
                    }
                }
                if (applicationIdToMachineIds.containsKey(oDataResource.getId())) {
                    for (String machineId: applicationIdToMachineIds.get(oDataResource.getId())) {
                        candidates.add(resultSet.getAllMachines().get(machineId));
                    }
                }
            } else if (resourceType.equalsIgnoreCase(Desktop.class.getSimpleName())) {
                // The desktop's parents are DeliveryGroups and Machines

                candidates = new ArrayList<>();
                if (desktopIdToDeliveryGroupId.containsKey(oDataResource.getId())) {
                    for (String deliveryGroupId : desktopIdToDeliveryGroupId.get(oDataResource.getId())) {
                        candidates.add(resultSet.getDesktopGroups().get(deliveryGroupId));
                    }
                }
                if (desktopIdToMachineIds.containsKey(oDataResource.getId())) {
                    for (String machineId: desktopIdToMachineIds.get(oDataResource.getId())) {
                        candidates.add(resultSet.getAllMachines().get(machineId));
                    }
                }
            } else if (resourceType.equalsIgnoreCase(Catalog.class.getSimpleName())) {
                // The catalog's parents are their site!
                candidates = site == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(site));
            } else if (resourceType.equalsIgnoreCase(DesktopGroup.class.getSimpleName())) {
                // The desktop group's parents are their site!
                candidates = site == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(site));
            } else if (resourceType.equalsIgnoreCase(Hypervisor.class.getSimpleName())) {
                // The hypervisor's parents are their site!
                candidates = site == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(site));
            } else if (resourceType.equalsIgnoreCase(Machine.class.getSimpleName())) {
                // The machine's parents are the catalog, deliveryGroup, and hypervisor
                candidates = new ArrayList<>(Arrays.asList(
                        resultSet.getCatalogs().get(((Machine) oDataResource).getCatalogId()),
                        resultSet.getDesktopGroups().get(((Machine) oDataResource).getDesktopGroupId()),
                        resultSet.getHypervisors().get(((Machine) oDataResource).getHypervisorId())
                ));

                // A DDC machine is linked to the site only when a monitored site resource was
                // found above.
                if (((Machine) oDataResource).getMachineRoleEnum().equalsIgnoreCase("Ddc") && site != null) {
                    // If the machine is a DDC, it's parents should also include it's site!
                    candidates.add(site);
                }

            } else if (resourceType.equalsIgnoreCase(User.class.getSimpleName())) {
                // A user is related to no one else
                candidates = new ArrayList<>();
            } else if (resourceType.equalsIgnoreCase(Session.class.getSimpleName())) {
                // A session's related resources are the user, machine, app, and/or desktop

                // Start with the user and machine
                candidates = new ArrayList<>(Arrays.asList(
                        resultSet.getUsers().get(((Session) oDataResource).getUserId()),
                        resultSet.getNonDdcMachines().get(((Session) oDataResource).getMachineId())
                ));

                // Get the appIds and desktopIds this session belongs to
                if (sessionKeyToApplicationIds.containsKey(oDataResource.getId())) {
                    // Only Application-type sessions have entries in this map; desktop sessions
                    // are matched through the next map.
                    for (String applicationId : sessionKeyToApplicationIds.get(oDataResource.getId())) {
                        candidates.add(resultSet.getApplications().get(applicationId));
                    }
                }
                if (sessionKeyToDesktopIds.containsKey(oDataResource.getId())) {
                    for (String desktopId : sessionKeyToDesktopIds.get(oDataResource.getId())) {
                        candidates.add(resultSet.getDesktops().get(desktopId));
                    }
                }
            } else {
                // Log that we aren't checking this resource
                ExUnoLogger.info("Encountered a Resource Type, <" + resourceType + ">, we do not know how to handle!");
                // Kinds not listed above produce no relationships. They are only logged.
                continue;
            }

            // Get the parents
            for (ODataResourceKind candidate : candidates) {
                // A candidate becomes a parent only if its id is a monitored resource. The Site
                // object was built from a monitored id, so it always passes when present.
                if (candidate != null && resourceKeyToMonitoredResource.containsKey(candidate.getId())) {
                    relatives.add(candidate);
                }
            }

            // Establish the relationships!
            IResource thisResource = resourceKeyToMonitoredResource.get(oDataResource.getId());
            // The related resource is always the PARENT and the current one the CHILD. When
            // relatives is empty, thisResource may be null but is never used.
            for (ODataResourceKind parent : relatives) {
                output.add(new Relationship(
                        Relationship.Type.PARENT_CHILD,
                        resourceKeyToMonitoredResource.get(parent.getId()),
                        Relationship.Role.PARENT,
                        thisResource,
                        Relationship.Role.CHILD
                ));
            }
        }

        // Duplicates are not removed. A parent reached twice (for example, the same group listed
        // twice for one app) yields two identical relationships.
        return output;
    }

    /**
     * Get a mapping of appId to deliveryGroupId by making calls to the DeliveryGroups
     * @param deliveryGroupIds - The Ids of the deliveryGroups
     * @param oDataCaller - The oDataCaller
     * @return - A mapping of appIds to deliveryGroupId
     */
    private static HashMap<String, ArrayList<String>> getApplicationToDeliveryGroupRelationship(
            Set<String> deliveryGroupIds,
            ODataCaller oDataCaller
    ) {

        // A holder for the applications running at a given deliveryGroup
        HashMap<String, Application> applicationHashMap = new HashMap<>();

        // The application ids to deliveryGroup ids
        HashMap<String, ArrayList<String>> applicationIdToDeliveryGroupId = new HashMap<>();

        // For each of the desktop groups, we need to ask which apps it runs...
        for (String deliveryGroupId : deliveryGroupIds) {

            // Get the Applications
            final List<ClientEntity> applicationEntities = oDataCaller.getResultForASingleUri(
                    "Data/DesktopGroups(guid'" + deliveryGroupId + "')/Applications"
            );

            // This makes one OData request per delivery group. The cost grows with the number of
            // groups.
            applicationHashMap.putAll(EntityToResourceHelper.getApplications(applicationEntities));

            // The map was cleared after the previous group, so only applications returned for this
            // group are credited to it.
            for (Application application : applicationHashMap.values()) {
                if (!applicationIdToDeliveryGroupId.containsKey(application.getId())) {
                    applicationIdToDeliveryGroupId.put(application.getId(), new ArrayList<String>(Collections.singletonList(deliveryGroupId)));
                } else {
                    applicationIdToDeliveryGroupId.get(application.getId()).add(deliveryGroupId);
                }
            }

            // Without this clear, applications from earlier groups would also be attributed to
            // every later group.
            applicationHashMap.clear();

        }

        // Applications in no delivery group have no key here, and callers treat them as having no
        // group parents.
        return applicationIdToDeliveryGroupId;
    }

    /**
     * With the information computed in previous methods, we can get a mapping of appIds to machineIds
     * @param resultSet - The result set
     * @param applicationOrDesktopIdToDeliveryGroupId - A mapping of appId/desktopId to deliveryGroupId
     * @return - A mapping of appIds to machineIds
     */
    private static HashMap<String, ArrayList<String>> getApplicationOrDesktopToMachineRelationship(
            ResultSet resultSet,
            HashMap<String, ArrayList<String>> applicationOrDesktopIdToDeliveryGroupId
    ) {
        // A mapping of appId to machineId used to get relationships on
        HashMap<String, ArrayList<String>> applicationOrDesktopIdToMachineId = new HashMap<>();

        // A mapping of deliveryGroupIds to appIds used to help get the association with the machine
        HashMap<String, ArrayList<String>> deliveryGroupIdToApplicationOrDesktopIds = new HashMap<>();

        // Get the deliveryGroup Ids to the appIds as a mapping
        for (Map.Entry<String, ArrayList<String>> entry: applicationOrDesktopIdToDeliveryGroupId.entrySet()) {
            // This inverts the map. App A -> [G1, G2] and app B -> [G1] become G1 -> [A, B] and G2
            // -> [A].
            for (String deliveryGroupId : entry.getValue()) {
                if (!deliveryGroupIdToApplicationOrDesktopIds.containsKey(deliveryGroupId)) {
                    deliveryGroupIdToApplicationOrDesktopIds.put(
                            deliveryGroupId,
                            new ArrayList<>(Collections.singletonList(entry.getKey())));
                } else {
                    deliveryGroupIdToApplicationOrDesktopIds.get(deliveryGroupId).add(entry.getKey());
                }
            }
        }

        // Get the relationship of applicationId to machineId
        for (Machine machine : resultSet.getNonDdcMachines().values()) {
            // Only non-DDC machines with both an id and a group id are considered. Following the
            // example above, a machine in G1 adds its id to both A and B.
            if (machine.getDesktopGroupId() != null && machine.getId() != null &&
                    deliveryGroupIdToApplicationOrDesktopIds.containsKey(machine.getDesktopGroupId())) {
                for (String applicationId : deliveryGroupIdToApplicationOrDesktopIds.get(machine.getDesktopGroupId())) {
                    if (!applicationOrDesktopIdToMachineId.containsKey(applicationId)) {
                        applicationOrDesktopIdToMachineId.put(applicationId, new ArrayList<>(Collections.singletonList(machine.getId())));
                    } else {
                        applicationOrDesktopIdToMachineId.get(applicationId).add(machine.getId());
                    }
                }
            }
        }

        // Keys with no matching machine are absent, not mapped to an empty list.
        return applicationOrDesktopIdToMachineId;
    }

    /**
     * Uses the result set to map appIds to sessionKey
     * @param resultSet - The result set to use to do it
     * @return - A mapping of sessionKey to appId
     */
    private static HashMap<String, ArrayList<String>> getSessionsToApplicationRelationship(ResultSet resultSet) {

        // Mapping of sessionKeys to appIds
        HashMap<String, ArrayList<String>> sessionKeyToApplicationId = new HashMap<>();

        // Get all the applications being run
        for (ApplicationInstance applicationInstance : resultSet.getApplicationInstances().values()) {

            // From this instance, get the SessionKey
            String sessionKey = applicationInstance.getSessionKey();
            // Instances whose session key is unknown, or whose session is not Application-typed,
            // are ignored. Repeated instances append the same app id again.
            if (resultSet.getSessions().containsKey(sessionKey) &&
                resultSet.getSessions().get(sessionKey).getSessionTypeEnum().equalsIgnoreCase("Application")) {

                if (!sessionKeyToApplicationId.containsKey(sessionKey)) {
                    sessionKeyToApplicationId.put(sessionKey, new ArrayList<>(Collections.singletonList(applicationInstance.getApplicationId())));
                } else {
                    sessionKeyToApplicationId.get(sessionKey).add(applicationInstance.getApplicationId());
                }
            }
        }

        return sessionKeyToApplicationId;
    }

    /**
     * Uses the result set and the desktop to machine relationship to compute the desktop to sessionKey mapping
     * @param sessions - The collection of sessions to check
     * @param desktopIdToMachineIds - A mapping of desktopIds to machine Ids
     * @return - A mapping of sessionKey to desktopIds
     */
    private static HashMap<String, ArrayList<String>> getSessionsToDesktopRelationship(
            Collection<Session> sessions,
            HashMap<String, ArrayList<String>> desktopIdToMachineIds
    ) {
        // Mapping of sessionKeys to desktopIds
        HashMap<String, ArrayList<String>> sessionKeyToDesktopId = new HashMap<>();

        // For each of the sessions...
        for (Session session : sessions) {
            // The session key, not the map key, is used as the result key.
            String sessionKey = session.getSessionKey();

            // If this is a desktop session ...
            if (session.getSessionTypeEnum().equalsIgnoreCase("Desktop")) {

                // Look for it's id in the machines list
                for (Map.Entry<String, ArrayList<String>> desktopIdToMachineIdsEntrySet : desktopIdToMachineIds.entrySet()) {
                    // Every desktop is scanned for every desktop session. A session maps to all
                    // desktops whose delivery groups contain its machine, so there can be more
                    // than one.
                    if (desktopIdToMachineIdsEntrySet.getValue().contains(session.getMachineId())) {

                        // When found, associate this sessionKey to it
                        if (!sessionKeyToDesktopId.containsKey(sessionKey)) {
                            sessionKeyToDesktopId.put(
                                    sessionKey,
                                    new ArrayList<>(Collections.singletonList(desktopIdToMachineIdsEntrySet.getKey()))
                            );
                        } else {
                            sessionKeyToDesktopId.get(sessionKey).add(desktopIdToMachineIdsEntrySet.getKey());
                        }
                    }
                }
            }
        }
        // Sessions with no matching machine are absent from the map.
        return sessionKeyToDesktopId;
    }
}
