package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers;

import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupData;

import java.io.Serializable;
import java.util.Calendar;

public class Packet implements Serializable
{
    public final static String INITIALIZATION_COMPLETE = "INITIALIZATION_COMPLETE";
    public final static String GATHER_REQUEST = "GATHER_REQUEST";
    public final static String GATHER_SUCCESS = "GATHER_SUCCESS";
    public final static String GATHER_FAILURE = "GATHER_FAILURE";

    public String packetType;
    public String attributeGroup;
    public String subnode;
    public String message;
    public IAttributeGroupData attributeGroupData;
    public Calendar gatheredTime;
    public Calendar staleTime;
    public Calendar expirationTime;

    /**
     * Used for an INITIALIZATION_COMPLETE packet.
     *
     * @param packetType - type of packet (should be INITIALIZATION_COMPLETE)
     */
    public Packet(String packetType)
    {
        this.packetType = packetType;
        setupTimes();
    }

    /**
     * Used for a GATHER_REQUEST packet.
     *
     * @param packetType - type of packet (should be GATHER_REQUEST)
     * @param attributeGroup - name of the attribute group (eg: RDT)
     * @param subnode - name of the subnode (eg: CICS Instance Name)
     */
    public Packet(String packetType, String attributeGroup, String subnode)
    {
        this.packetType = packetType;
        this.attributeGroup = attributeGroup;
        this.subnode = subnode;
        setupTimes();
    }

    /**
     * Used for a GATHER_SUCCESS packet.
     *
     * @param packetType - type of packet (should be GATHER_SUCCESS)
     * @param attributeGroup - name of the attribute group (eg: RDT)
     * @param subnode - name of the node or subnode (eg: CICS Instance Name)
     * @param attributeGroupData - gathered data for specified attribute group
     */
    public Packet(String packetType, String attributeGroup, String subnode, IAttributeGroupData attributeGroupData)
    {
        this.packetType = packetType;
        this.attributeGroup = attributeGroup;
        this.subnode = subnode;
        this.attributeGroupData = attributeGroupData;

        setupTimes();
    }

    /**
     * Used for a GATHER_FAILURE packet.
     *
     * @param packetType - type of packet (should be GATHER_FAILURE)
     * @param attributeGroup - name of the attribute group (eg: RDT)
     * @param subnode - name of the node or subnode (eg: CICS Instance Name)
     * @param message - exception message
     */
    public Packet(String packetType, String attributeGroup, String subnode, String message)
    {
        this.packetType = packetType;
        this.attributeGroup = attributeGroup;
        this.subnode = subnode;
        this.message = message;

        setupTimes();
    }

    /**
     * Copy constructor.
     *
     * @param original - packet to copy.
     */
    public Packet(Packet original)
    {
        this.packetType = original.packetType;
        this.attributeGroup = original.attributeGroup;
        this.subnode = original.subnode;
        this.message = original.message;
        this.attributeGroupData = original.attributeGroupData;

        this.gatheredTime = original.gatheredTime;
        this.staleTime = original.staleTime;
        this.expirationTime = original.expirationTime;
    }

    /**
     * Sets up times for the packet (eg: time when the requested attribute group
     * data was gathered on, stale time, expiration time, etc.)
     */
    private void setupTimes()
    {
        this.gatheredTime = Calendar.getInstance(); // represents time when the requested attribute group data was gathered on

        this.staleTime = Calendar.getInstance();
        this.staleTime.add(Calendar.SECOND, Constants.CACHE_REFRESH_SECONDS);

        this.expirationTime = Calendar.getInstance();
        this.expirationTime.add(Calendar.MINUTE, Constants.DATA_EXPIRATION_MINUTES);
    }

    public boolean isStale()
    {
        return Calendar.getInstance().after(this.staleTime);
    }

    public boolean isExpired()
    {
        return Calendar.getInstance().after(this.expirationTime);
    }

    public boolean isInitializationComplete()
    {
        return this.packetType.equals(Packet.INITIALIZATION_COMPLETE);
    }

    public boolean isGatherRequest()
    {
        return this.packetType.equals(Packet.GATHER_REQUEST);
    }

    public boolean isGatherSuccess()
    {
        return this.packetType.equals(Packet.GATHER_SUCCESS);
    }

    public boolean isGatherFailure()
    {
        return this.packetType.equals(Packet.GATHER_FAILURE);
    }
}
