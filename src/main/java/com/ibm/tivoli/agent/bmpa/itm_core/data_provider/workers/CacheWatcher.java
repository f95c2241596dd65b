package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupsHolder;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatherer;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.ISubnodeAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Constants;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.InitializationState;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.ThreadWrapper;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.local_cache.LocalCache;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.queues.GatherRequestQueue;

import java.util.Calendar;
import java.util.List;

@Singleton
public class CacheWatcher extends ThreadWrapper
{
    private IDataGatheringRunState dataGatheringRunState;
    private InitializationState initializationState;
    private IAttributeGroupsHolder attributeGroupsHolder;
    private LocalCache localCache;
    private GatherRequestQueue providerRequestQueue;

    /**
     * A time to sleep until.  After this time has elapsed, the cache watcher
     * will check the cache for stale items; a stale item is one that has not
     * been refreshed or updated within a set time period.
     */
    private Calendar nextRefresh;

    @Inject
    public CacheWatcher(IDataGatheringRunState dataGatheringRunState, InitializationState initializationState,
            IAttributeGroupsHolder attributeGroupsHolder, LocalCache localCache, GatherRequestQueue providerRequestQueue)
    {
        this.dataGatheringRunState = dataGatheringRunState;
        this.initializationState = initializationState;
        this.attributeGroupsHolder = attributeGroupsHolder;
        this.localCache = localCache;
        this.providerRequestQueue = providerRequestQueue;
    }

    /**
     * Waits for initialization of the entire system to occur, and then begins
     * a cycle to check for old/stale entries in the cache periodically.
     *
     * If a cache item is stale, a GatherRequest packet is added to the
     * GatherRequestQueue.
     */
    @Override
    public void run()
    {
        ApplicationLogger.debug("Running");

        waitForInitializationComplete();
        this.nextRefresh = Calendar.getInstance(); // refresh right away on the first pass
        while (this.dataGatheringRunState.isRunning())
        {
            if (isRefreshTime())
            {
                refreshCache();
                setRefreshTime();
            }

            nap();
        }

        ApplicationLogger.debug("Done");
    }

    /**
     * Waits until initialization is complete, or until
     * Constants.MAX_INITIALIZATION_SECONDS have elapsed.
     */
    private void waitForInitializationComplete()
    {
        Calendar timeout = Calendar.getInstance();
        timeout.add(Calendar.SECOND, Constants.MAX_INITIALIZATION_SECONDS);

        while (!this.initializationState.isComplete() && Calendar.getInstance().before(timeout))
        {
            // just wait for initialization to complete
        }
    }

    /**
     * Checks the entire cache for stale (old) entries; and adds a gather
     * request packet to the GatherRequestQueue for the ones that are found to
     * be stale.
     */
    private void refreshCache()
    {
        ApplicationLogger.debug("Refreshing cache.");

        List<IAttributeGroup> attributeGroups = this.attributeGroupsHolder.get();

        for (IAttributeGroup group : attributeGroups)
        {
            if (group instanceof IDataGatherer)
            {
                if (group instanceof ISubnodeAttributeGroup)
                {
                    try {
                        List<String> subnodes = ((ISubnodeAttributeGroup)group).getNodes();
                        for (String subnode : subnodes)
                        {
                            Packet currentEntry = this.localCache.getEntry(group.getName(), subnode);
                            if ((currentEntry == null) || currentEntry.isStale())
                            {
                                ApplicationLogger.debug("Enqueueing request for [" + group.getName() + "_" + subnode + "]");
                                this.providerRequestQueue.enqueue(new Packet(Packet.GATHER_REQUEST, group.getName(), subnode));
                            }
                        }
                    }
                    catch (ApplicationException e)
                    {
                        ApplicationLogger.error("Exception while getting subnodes.");
                    }
                }
                else
                {
                    Packet currentEntry = this.localCache.getEntry(group.getName(), "");
                    if ((currentEntry == null) || currentEntry.isStale())
                    {
                        ApplicationLogger.debug("Enqueueing request for [" + group.getName() + "]");
                        this.providerRequestQueue.enqueue(new Packet(Packet.GATHER_REQUEST, group.getName(), ""));
                    }
                }
            }
        }
    }

    /**
     * Set the next refresh time; the amount of time is determined by:
     * Constants.CACHE_REFRESH_SECONDS.
     */
    private void setRefreshTime()
    {
        ApplicationLogger.debug("Setting next cache refresh time.");
        this.nextRefresh = Calendar.getInstance();
        this.nextRefresh.add(Calendar.SECOND, Constants.CACHE_REFRESH_SECONDS);
    }

    /**
     * Returns true if the next refresh time has passed; false otherwise.
     *
     * @return true if the next refresh time has passed; false otherwise.
     */
    private boolean isRefreshTime()
    {
        Calendar now = Calendar.getInstance();

        return now.after(this.nextRefresh);
    }
}
