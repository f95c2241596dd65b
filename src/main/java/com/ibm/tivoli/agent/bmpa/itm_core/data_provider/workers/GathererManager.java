/*
 * Moves gather requests from a request queue into a pool of background gatherers and forwards the
 * finished results. Each pass of the loop polls the request queue first and starts a gatherer for
 * any gather request. Only when no request is waiting does it drain completed results from the
 * pool and hand the same list to both the response queue and the disk queue. When both are idle it
 * naps. Once the shared run state reports not running, it stops all gatherers in the pool.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupsHolder;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatherer;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.ThreadWrapper;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.queues.DiskRequestQueue;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.queues.GatherRequestQueue;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.queues.GatherResponseQueue;

import java.util.ArrayList;

/**
 * The GathererManager runs in a separate thread and controls the use of the GatheringPool.
 *
 */
@Singleton 
public class GathererManager extends ThreadWrapper 
{
	private IDataGatheringRunState dataGatheringRunState;
	private IAttributeGroupsHolder attributeGroupsHolder;
	private GatherRequestQueue gatherRequestQueue;
	private GatherResponseQueue gatherResponseQueue;
	private DiskRequestQueue diskRequestQueue;
	private GatheringPool gatheringPool;

	@Inject
	public GathererManager(
			IDataGatheringRunState dataGatheringRunState,
			IAttributeGroupsHolder attributeGroupsHolder,
			GatherRequestQueue gatherRequestQueue,
			GatherResponseQueue gatherResponseQueue,
			DiskRequestQueue diskRequestQueue,
			GatheringPool gatheringPool
		) 
	{
		this.dataGatheringRunState = dataGatheringRunState;
		this.attributeGroupsHolder = attributeGroupsHolder;
		this.gatherRequestQueue = gatherRequestQueue;
		this.gatherResponseQueue = gatherResponseQueue;
		this.diskRequestQueue = diskRequestQueue;
		this.gatheringPool = gatheringPool;
	}

	@Override
	public void run() 
	{
		ApplicationLogger.debug("Running");

		// The run state is checked once per pass, so shutdown takes effect only after the current
		// request or batch of responses has been handled.
		while (this.dataGatheringRunState.isRunning())
		{
			Packet request = this.gatherRequestQueue.poll();

			// Requests take priority over collecting responses, so a steady stream of requests
			// delays delivery of finished results.
			if (request != null)
			{
				this.handleRequest(request);
			}
			else if (this.gatheringPool.hasResponses())
			{
				ArrayList<Packet> responses = this.gatheringPool.getResponses();
				// The same list instance is enqueued on both the response queue and the disk
				// queue.
				this.gatherResponseQueue.enqueue(responses);
				this.diskRequestQueue.enqueue(responses);
			}
			else // no responses and nothing to collect
			{
				this.nap();
			}
		}
		
		this.gatheringPool.stopGathering();

		ApplicationLogger.debug("Done");
	}

	private void handleRequest(Packet request) 
	{
		// Packets that are not gather requests are dropped without any action or logging.
		if (request.isGatherRequest())
		{
			this.startGatherer(request);
		}
	}

	private void startGatherer(Packet request)
	{
		ApplicationLogger.debug("Collecting data for [" + request.attributeGroup + "_" + request.subnode + "].");

		// Spawn gatherer to get data and add it to the pending requests list
		IDataGatherer dataGatherer = (IDataGatherer) this.attributeGroupsHolder.getDataGatherer(request.attributeGroup);
		// The caller receives the shared run state along with the request and the gatherer looked
		// up for its attribute group.
		GathererCaller gathererCaller = new GathererCaller(dataGatherer, this.dataGatheringRunState, request);
		this.gatheringPool.add(gathererCaller);
	}
	
}
