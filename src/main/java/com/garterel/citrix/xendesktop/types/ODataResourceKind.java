package com.garterel.citrix.xendesktop.types;

public abstract class ODataResourceKind extends ODataResource
{
    // All resources must have their 'Id' and 'Name' methods on display below. Any new resources must conform to this pattern.
    public abstract String getId();
    public abstract String getName();
}
