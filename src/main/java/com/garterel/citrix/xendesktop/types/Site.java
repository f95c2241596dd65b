/*
 * Minimal named resource whose identity is the adapter instance resource ID passed in, while the
 * name is only for display.
 */
package com.garterel.citrix.xendesktop.types;

public class Site extends ODataResourceKind
{
    private final String name;
    private final String adapterInstanceResourceID;


    public Site(final String name, final String adapterInstanceResourceID)
    {
        this.name = name;
        this.adapterInstanceResourceID = adapterInstanceResourceID;
    }

    @Override
    public String getId() { return adapterInstanceResourceID; }

    @Override
    public String getName() { return name;}
}
