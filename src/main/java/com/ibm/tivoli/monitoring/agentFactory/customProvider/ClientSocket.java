package com.ibm.tivoli.monitoring.agentFactory.customProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * This class abstracts out the client socket interface. It gives the client app
 * the charactaristics of a full duplex OS level socket via java.io.*
 *
 */
public class ClientSocket
{
    public static final String Copyright = "Licensed Materials - Property of IBM.  " +
            "5724-C04 (C) Copyright IBM Corporation 2006,2008.  " +
            "All Rights Reserved.  " +
            "US Government Users Restricted Rights - Use, duplication or disclosure" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.";

    private int port = -1;
    private String IPAddress = null;
    private Socket sock = null;
    private BufferedReader in = null;
    private OutputStreamWriter out = null;

    /**
     * Stores the port and address; call open() to connect.
     *
     * @param portNumber
     * @param ip
     */
    public ClientSocket(int portNumber, String ip)
    {
        port = portNumber;
        IPAddress = ip;
    }

    /**
     * Open the client socket, retrying a few times before giving up
     *
     * @throws Exception
     */
    public synchronized void open() throws Exception
    {
        boolean done = false;
        int failures = 0;
        int sleeptime = 2000;
        // Up to five connection attempts. sleeptime is multiplied by the failure count after each
        // sleep, so the waits are 2, 2, 4 and 12 seconds, about 20 seconds before the last
        // exception is rethrown.
        while (!done)
            try
            {
                sock = new Socket(IPAddress, port);
                done = true;
            }
            catch (Exception e)
            {
                // failed to open socket, retry several times before rethrowing
                // the exception
                if (failures == 4)
                {
                    // too many failures - give up and throw
                    throw e;
                }
                else
                {
                    // wait before the next attempt
                    failures++;
                    Thread.sleep(sleeptime);
                    sleeptime *= failures;
                }
            }
        in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
        // Both directions use UTF-8, so the peer must encode the same way.
        out = new OutputStreamWriter(sock.getOutputStream(), "UTF-8");
    }

    /**
     * Receive a line of data from the socket
     *
     * @return the data, or null if nothing was read or reading failed.
     */
    public StringBuffer receive()
    {
        StringBuffer buff = new StringBuffer(4096);
        try
        {
            // receive is not synchronized and needs open() to have succeeded first. A null reader
            // throws rather than returning null.
            String line = in.readLine();
            buff.append(line);
            // End of stream, an empty line and a read error all yield null, so callers cannot tell
            // them apart.
            if (line == null || line.length() == 0)
                buff = null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            buff = null;
        }
        return buff;
    }

    /**
     * Write data to the socket
     *
     * @param buffer
     *            The data to be written
     * @return true if successful, else false.
     */
    public synchronized boolean write(StringBuffer buffer)
    {
        boolean rc = true;
        try
        {
            // No line terminator is added. A reader using readLine, as receive does, needs the
            // caller to supply one.
            out.write(buffer.toString());
            out.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rc = false;
        }
        return rc;
    }

    /**
     * Close the socket.
     *
     * @throws IOException
     */
    public void close() throws IOException
    {
        // Closes the reader, then the writer, then the socket. Each is null-checked, so a call
        // before open() does nothing.
        if (in != null)
            in.close();
        if (out != null)
            out.close();
        if (sock != null)
            sock.close();
    }
}
