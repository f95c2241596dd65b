/*
 * Turns the entities held in a ResultSet into Metric lists, one list per entity, each collected in
 * a map keyed by an id string. The entities are non-DDC and DDC machines, catalogs, delivery
 * groups, hypervisors, applications, desktops, users, sessions and application instances. Each
 * get...ResourceInformation method walks one ResultSet map and builds a fixed list of metrics for
 * every entry. All of those metrics carry the helper's single timestamp, and all but one carry the
 * resource information group. Field names serve as metric keys and, once prettified, as display
 * names, and many values are normalised so missing data shows as "N/A". The methods share only the
 * two final fields, so they can be called in any order and as often as needed.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.types.Application;
import com.garterel.citrix.xendesktop.types.ApplicationInstance;
import com.garterel.citrix.xendesktop.types.Catalog;
import com.garterel.citrix.xendesktop.types.Desktop;
import com.garterel.citrix.xendesktop.types.DesktopGroup;
import com.garterel.citrix.xendesktop.types.Hypervisor;
import com.garterel.citrix.xendesktop.types.Machine;
import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.citrix.xendesktop.types.Session;
import com.garterel.citrix.xendesktop.types.User;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every metric list built here starts with the identifying metric, which is the only one whose
 * fourth Metric argument is true; the fifth argument is always null. Display names are recomputed
 * on every call rather than cached.
 */
public class ResourceInformationHelper {

    /**
     * Source of every entity map iterated below; each method calls its getter afresh, so results
     * reflect the contents at call time.
     */
    private final ResultSet resultSet;
    /**
     * One Date, built once and handed to every Metric, so all metrics from one helper share the
     * same instance and the same moment however much later a method is called.
     */
    private final Date timestamp;

    /**
     * The millisecond value is taken as the Date constructor reads it, epoch milliseconds;
     * resultSet is kept as the given reference.
     */
    public ResourceInformationHelper(ResultSet resultSet, long currentTimeMilliseconds) {
        this.resultSet = resultSet;
        this.timestamp = new Date(currentTimeMilliseconds);
    }

    /**
     * Wrapped in a new single-element set for each metric via Sets.newHashSet, so no two Metric
     * objects share one group set.
     */
    private final static String RESOURCE_INFO_METRIC_GROUP = "mg_resource_information";

    /**
     * Builds 22 metrics per non-DDC machine, keyed by that machine map's own key. Enum-backed
     * fields go through handleString before prettifyCamelCasedString, which needs a non-null
     * string; "N/A" passes through prettifying unchanged.
     */
    public HashMap<String, ArrayList<IMetric>> getVdaMachineIdToResourceInformation()
    {
        // A HashMap, so the result carries no ordering of machines; it is empty, not null, when
        // there are no machines.
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        // Each key is both the metric key and, prettified, its display name: "HostingServerName"
        // gives "Hosting Server Name", "Id" gives "ID" after the acronym fix, and "IPAddress" gets
        // no inserted space but becomes "IP Address" in replaceOffensiveStrings.
        final String idKey = "Id";
        final String dnsNameKey = "DnsName";
        final String lifecycleStateKey = "LifecycleState";
        final String ipAddressKey = "IPAddress";
        final String hostingServerNameKey = "HostingServerName";
        final String isAssignedKey = "IsAssigned";
        final String isInMaintenanceModeKey = "IsInMaintenanceMode";
        final String isPendingUpdateKey = "IsPendingUpdate";
        final String isPreparingKey = "IsPreparing";
        final String agentVersionKey = "AgentVersion";
        final String currentRegistrationStateKey = "CurrentRegistrationState";
        final String lastDeregisteredCodeKey = "LastDeregisteredCode";
        final String currentPowerStateKey = "CurrentPowerState";
        final String currentSessionCountKey = "CurrentSessionCount";
        final String controllerDnsNameKey = "ControllerDnsName";
        final String functionalLevelKey = "FunctionalLevel";
        final String windowsConnectionSettingKey = "WindowsConnectionSetting";
        final String faultStateKey = "FaultState";
        final String osTypeKey = "OSType";
        final String machineRoleKey = "MachineRole";
        // Snake-cased keys go through prettifySnakeCasedString instead: "load_index_maximum_value"
        // gives "Load Index Maximum Value" and "delivery_group_id" gives "Delivery Group ID".
        final String loadIndexMaximumValueKey = "load_index_maximum_value";
        final String deliveryGroupIdKey = "delivery_group_id";

        for(Map.Entry<String, Machine> entry : resultSet.getNonDdcMachines().entrySet())
        {
            // Arrays.asList returns a fixed-size list, so copying it into a new ArrayList gives
            // callers a list they can add to. The Id value is passed raw, without handleString.
            // Booleans become "True"/"False", except maintenance mode, which becomes "On"/"Off",
            // and all of these are typed STRING. The session count is typed INTEGER, and the load
            // index maximum is always 10000, rendered by Double.toString as "10000.0" and typed
            // FLOAT.
            output.put(entry.getKey(), new ArrayList<>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getId(), true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(dnsNameKey, prettifyCamelCasedString(dnsNameKey), handleString(entry.getValue().getDnsName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(lifecycleStateKey, prettifyCamelCasedString(lifecycleStateKey), prettifyCamelCasedString(handleString(entry.getValue().getLifecycleStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(ipAddressKey, prettifyCamelCasedString(ipAddressKey), handleString(entry.getValue().getIPAddress()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(hostingServerNameKey, prettifyCamelCasedString(hostingServerNameKey), handleString(entry.getValue().getHostingServerName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(isAssignedKey, prettifyCamelCasedString(isAssignedKey), handleBoolean(entry.getValue().isAssigned()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(isInMaintenanceModeKey, prettifyCamelCasedString(isInMaintenanceModeKey), handleBooleanForIsInMaintenanceMode(entry.getValue().isInMaintenanceMode()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(isPendingUpdateKey, prettifyCamelCasedString(isPendingUpdateKey), handleBoolean(entry.getValue().isPendingUpdate()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(isPreparingKey, prettifyCamelCasedString(isPreparingKey), handleBoolean(entry.getValue().isPreparing()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(agentVersionKey, prettifyCamelCasedString(agentVersionKey), handleString(entry.getValue().getAgentVersion()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(currentRegistrationStateKey, prettifyCamelCasedString(currentRegistrationStateKey), prettifyCamelCasedString(handleString(entry.getValue().getCurrentRegistrationStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(lastDeregisteredCodeKey, prettifyCamelCasedString(lastDeregisteredCodeKey), prettifyCamelCasedString(handleString(entry.getValue().getLastDeregisteredCodeEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(currentPowerStateKey, prettifyCamelCasedString(currentPowerStateKey), prettifyCamelCasedString(handleString(entry.getValue().getCurrentPowerStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(currentSessionCountKey, prettifyCamelCasedString(currentSessionCountKey), Integer.toString(entry.getValue().getCurrentSessionCount()), false, null, ExUnoDataType.INTEGER, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(controllerDnsNameKey, prettifyCamelCasedString(controllerDnsNameKey), handleString(entry.getValue().getControllerDnsName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(functionalLevelKey, prettifyCamelCasedString(functionalLevelKey), prettifyCamelCasedString(handleString(entry.getValue().getFunctionalLevelEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(windowsConnectionSettingKey, prettifyCamelCasedString(windowsConnectionSettingKey), prettifyCamelCasedString(handleString(entry.getValue().getWindowsConnectionSettingEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(faultStateKey, prettifyCamelCasedString(faultStateKey), prettifyCamelCasedString(handleString(entry.getValue().getFaultStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(osTypeKey, prettifyCamelCasedString(osTypeKey), handleString(entry.getValue().getOSType()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(machineRoleKey, prettifyCamelCasedString(machineRoleKey), prettifyCamelCasedString(handleString(entry.getValue().getMachineRoleEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(loadIndexMaximumValueKey, prettifySnakeCasedString(loadIndexMaximumValueKey), Double.toString(10000), false, null, ExUnoDataType.FLOAT, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(deliveryGroupIdKey, prettifySnakeCasedString(deliveryGroupIdKey), handleString(entry.getValue().getDesktopGroupId()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Six metrics per DDC machine, a subset of the non-DDC fields with no load index maximum and
     * no delivery group.
     */
    public HashMap<String, ArrayList<IMetric>> getDdcMachineIdToResourceInformation()
    {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        final String idKey = "Id";
        final String dnsNameKey = "DnsName";
        final String lifecycleStateKey = "LifecycleState";
        final String faultStateKey = "FaultState";
        final String osTypeKey = "OSType";
        final String machineRoleKey = "MachineRole";

        for(Map.Entry<String, Machine> entry : resultSet.getDdcMachines().entrySet())
        {
            // The Id metric here is the only metric in the class given null instead of a group
            // set.
            output.put(entry.getKey(), new ArrayList<>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getId(), true, null, ExUnoDataType.STRING, timestamp, null),
                    new Metric(dnsNameKey, prettifyCamelCasedString(dnsNameKey), handleString(entry.getValue().getDnsName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(lifecycleStateKey, prettifyCamelCasedString(lifecycleStateKey), prettifyCamelCasedString(handleString(entry.getValue().getLifecycleStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(faultStateKey, prettifyCamelCasedString(faultStateKey), prettifyCamelCasedString(handleString(entry.getValue().getFaultStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(osTypeKey, prettifyCamelCasedString(osTypeKey), handleString(entry.getValue().getOSType()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(machineRoleKey, prettifyCamelCasedString(machineRoleKey), prettifyCamelCasedString(handleString(entry.getValue().getMachineRoleEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Ten metrics per catalog, keyed by the catalog map key, including the same "10000.0" load
     * index maximum that machines get.
     */
    public HashMap<String, ArrayList<IMetric>> getCatalogIdToResourceInformation()
    {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        final String idKey = "Id";
        final String nameKey = "Name";
        final String lifecycleStateKey = "LifecycleState";
        final String provisioningTypeKey = "ProvisioningType";
        final String persistentUserChangesKey = "PersistentUserChanges";
        final String isMachinePhysicalKey = "IsMachinePhysical";
        final String allocationTypeKey = "AllocationType";
        final String sessionSupportKey = "SessionSupport";
        final String provisioningSchemeIdKey = "ProvisioningSchemeId";
        final String loadIndexMaximumValueKey = "load_index_maximum_value";

        for(Map.Entry<String, Catalog> entry : resultSet.getCatalogs().entrySet())
        {
            // ProvisioningSchemeId is passed through handleString only, but its display name still
            // ends in "ID", because prettifying yields "Provisioning Scheme Id " before the "Id "
            // fix applies. Enum-backed values are prettified as well, so a camel-cased value gains
            // spaces the same way the keys do.
            output.put(entry.getKey(), new ArrayList<>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getId(), true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(nameKey, prettifyCamelCasedString(nameKey), handleString(entry.getValue().getName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(lifecycleStateKey, prettifyCamelCasedString(lifecycleStateKey), prettifyCamelCasedString(handleString(entry.getValue().getLifecycleStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(provisioningTypeKey, prettifyCamelCasedString(provisioningTypeKey), prettifyCamelCasedString(handleString(entry.getValue().getProvisioningTypeEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(persistentUserChangesKey, prettifyCamelCasedString(persistentUserChangesKey), prettifyCamelCasedString(handleString(entry.getValue().getPersistentUserChangesEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(isMachinePhysicalKey, prettifyCamelCasedString(isMachinePhysicalKey), handleBoolean(entry.getValue().isMachinePhysical()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(allocationTypeKey, prettifyCamelCasedString(allocationTypeKey), prettifyCamelCasedString(handleString(entry.getValue().getAllocationTypeEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(sessionSupportKey, prettifyCamelCasedString(sessionSupportKey), prettifyCamelCasedString(handleString(entry.getValue().getSessionSupportEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(provisioningSchemeIdKey, prettifyCamelCasedString(provisioningSchemeIdKey), handleString(entry.getValue().getProvisioningSchemeId()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(loadIndexMaximumValueKey, prettifySnakeCasedString(loadIndexMaximumValueKey), Double.toString(10000), false, null, ExUnoDataType.FLOAT, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Eight metrics per DesktopGroup entry. IsRemotePC shows the camel rule: spaces go in before
     * "R" and "P" but not between "P" and "C", giving "Is Remote PC".
     */
    public HashMap<String, ArrayList<IMetric>> getDeliveryGroupIdToResourceInformation()
    {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        final String idKey = "Id";
        final String nameKey = "Name";
        final String isRemotePCKey = "IsRemotePC";
        final String desktopKindKey = "DesktopKind";
        final String lifecycleStateKey = "LifecycleState";
        final String sessionSupportKey = "SessionSupport";
        final String deliveryTypeKey = "DeliveryType";
        final String loadIndexMaximumValueKey = "load_index_maximum_value";

        for(Map.Entry<String, DesktopGroup> entry : resultSet.getDesktopGroups().entrySet())
        {
            output.put(entry.getKey(), new ArrayList<>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getId(), true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(nameKey, prettifyCamelCasedString(nameKey), handleString(entry.getValue().getName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(isRemotePCKey, prettifyCamelCasedString(isRemotePCKey), handleBoolean(entry.getValue().isRemotePC()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(desktopKindKey, prettifyCamelCasedString(desktopKindKey), prettifyCamelCasedString(handleString(entry.getValue().getDesktopKindEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(lifecycleStateKey, prettifyCamelCasedString(lifecycleStateKey), prettifyCamelCasedString(handleString(entry.getValue().getLifecycleStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(sessionSupportKey, prettifyCamelCasedString(sessionSupportKey), prettifyCamelCasedString(handleString(entry.getValue().getSessionSupportEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(deliveryTypeKey, prettifyCamelCasedString(deliveryTypeKey), prettifyCamelCasedString(handleString(entry.getValue().getDeliveryTypeEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(loadIndexMaximumValueKey, prettifySnakeCasedString(loadIndexMaximumValueKey), Double.toString(10000), false, null, ExUnoDataType.FLOAT, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Four metrics per hypervisor: id, name, lifecycle state and the fixed "10000.0" load index
     * maximum.
     */
    public HashMap<String, ArrayList<IMetric>> getHypervisorIdToResourceInformation()
    {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        final String idKey = "Id";
        final String nameKey = "Name";
        final String lifecycleStateKey = "LifecycleState";
        final String loadIndexMaximumValueKey = "load_index_maximum_value";

        for(Map.Entry<String, Hypervisor> entry : resultSet.getHypervisors().entrySet())
        {
            output.put(entry.getKey(), new ArrayList<>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getId(), true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(nameKey, prettifyCamelCasedString(nameKey), handleString(entry.getValue().getName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(lifecycleStateKey, prettifyCamelCasedString(lifecycleStateKey), prettifyCamelCasedString(handleString(entry.getValue().getLifecycleStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(loadIndexMaximumValueKey, prettifySnakeCasedString(loadIndexMaximumValueKey), Double.toString(10000), false, null, ExUnoDataType.FLOAT, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Seven metrics per application and no load index maximum; Enabled is rendered through
     * handleBoolean, so a null becomes "N/A".
     */
    public HashMap<String, ArrayList<IMetric>> getApplicationIdToResourceInformation()
    {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        final String idKey = "Id";
        final String nameKey = "Name";
        final String publishedNameKey = "PublishedName";
        final String applicationTypeKey = "ApplicationType";
        final String enabledKey = "Enabled";
        final String adminFolderKey = "AdminFolder";
        final String lifecycleStateKey = "LifecycleState";

        for(Map.Entry<String, Application> entry : resultSet.getApplications().entrySet())
        {
            output.put(entry.getKey(), new ArrayList<>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getId(), true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(nameKey, prettifyCamelCasedString(nameKey), handleString(entry.getValue().getName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(publishedNameKey, prettifyCamelCasedString(publishedNameKey), handleString(entry.getValue().getPublishedName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(applicationTypeKey, prettifyCamelCasedString(applicationTypeKey), prettifyCamelCasedString(handleString(entry.getValue().getApplicationTypeEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(enabledKey, prettifyCamelCasedString(enabledKey), handleBoolean(entry.getValue().isEnabled()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(adminFolderKey, prettifyCamelCasedString(adminFolderKey), handleString(entry.getValue().getAdminFolder()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(lifecycleStateKey, prettifyCamelCasedString(lifecycleStateKey), prettifyCamelCasedString(handleString(entry.getValue().getLifecycleStateEnum())), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Only two metrics per desktop, id and name.
     */
    public HashMap<String, ArrayList<IMetric>> getDesktopIdToResourceInformation()
    {
        final HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        final String idKey = "Id";
        final String nameKey = "Name";

        for(Map.Entry<String, Desktop> entry : resultSet.getDesktops().entrySet())
        {
            // Keyed by getDesktopIdentifierId() rather than by the desktops map key. Two desktops
            // with the same identifier id therefore leave one entry, the one put last replacing
            // the earlier. A null identifier id becomes the HashMap's null key.
            output.put(entry.getValue().getDesktopIdentifierId(), new ArrayList<>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getId(), true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(nameKey, prettifyCamelCasedString(nameKey), handleString(entry.getValue().getName()), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Returns one list for the whole site rather than a map. The deliveryController string is the
     * identifying Id and siteName is the Name, both passed as given without "N/A" substitution,
     * followed by the "10000.0" load index maximum. No ResultSet data is read.
     */
    public ArrayList<IMetric> getSiteResourceInformation(String siteName, String deliveryController)
    {
        final String idKey = "Id";
        final String nameKey = "Name";
        final String loadIndexMaximumValueKey = "load_index_maximum_value";

        return new ArrayList<IMetric>(Arrays.asList(
                new Metric(idKey, prettifyCamelCasedString(idKey), deliveryController, true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                new Metric(nameKey, prettifyCamelCasedString(nameKey), siteName, false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                new Metric(loadIndexMaximumValueKey, prettifySnakeCasedString(loadIndexMaximumValueKey), Double.toString(10000), false, null, ExUnoDataType.FLOAT, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
        ));

    }

    /**
     * Six metrics per user, keyed by the Long map key turned into text, so 42 becomes "42".
     */
    public HashMap<String, ArrayList<IMetric>> getUserIdToResourceInformation()
    {
        final String idKey = "Id";
        final String sidKey = "Sid";
        final String upnKey = "Upn";
        final String userNameKey = "UserName";
        final String fullNameKey = "FullName";
        final String domainKey = "Domain";

        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        for(Map.Entry<Long, User> entry : resultSet.getUsers().entrySet())
        {
            // The Id value is getLongId() as text, typed FLOAT. Sid, Upn, user name, full name and
            // domain go to Metric exactly as returned, with no "N/A" substitution.
            output.put(entry.getKey() + "", new ArrayList<IMetric>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getLongId() + "", true, null, ExUnoDataType.FLOAT, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(sidKey, prettifyCamelCasedString(sidKey), entry.getValue().getSid(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(upnKey, prettifyCamelCasedString(upnKey), entry.getValue().getUpn(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(userNameKey, prettifyCamelCasedString(userNameKey), entry.getValue().getUserName(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(fullNameKey, prettifyCamelCasedString(fullNameKey), entry.getValue().getFullName(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(domainKey, prettifyCamelCasedString(domainKey), entry.getValue().getDomain(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Fourteen metrics per session, keyed by the session map key, with SessionKey as the
     * identifying metric in place of Id.
     */
    public HashMap<String, ArrayList<IMetric>> getSessionIdToResourceInformation()
    {

        final String sessionKeyKey = "SessionKey";
        final String startDateKey = "StartDate";
        final String endDateKey = "EndDate";
        final String exitCodeKey = "ExitCode";
        final String exitStatusKey = "ExitStatus";
        final String failureDateKey = "FailureDate";
        final String connectionStateKey = "ConnectionState";
        final String connectionStateChangeDateKey = "ConnectionStateChangeDate";
        final String lifecycleStateKey = "LifecycleState";
        final String currentConnectionIdKey = "CurrentConnectionId";
        final String userIdKey = "UserId";
        final String machineIdKey = "MachineId";
        final String sessionTypeKey = "SessionType";
        final String isAnonymousKey = "IsAnonymous";

        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        for(Map.Entry<String, Session> entry : resultSet.getSessions().entrySet())
        {
            // Dates, exit code, connection id and user id become text through concatenation with
            // "", so a null object would appear as the text "null" rather than "N/A". Enum-backed
            // fields here are passed raw and not prettified, and ExitStatus takes its value from
            // getExitCodeEnum(). IsAnonymous is the only BOOLEAN-typed metric in the class.
            output.put(entry.getKey(), new ArrayList<IMetric>(Arrays.asList(
                    new Metric(sessionKeyKey, prettifyCamelCasedString(sessionKeyKey), entry.getValue().getSessionKey(), true, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(startDateKey, prettifyCamelCasedString(startDateKey), entry.getValue().getStartDate() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(endDateKey, prettifyCamelCasedString(endDateKey), entry.getValue().getEndDate() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(exitCodeKey, prettifyCamelCasedString(exitCodeKey), entry.getValue().getExitCode() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(exitStatusKey, prettifyCamelCasedString(exitStatusKey), entry.getValue().getExitCodeEnum(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(failureDateKey, prettifyCamelCasedString(failureDateKey), entry.getValue().getFailureDate() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(connectionStateKey, prettifyCamelCasedString(connectionStateKey), entry.getValue().getConnectionStateEnum(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(connectionStateChangeDateKey, prettifyCamelCasedString(connectionStateChangeDateKey), entry.getValue().getConnectionStateChangeDate() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(lifecycleStateKey, prettifyCamelCasedString(lifecycleStateKey), entry.getValue().getLifecycleStateEnum(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(currentConnectionIdKey, prettifyCamelCasedString(currentConnectionIdKey), entry.getValue().getCurrentConnectionId() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(userIdKey, prettifyCamelCasedString(userIdKey), entry.getValue().getUserId() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(machineIdKey, prettifyCamelCasedString(machineIdKey), entry.getValue().getMachineId(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(sessionTypeKey, prettifyCamelCasedString(sessionTypeKey), entry.getValue().getSessionTypeEnum(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(isAnonymousKey, prettifyCamelCasedString(isAnonymousKey), entry.getValue().getIsAnonymous() + "", false, null, ExUnoDataType.BOOLEAN, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
            )));
        }

        return output;
    }

    /**
     * Five metrics per application instance, keyed by the Long map key as text.
     */
    public HashMap<String, ArrayList<IMetric>> getApplicationInstancesResourceInformation()
    {
        final String idKey = "Id";
        final String applicationIdKey = "ApplicationId";
        final String sessionKeyKey = "SessionKey";
        final String startDateKey = "StartDate";
        final String endDateKey = "EndDate";

        HashMap<String, ArrayList<IMetric>> output = new HashMap<>();

        for(Map.Entry<Long, ApplicationInstance> entry : resultSet.getApplicationInstances().entrySet())
        {
            // The Id metric repeats getId() as text typed FLOAT; ApplicationId and SessionKey are
            // passed exactly as returned.
            output.put(entry.getKey() + "", new ArrayList<IMetric>(Arrays.asList(
                    new Metric(idKey, prettifyCamelCasedString(idKey), entry.getValue().getId() + "", true, null, ExUnoDataType.FLOAT, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(applicationIdKey, prettifyCamelCasedString(applicationIdKey), entry.getValue().getApplicationId(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(sessionKeyKey, prettifyCamelCasedString(sessionKeyKey), entry.getValue().getSessionKey(), false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(startDateKey, prettifyCamelCasedString(startDateKey), entry.getValue().getStartDate() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP)),
                    new Metric(endDateKey, prettifyCamelCasedString(endDateKey), entry.getValue().getEndDate() + "", false, null, ExUnoDataType.STRING, timestamp, Sets.newHashSet(RESOURCE_INFO_METRIC_GROUP))
                    )));
        }

        return output;
    }

    /**
     * Checks null first because unboxing a null Boolean in the ternary would throw
     * NullPointerException; otherwise it yields "True" or "False".
     */
    private String handleBoolean(Boolean input) {
        if (input == null) {
            return "N/A";
        }

        return input ? "True" : "False";
    }

    /**
     * Same three-way mapping as handleBoolean but with "On"/"Off", and it is used only for the
     * maintenance mode metric.
     */
    private String handleBooleanForIsInMaintenanceMode(Boolean input) {
        if (input == null) {
            return "N/A";
        }

        return input ? "On" : "Off";
    }

    /**
     * Null and empty both become "N/A"; any other string, including whitespace-only, is returned
     * unchanged, so the result is never null.
     */
    private String handleString(String input) {
        if (input == null || input.isEmpty()) {
            return "N/A";
        }

        return input;
    }

    // Inserts a space at each lower-to-upper case boundary, e.g. "DnsName" -> "Dns Name"
    public static String prettifyCamelCasedString(String input) {
        String converted = "";
        // Null until the first character is read, so no space can ever be inserted before the
        // first character.
        Character previousLetter = null;

        // input must not be null, since input.length() is called on it; callers in this class pass
        // constant keys or handleString results.
        for (int i = 0; i < input.length(); i++) {
            char currentLetter = input.charAt(i);

            // Only a lowercase letter followed by an uppercase one adds a space, so runs of
            // capitals stay together. "IsInMaintenanceMode" becomes "Is In Maintenance Mode", but
            // "OSType" stays whole here and is split later by replaceOffensiveStrings.
            if (previousLetter != null && Character.isLowerCase(previousLetter)
                    && Character.isUpperCase(currentLetter)) {
                converted += " ";
            }

            converted += currentLetter;
            previousLetter = currentLetter;
        }

        // Matches the whole string only, ignoring case: "vda" or "Vda" becomes "VDA" and "ddc"
        // becomes "DDC". Longer strings containing these letters are left to
        // replaceOffensiveStrings.
        if (converted.equalsIgnoreCase("vda")) {
            converted = "VDA";
        }
        else if (converted.equalsIgnoreCase("Ddc")) {
            converted = "DDC";
        }

        // The appended space lets a final word such as "Id" match the space-suffixed "Id "
        // pattern; replaceOffensiveStrings then trims it off.
        return replaceOffensiveStrings(converted + " ");
    }

    // Capitalizes each underscore-separated word and joins them with spaces
    public static String prettifySnakeCasedString(String input)
    {
        String output = "";
        // "_" has no regex meaning in split. Trailing empty pieces are dropped but leading and
        // inner ones remain, so "_a__b" gives "", "a", "", "b".
        String[] wordsToPrettify = input.split("_");

        for(String word : wordsToPrettify)
        {
            // Skipping empty pieces keeps leading or doubled underscores from adding extra spaces;
            // input of only underscores ends up as "".
            if(word.length() == 0)
            {
                continue;
            }

            // Upper-casing the first letter and lower-casing the rest turns "id" or "ID" into
            // "Id", which the acronym fix later turns into "ID".
            output += word.substring(0, 1).toUpperCase();
            if(word.length() > 1) {
                output += word.toLowerCase().substring(1, word.length());
            }
            // The trailing space after every word, including the last, separates words and lets
            // the final word match the space-suffixed patterns.
            output += " ";
        }

        return replaceOffensiveStrings(output);
    }

    // Fixes the casing and spacing of known acronyms in display names
    private static String replaceOffensiveStrings(String input)
    {
        // replaceAll reads each pattern as a regex, but none holds a metacharacter, so each is a
        // literal, case-sensitive replacement applied left to right. Space-suffixed patterns leave
        // a word like "Identity " untouched while turning "Scheme Id " into "Scheme ID ". "OSType"
        // and "IPAddress" need no space because they are split inside the word. The final trim
        // removes the space that callers append.
        return input.replaceAll("Vda ", "VDA ")
                .replaceAll("Ddc ", "DDC ")
                .replaceAll("Id ", "ID ")
                .replaceAll("ICAConnection ", "ICA Connection ")
                .replaceAll("CPUAs ", "CPU As ")
                .replaceAll("OSType", "OS Type")
                .replaceAll("IPAddress", "IP Address")
                .trim();
    }

    /**
     * Maps each non-DDC machine to its raw power state string, unprettified and not passed through
     * handleString, so a null stays null. It uses the same keys as
     * getVdaMachineIdToResourceInformation, so entries of the two maps line up by key.
     */
    public HashMap<String, String> getVdaMachineIdToPowerStateEnum()
    {
        final HashMap<String, String> output = new HashMap<>();

        for(Map.Entry<String, Machine> entry : resultSet.getNonDdcMachines().entrySet())
        {
            output.put(entry.getKey(), entry.getValue().getCurrentPowerStateEnum());
        }

        return output;
    }
}
