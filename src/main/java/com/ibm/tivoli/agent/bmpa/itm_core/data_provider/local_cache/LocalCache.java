package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.local_cache;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single shared cache keyed by attribute group and subnode. Each stored or returned packet is a
 * new Packet built from the given one, so callers never hold the map's own instance.
 */
@Singleton
public class LocalCache
{
    protected HashMap<String, Packet> cache;

    @Inject
    public LocalCache()
    {
        this.cache = new HashMap<String, Packet>();
    }

    /**
     * Add entry into the local cache if no entry exists, or if the 'newer'
     * version of the entry has been collect; otherwise, don't add the entry.
     *
     * @param entry - entry to add to the cache
     */
    public synchronized void addEntry(Packet entry)
    {
        // The method is synchronized on this so the newer-check and the put run as one step
        // against other addEntry calls.
        if (!isNewer(entry))
        {
            return;
        }

        Packet clone = new Packet(entry);
        String key = getKey(clone.attributeGroup, clone.subnode);
        synchronized (this.cache)
        {
            this.cache.put(key, clone);
        }
    }

    /**
     * Remove an entry from the cache for specified entry.
     *
     * @param entry - entry to be removed.
     */
    public void removeEntry(Packet entry)
    {
        String key = getKey(entry.attributeGroup, entry.subnode);
        synchronized (this.cache)
        {
            // Removing a pair that is not cached does nothing.
            if (this.cache.containsKey(key))
            {
                this.cache.remove(key);
            }
        }
    }

    /**
     * Returns an entry from the cache for specified group and subnode, and a null for
     * group and subnode was not found in the cache.  For node entries, the subnode should
     * be specified as an empty string.
     *
     * @param attributeGroup - name of attribute group to get
     * @param subnode - name of subnode (empty string if a node entry)
     * @return - cache entry for specified group and subnode, and a null for
     * group and subnode was not found in the cache.
     */
    public Packet getEntry(String attributeGroup, String subnode)
    {
        String key = getKey(attributeGroup, subnode);

        Packet packet = null;
        synchronized (this.cache)
        {
            if (this.cache.containsKey(key))
            {
                // Callers get a new Packet, not the map's instance.
                packet = new Packet(this.cache.get(key));
            }
        }

        return packet;
    }

    /**
     * Returns a list of cache entries.
     *
     * @return - a list of cache entries.
     */
    public ArrayList<Packet> getEntries()
    {
        // A snapshot taken under the lock; its order follows the HashMap, not insertion order.
        ArrayList<Packet> entries = new ArrayList<Packet>();

        synchronized (this.cache)
        {
            for (Packet entry : this.cache.values())
            {
                entries.add(new Packet(entry));
            }
        }

        return entries;
    }

    /**
     * Return a key based on specified attribute group and subnode names,
     * joined by an underscore.
     *
     * @param attributeGroup - attribute group name.
     * @param subnode - subnode name.
     * @return - key based on specified attribute group and subnode names.
     */
    protected String getKey(String attributeGroup, String subnode)
    {
        // For example, group "Disk" with subnode "host1" gives "Disk_host1"; a node entry with
        // subnode "" gives "Disk_".
        return attributeGroup + "_" + subnode;
    }

    /**
     * Returns packet for specified attribute group and subnode; null if none was
     * found.  For node entries, specify subnode as an empty string.
     *
     * @param attributeGroup - attribute group name of entry to lookup.
     * @param subnode - subnode of entry to lookup; empty string for
     * node entries.
     * @return - cached packet for specified attribute group and subnode, or
     * null if none was found.
     */
    public Packet getAttributeGroupData(String attributeGroup, String subnode)
    {
        return getEntry(attributeGroup, subnode);
    }

    /**
     * Compares versions of specified packet to the packet that's currently
     * in the cache and returns true if it's newer.  Will also return true, if
     * the packet isn't in the cache.
     *
     * @param entry - packet to check.
     * @return true if packet is not in cache or is newer; false otherwise.
     */
    private boolean isNewer(Packet entry)
    {
        // Null when the pair is not cached, in which case any packet is accepted.
        Packet existingEntry = getEntry(entry.attributeGroup, entry.subnode);

        // Strictly after, so a packet with the same gatheredTime as the cached one is dropped.
        return (existingEntry == null) || entry.gatheredTime.after(existingEntry.gatheredTime);
    }
}
