/*
 * Immutable value object for one application record. The constructor stores all nine arguments as
 * given, with no validation or defaulting, so any of them may be null. The getters return the
 * fields, except the two integer codes, which are exposed only as names looked up in shared
 * constants tables. getId and getName carry @Override, so a supertype declares them.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

public class Application extends ODataResourceKind {
    // Raw fields
    private final String id;
    private final String name;
    private final String publishedName;
    private final Integer applicationType;
    private final Boolean enabled;
    private final String adminFolder;
    private final Integer lifecycleState;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    // Default Constructor
    public Application(String id, String name, String publishedName, Integer applicationType, Boolean enabled, String adminFolder, Integer lifecycleState, DateTime createdDate, DateTime modifiedDate) {
        this.id = id;
        this.name = name;
        this.publishedName = publishedName;
        this.applicationType = applicationType;
        this.enabled = enabled;
        this.adminFolder = adminFolder;
        this.lifecycleState = lifecycleState;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    // Default Getters
    @Override
    public String getId() {
        return id;
    }
    @Override
    public String getName() {
        return name;
    }
    public String getPublishedName() {
        return publishedName;
    }
    /**
     * Looks the stored code up in ENUM_APPLICATION_TYPE and replaces a null lookup result with the
     * fixed text "Unknown value encountered.", so an unmapped code never reaches the caller as
     * null. The raw integer has no getter.
     */
    public String getApplicationTypeEnum() {
        String enumString = XenDesktopConstants.ENUM_APPLICATION_TYPE.get(applicationType);
        if(enumString == null) {
            return "Unknown value encountered.";
        } else {
            return enumString;
        }
    }
    public Boolean isEnabled() {
        return enabled;
    }
    public String getAdminFolder() {
        return adminFolder;
    }
    /**
     * Same pattern against ENUM_LIFECYCLE_STATE, the table Catalog.getLifecycleStateEnum also
     * reads, so any change to it alters both classes.
     */
    public String getLifecycleStateEnum() {
        String enumString = XenDesktopConstants.ENUM_LIFECYCLE_STATE.get(lifecycleState);
        if(enumString == null) {
            return "Unknown value encountered.";
        } else {
            return enumString;
        }
    }
    public DateTime getCreatedDate() {
        return createdDate;
    }
    public DateTime getModifiedDate() {
        return modifiedDate;
    }
}
