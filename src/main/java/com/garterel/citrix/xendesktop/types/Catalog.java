/*
 * Immutable value object for one catalog record of eleven values, all stored by the constructor
 * without checks. Five integer codes are not returned raw: each getter translates its code through
 * its own constants table and falls back to a fixed text when the table has no entry. getId and
 * getName carry @Override, so a supertype declares them.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class Catalog extends ODataResourceKind {
    // Raw fields
    private final String id;
    private final String name;
    private final Integer lifecycleState;
    private final Integer provisioningType;
    private final Integer persistentUserChanges;
    private final Boolean isMachinePhysical;
    private final Integer allocationType;
    private final Integer sessionSupport;
    private final String provisioningSchemeId;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    // Default Constructor
    public Catalog(String id, String name, Integer lifecycleState, Integer provisioningType, Integer persistentUserChanges, Boolean isMachinePhysical, Integer allocationType, Integer sessionSupport, String provisioningSchemeId, DateTime createdDate, DateTime modifiedDate) {
        this.id = id;
        this.name = name;
        this.lifecycleState = lifecycleState;
        this.provisioningType = provisioningType;
        this.persistentUserChanges = persistentUserChanges;
        this.isMachinePhysical = isMachinePhysical;
        this.allocationType = allocationType;
        this.sessionSupport = sessionSupport;
        this.provisioningSchemeId = provisioningSchemeId;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    // Getters
    @Override
    public String getId() {
        return id;
    }
    @Override
    public String getName() {
        return name;
    }
    /**
     * Every Enum getter in this class follows one pattern: look the raw code up in its table, then
     * replace a null result with "Unknown value encountered.". This one reads
     * ENUM_LIFECYCLE_STATE, the same table as Application, so a change there affects both.
     */
    public String getLifecycleStateEnum() {
        String enumString = XenDesktopConstants.ENUM_LIFECYCLE_STATE.get(lifecycleState);
        if(enumString == null) {
            return "Unknown value encountered.";
        } else {
            return enumString;
        }
    }
    public String getProvisioningTypeEnum() {
        String enumString = XenDesktopConstants.ENUM_PROVISIONING_TYPE.get(provisioningType);
        if(enumString == null) {
            return "Unknown value encountered.";
        } else {
            return enumString;
        }
    }
    public String getPersistentUserChangesEnum() {
        String enumString = XenDesktopConstants.ENUM_PERSISTENT_USER_CHANGES_TYPE.get(persistentUserChanges);
        if(enumString == null) {
            return "Unknown value encountered.";
        } else {
            return enumString;
        }
    }
    /**
     * The field and this method share the name isMachinePhysical, which Java allows. The boxed
     * Boolean is returned as stored, so a null value reaches the caller as null and throws if
     * unboxed into a boolean.
     */
    public Boolean isMachinePhysical() {
        return isMachinePhysical;
    }
    public String getAllocationTypeEnum() {
        String enumString = XenDesktopConstants.ENUM_ALLOCATION_TYPE.get(allocationType);
        if(enumString == null) {
            return "Unknown value encountered.";
        } else {
            return enumString;
        }
    }
    /**
     * Reads ENUM_SESSION_SUPPORT_CODE. None of the five coded fields has a raw getter, so a caller
     * that needs the number itself cannot get it from this class.
     */
    public String getSessionSupportEnum() {
        String enumString = XenDesktopConstants.ENUM_SESSION_SUPPORT_CODE.get(sessionSupport);
        if(enumString == null) {
            return "Unknown value encountered.";
        } else {
            return enumString;
        }
    }
    public String getProvisioningSchemeId() {
        return provisioningSchemeId;
    }
    public DateTime getCreatedDate() {
        return createdDate;
    }
    public DateTime getModifiedDate() {
        return modifiedDate;
    }
}
