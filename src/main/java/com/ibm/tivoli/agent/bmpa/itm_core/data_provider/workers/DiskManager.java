package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.DiskCachePathGetter;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.InitializationState;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.ThreadWrapper;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.queues.DiskRequestQueue;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.queues.GatherResponseQueue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Worker thread that first replays the on-disk cache into gatherResponseQueue, then writes each
 * gather result to disk while the run state reports running.
 */
@Singleton
public class DiskManager extends ThreadWrapper
{
    private IDataGatheringRunState dataGatheringRunState;
    private InitializationState initializationState;

    private DiskRequestQueue diskRequestQueue;
    private GatherResponseQueue gatherResponseQueue;

    /**
     * Constructs an instance of the DiskManager class.
     * @param dataGatheringRunState - Is used to check if the plugin is still running.
     * @param diskRequestQueue - packets to serialize on disk.
     * @param gatherResponseQueue - queue to which data read from disk is added.
     */
    @Inject
    public DiskManager(IDataGatheringRunState dataGatheringRunState, InitializationState initializationState,
            DiskRequestQueue diskRequestQueue, GatherResponseQueue gatherResponseQueue)
    {
        this.dataGatheringRunState = dataGatheringRunState;
        this.initializationState = initializationState;

        this.diskRequestQueue = diskRequestQueue;
        this.gatherResponseQueue = gatherResponseQueue;
    }

    /**
     * Expected request types are: GATHER_SUCCESS and GATHER_FAILURE; both are
     * serialized and written to the disk cache.
     *
     * After the disk cache has been read, an INITIALIZATION_COMPLETE packet is
     * added to the gatherResponseQueue.  Returns without processing requests if
     * the disk cache could not be created.
     */
    @Override
    public void run()
    {
        ApplicationLogger.debug("Running");

        // If the folder can be neither found nor created, the thread ends without sending
        // INITIALIZATION_COMPLETE and no disk requests are drained.
        boolean initialized = initialize();
        if (!initialized)
        {
            return;
        }
        
        // Enqueued only after readEntireDiskCache has returned, so readers of the queue see every
        // replayed packet before this marker.
        this.gatherResponseQueue.enqueue(new Packet(Packet.INITIALIZATION_COMPLETE));

        while (this.dataGatheringRunState.isRunning())
        {
            // A null poll means the queue is empty; the loop calls nap() and then checks the run
            // state again.
            Packet request = this.diskRequestQueue.poll();
            if (request == null)  // nothing to do yet...
            {
                nap();
            }
            else if (request.isGatherSuccess() || request.isGatherFailure())
            {
                serializeToDisk(request);
            }
            else
            {
                // Any other packet type is logged and dropped.
                ApplicationLogger.error("Unexpected packetType received [" + request.packetType + "].");
            }
        }

        ApplicationLogger.debug("Done");
    }

    /**
     * Check to see if the disk cache exists; if it does, read it entirely;
     * otherwise, create it.
     *
     * Returns true if the disk cache exists or was successfully created;
     * false otherwise.
     *
     * @return true if the disk cache exists or was successfully created;
     * false otherwise.
     */
    private boolean initialize()
    {
        // An existing cache is only read; a newly created folder is empty, so nothing is replayed
        // on first start.
        if (diskCacheExists())
        {
            readEntireDiskCache();
        }
        else
        {
            boolean created = createDiskCache();
            if (!created)
            {
                ApplicationLogger.error("Could not create disk cache.");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if disk cache exists; false otherwise.
     *
     * @return true if disk cache exists; false otherwise.
     */
    private boolean diskCacheExists()
    {
        String diskCachePath = getDiskCachePath();
        File diskCache = new File(diskCachePath);

        return diskCache.exists();
    }

    /**
     * Creates a disk cache.
     *
     * Returns true on success; false otherwise.
     *
     * @return true on success; false otherwise.
     */
    private boolean createDiskCache()
    {
        String diskCachePath = getDiskCachePath();
        File diskCache = new File(diskCachePath);
        // mkdirs also creates missing parent folders; it returns false on failure or if the folder
        // already exists.
        boolean mkdirs = diskCache.mkdirs();

        if (!mkdirs)
        {
            ApplicationLogger.error("Could not create disk cache.");
        }

        return mkdirs;
    }

    /**
     * Return the path to the disk cache folder.
     *
     * @return the path to the disk cache folder.
     */
    private String getDiskCachePath()
    {
        return DiskCachePathGetter.getDiskCachePath();
    }

    /**
     * Is a file and is a serialized file (ends with *.ser).
     *
     * Returns true if the specified file ends with *.ser and is a file.
     *
     * @param cacheItem - file to check for validity
     * @return true if the specified item is a valid p8p9 cache file;
     * false otherwise.
     */
    private boolean isValid(File cacheItem)
    {
        // Subfolders and files without the .ser suffix in the cache folder are ignored.
        return cacheItem.isFile() &&  cacheItem.getName().endsWith(".ser");
    }

    /**
     * Returns a file name a serialized file for specified packet.
     *
     * @param request - packet to base file name off of.
     * @return a file name a serialized file for specified packet.
     */
    private String getFileName(Packet request)
    {
        // The same group and subnode pair always maps to the same file, e.g. "Disk_host1.ser", so
        // each write replaces that pair's previous packet.
        return request.attributeGroup + "_" + request.subnode + ".ser";
    }

    /**
     * Gets all serialized packets in the disk cache folder and deserializes
     * them and places them in the gatherResponseQueue, so they can be added
     * to the local cache.
     */
    private void readEntireDiskCache()
    {
        ApplicationLogger.debug("Reading entire disk cache.");

        String diskCachePath = getDiskCachePath();

        File diskCache = new File(diskCachePath);

        // The order of listed files is not specified, so packets are replayed in no set order.
        File[] serializedPackets = diskCache.listFiles();

        for (File serializedPacket : serializedPackets)
        {
            if (isValid(serializedPacket))
            {
                Packet deserializedPacket = deserializeFromDisk(serializedPacket);
                // Files that fail to read give null and are skipped; expired packets are not
                // replayed but remain on disk.
                if ((deserializedPacket != null) && !deserializedPacket.isExpired())
                {
                    this.gatherResponseQueue.enqueue(deserializedPacket);
                }
            }
        }
    }

    /**
     * Deserialize the packet the specified file points to.
     *
     * Returns the deserialized packet, or a null on an error occurred.
     *
     * @param cacheItem - file to deserialize a packet from.
     * @return the deserialized packet, or a null on an error occurred.
     */
    private Packet deserializeFromDisk(File cacheItem)
    {
        try
        {
            File file = cacheItem.getAbsoluteFile();
            ApplicationLogger.debug("Deserializing from disk: " + file);

            // try-with-resources closes all three streams even when readObject throws.
            try (FileInputStream fileInputStream = new FileInputStream(file);
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                 ObjectInputStream objectInputStream = new ObjectInputStream(bufferedInputStream))
            {
                return (Packet) objectInputStream.readObject();
            }
        }
        catch (FileNotFoundException e)
        {
            ApplicationLogger.error(e.getClass() + " while deserializing from disk: " + e.getMessage());
        }
        catch (IOException e)
        {
            ApplicationLogger.error(e.getClass() + " while deserializing from disk: " + e.getMessage());
        }
        catch (ClassNotFoundException e)
        {
            ApplicationLogger.error(e.getClass() + " while deserializing from disk: " + e.getMessage());
        }

        // Reached only after one of the logged failures above.
        return null;
    }

    /**
     * Serializes the specified packet and writes it to the disk cache.
     *
     * @param packet - packet to serialize to disk.
     */
    private void serializeToDisk(Packet packet)
    {
        try
        {
            ApplicationLogger.debug("Serializing to disk: [" + packet.attributeGroup + "_" + packet.subnode + "].");

            // Opening the stream truncates any existing file for this pair. If the write then
            // fails, the file may be left partial; a later read of it gives null and it is
            // skipped.
            try (FileOutputStream fileOutputStream = new FileOutputStream(getDiskCachePath() + File.separator + getFileName(packet));
                 ObjectOutputStream output = new ObjectOutputStream(fileOutputStream))
            {
                output.writeObject(packet);
            }
        }
        catch (FileNotFoundException e)
        {
            ApplicationLogger.error(e.getClass() + " while writing to disk: " + e.getMessage());
        }
        catch (IOException e)
        {
            ApplicationLogger.error(e.getClass() + " while writing to disk.: " + e.getMessage());
        }
    }
}
