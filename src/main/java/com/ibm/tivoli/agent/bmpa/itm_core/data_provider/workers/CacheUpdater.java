package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.InitializationState;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.ThreadWrapper;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.local_cache.LocalCache;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.queues.GatherResponseQueue;

@Singleton
public class CacheUpdater extends ThreadWrapper
{
    private IDataGatheringRunState dataGatheringRunState;
    private InitializationState initializationState;
    private LocalCache localCache;
    private GatherResponseQueue providerResponseQueue;

    /**
     * Constructs an instance of the CacheUpdater class.
     *
     * @param dataGatheringRunState - Is used to check if the plugin is still running.
     */
    @Inject
    public CacheUpdater(IDataGatheringRunState dataGatheringRunState, InitializationState initializationState,
            LocalCache localCache, GatherResponseQueue providerResponseQueue)
    {
        this.dataGatheringRunState = dataGatheringRunState;
        this.initializationState = initializationState;
        this.localCache = localCache;
        this.providerResponseQueue = providerResponseQueue;
    }

    /**
     * Expected response packets are: GATHER_SUCCESS, GATHER_FAILURE, INITIALIZATION_COMPLETE (from the disk manager).
     */
    @Override
    public void run()
    {
        ApplicationLogger.debug("Running");

        while (this.dataGatheringRunState.isRunning())
        {
            Packet response = this.providerResponseQueue.poll();
            if (response == null) // nothing to process
            {
                nap();
            }
            else if (response.isGatherSuccess())
            {
                logSuccess(response);   // log the response
                updateLocalCache(response);
            }
            else if (response.isGatherFailure())
            {
                logFailure(response);   // log the error
                updateLocalCache(response);
            }
            else if (response.isInitializationComplete())
            {
                this.initializationState.setComplete(true);
            }
            else
            {
                logUnexpectedMessageType(response);
            }
        }

        ApplicationLogger.debug("Done");
    }

    /**
     * Add the entry to the local cache; the local cache will handle if the entry will actually be
     * added or ignored (due to not being newer than the cached one).
     *
     * @param update - data to add to the local cache.
     */
    private void updateLocalCache(Packet update)
    {
        ApplicationLogger.debug("Updating cache entry for [" + update.attributeGroup + "_" + update.subnode + "]");
        this.localCache.addEntry(update);
    }

    /**
     * Logs a success message with the response's attributeGroupData.
     *
     * @param response - a GATHER_SUCCESS packet with the data to log.
     */
    private void logSuccess(Packet response)
    {
        ApplicationLogger.info("Succeeded to collect data for [" + response.attributeGroup + "_" + response.subnode + "]");
        ApplicationLogger.logAttributeGroupData(response.attributeGroupData, response.attributeGroup, response.subnode);
    }

    /**
     * Logs a failure message for a GATHER_FAILURE packet.
     *
     * @param response - the failed packet.
     */
    private void logFailure(Packet response)
    {
        ApplicationLogger.error("Failed to collect data for [" + response.attributeGroup + "_" + response.subnode + "]");
    }

    private void logUnexpectedMessageType(Packet response)
    {
        ApplicationLogger.error("Unexpected Packet Type [" + response.packetType + "]");
    }
}
