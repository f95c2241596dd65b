/*
 * A first-in, first-out queue of Packet objects that several threads can share. Every read or
 * write holds the lock of the list it guards. Enqueue stores a new Packet built from its argument.
 * Peek shows the head without removing it, and dequeue or poll remove it.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class PacketQueue
{
    /**
     * This list is also the lock object, so any subclass that replaces it must do so before other
     * threads use the queue.
     */
    protected LinkedList<Packet> queue = new LinkedList<Packet>();

    /**
     * Returns null when the queue is empty.
     */
    public Packet peek()
    {
        Packet packet = null;

        synchronized (queue)
        {
            packet = queue.peek();
        }

        return packet;
    }

    public void enqueue(Packet packet)
    {
        synchronized (queue)
        {
            queue.add(new Packet(packet));
        }
    }

    /**
     * Each request is wrapped once here and again inside enqueue(Packet). Only each single add is
     * locked, so other threads' packets may fall between these.
     */
    public void enqueue(ArrayList<Packet> requests)
    {
        for (Packet request : requests)
        {
            enqueue(new Packet(request));
        }
    }

    public void dequeue()
    {
        synchronized (queue)
        {
            queue.poll();  // poll just removes the head packet from the queue, if there is one.
        }
    }

    public Packet poll()
    {
        Packet packet = null;

        synchronized (queue)
        {
            packet = queue.poll();
        }

        return packet;
    }

    public boolean isEmpty()
    {
        boolean empty = false;

        synchronized (queue)
        {
            empty = queue.size() == 0;
        }

        return empty;
    }
}
