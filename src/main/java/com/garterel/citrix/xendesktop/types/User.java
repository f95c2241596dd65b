/*
 * Immutable user record that exposes its numeric id both as a Long and, for the ODataResourceKind
 * contract, as a String. The full name serves as the display name.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

public class User extends ODataResourceKind
{
    private final Long id;
    private final String sid;
    private final String upn;
    private final String userName;
    private final String fullName;
    private final String domain;
    private final DateTime createdDate;
    private final DateTime modifiedDate;

    public User(final Long id,
                final String sid,
                final String upn,
                final String userName,
                final String fullName,
                final String domain,
                final DateTime createdDate,
                final DateTime modifiedDate)
    {
        this.id = id;
        this.sid = sid;
        this.upn = upn;
        this.userName = userName;
        this.fullName = fullName;
        this.domain = domain;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    /**
     * Returns the Long id as stored, for callers that need the numeric value.
     */
    public Long getLongId() { return id; }

    /**
     * String concatenation turns id 42 into "42"; a null id becomes the text "null", not a null
     * reference.
     */
    @Override
    public String getId() { return "" + id; }

    /**
     * The display name is the full name, not userName or upn, so it is null when fullName was
     * passed as null.
     */
    @Override
    public String getName() { return this.getFullName(); }

    public String getSid() { return sid; }

    public String getUpn() { return upn; }

    public String getUserName() { return userName; }

    public String getFullName() { return fullName; }

    public String getDomain() { return domain; }

    public DateTime getCreatedDate() { return createdDate; }

    public DateTime getModifiedDate() { return modifiedDate; }
}
