/*
 * Runs gatherer tasks on a cached thread pool and keeps their futures until their results are
 * collected. The caller adds tasks, polls hasResponses, and then calls getResponses to take every
 * finished result. At the end it calls stopGathering to cancel unfinished work. The pending list
 * is used without synchronization by the GathererManager loop that drives these calls.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers;

import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GatheringPool 
{
	private ExecutorService threadPool;
	private ArrayList<Future<Packet>> pendingRequests;

	public GatheringPool()
	{
		// A cached pool reuses idle threads or creates new ones, so each submitted gatherer starts
		// without waiting for a free thread.
		this.threadPool = Executors.newCachedThreadPool();
		this.pendingRequests = new ArrayList<Future<Packet>>();
	}

	public void add(GathererCaller gathererCaller)
	{
		Future<Packet> futurePacket = this.threadPool.submit(gathererCaller);
		this.pendingRequests.add(futurePacket);
	}

	public boolean hasResponses()
	{
		// Returns true on the first finished future; for example, three pending futures with one
		// done give true.
		for (Future<Packet> future : this.pendingRequests)
		{
			if (future.isDone())
			{
				return true;
			}
		}
		
		return false;
	}

	public ArrayList<Packet> getResponses()
	{
		ArrayList<Packet> responses = new ArrayList<Packet>();

		Iterator<Future<Packet>> iterator = this.pendingRequests.iterator();
		while (iterator.hasNext())
		{
			Future<Packet> future = iterator.next();

			try
			{
				if (future.isDone())
				{
					// Removing the future before get means a task that threw is logged once and
					// then discarded, not rechecked on later passes.
					iterator.remove();
					// isDone was just checked, so get returns without blocking.
					Packet data = future.get();
					responses.add(data);
				}
			}
			catch (InterruptedException e)
			{
				ApplicationLogger.debug("GathererPool: InterruptedException while getting return value from completed thread.");
			}
			catch (ExecutionException e)
			{
				ApplicationLogger.error("GathererPool: ExecutionException while getting return value from completed thread.");
				StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));
				ApplicationLogger.error("Stack trace: " + sw.toString());
				ApplicationLogger.error(e.getMessage());
			}
		}

		return responses;
	}

	public void stopGathering()
	{
		ApplicationLogger.debug("GatheringPool: Stopping all gatherers.");
		
		Iterator<Future<Packet>> iterator = this.pendingRequests.iterator();
		while (iterator.hasNext())
		{
			Future<Packet> future = iterator.next();
			// Unfinished futures are cancelled with interruption and kept in the list, while
			// finished or already cancelled ones are removed.
			if (!future.isDone() && !future.isCancelled())
			{
				// Interrupt the running gatherer; the thread pool is shut down below anyway.
				future.cancel(true); 
			}
			else 
			{
				iterator.remove();
			}
		}
		
		// shutdownNow also interrupts any still-running pool threads and rejects further
		// submissions.
		this.threadPool.shutdownNow();
		ApplicationLogger.debug("GatheringPool: All gatherers stopped.");
	}

}
