/*
 * A single queue instance that Guice builds with no arguments. All its queue behaviour comes from
 * PacketQueue.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.queues;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.PacketQueue;

import java.util.LinkedList;

@Singleton
public class DiskRequestQueue extends PacketQueue
{
    @Inject
    public DiskRequestQueue()
    {
        // Swaps the list from the field initializer for a new empty one before any thread can use
        // it.
        this.queue = new LinkedList<Packet>();
    }
}
