/*
 * Answers one data request from the framework out of the local cache. handle parses the attribute
 * group and subnode from the request, and getCacheEntry polls the cache for a packet. The packet's
 * status then picks either an error code or a limited data reply, both sent through the responder.
 * Any throwable raised while doing this is recorded as a fatal gathering error and answered with a
 * General error code.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Constants;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.local_cache.LocalCache;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.Request;

import java.util.Calendar;
import java.util.logging.Level;

public class DataGatheringRequestHandler
		implements IRequestHandler
{
	private final IITMResponder itmResponder;
	private final IAttributeGroupDataLimiter attributeGroupDataLimiter;
	private final IDataGatheringFatalError dataGatheringFatalError;
	private LocalCache localCache;

	@Inject
	public DataGatheringRequestHandler( IITMResponder itmResponder,
										IAttributeGroupDataLimiter attributeGroupDataLimiter,
										IDataGatheringFatalError dataGatheringFatalError, LocalCache localCache )
	{
		this.itmResponder = itmResponder;
		this.attributeGroupDataLimiter = attributeGroupDataLimiter;
		this.dataGatheringFatalError = dataGatheringFatalError;
		this.localCache = localCache;
	}

	@Override
	public void handle( Request request, IDataGatheringRunState runState )
		throws ApplicationException
	{
		// These parse calls sit outside the try block, so anything they throw reaches the caller
		// and no error reply is sent for the request.
		String attributeGroup = RequestParser.getAttributeGroupName( request.handle );
		String subnode = RequestParser.getSubnode( request.subnode );

		ApplicationLogger.debug("subnode in DataGatheringRequestHandler.handle: <" + subnode + "> for " + attributeGroup);

		try
		{
			// Returns null when the wait ends with no entry, either because the deadline passed or
			// because the run state stopped.
			Packet data = getCacheEntry( attributeGroup, subnode, runState );

			if ( data == null )
			{
				ApplicationLogger.warn( "Data not yet available for [" + attributeGroup + "_" + subnode + "]." );

				this.itmResponder.sendError( request.id, ITMErrorCode.CacheNotReady );
			}
			else if ( data.isExpired() )
			{
				// Expiry is checked before the gather outcome, so a stale packet is reported as
				// DataExpired even if its gather succeeded.
				ApplicationLogger.error( "Data timed out for [" + attributeGroup + "_" + subnode + "]." );

				this.itmResponder.sendError( request.id, ITMErrorCode.DataExpired );
			}
			else if ( data.isGatherFailure() )
			{
				ApplicationLogger.error( "Data gathering failed for [" + attributeGroup + "_" + subnode + "]." );

				this.itmResponder.sendError( request.id, ITMErrorCode.GatherFailure );
			}
			else if ( data.isGatherSuccess() )
			{
				// Only successful packets reach the limiter, and its result, not the packet's raw
				// group data, is what gets sent.
				IAttributeGroupData filteredData = this.attributeGroupDataLimiter.limit( data.attributeGroupData );
				ApplicationLogger.debug( "Sending response for request id: " + request.id );
				this.itmResponder.sendData( request.id, filteredData );
			}
		}
		catch ( Throwable t )
		{
			// Catching Throwable means errors as well as exceptions set the fatal-error state, and
			// the request still gets a General error reply.
			String message = "Caught an exception while gathering data for [" + attributeGroup + "_" + subnode + "] (request: " + request.id + ").";

			this.dataGatheringFatalError.setFatalError( message, t );

			ApplicationLogger.exception( message, Level.SEVERE, t );

			this.itmResponder.sendError( request.id, ITMErrorCode.General );
		}

		ApplicationLogger.debug( "Finished request for group [" + attributeGroup + "_" + subnode + "]." );
	}

	/**
	 * Sets a deadline of now plus MAX_REQUEST_SECONDS, then polls every 100 ms until an entry
	 * appears, the deadline passes or the run state stops. With a 30-second limit that would be
	 * about 300 lookups. If the run state is already stopped on entry, no lookup happens and null
	 * is returned.
	 */
	private Packet getCacheEntry( String attributeGroup, String subnode, IDataGatheringRunState runState )
	{
		int timeOutInSeconds = Constants.MAX_REQUEST_SECONDS;

		Calendar timeout = Calendar.getInstance();
		timeout.add( Calendar.SECOND, timeOutInSeconds );

		Packet data = null;

		ApplicationLogger.debug( "Getting data for [" + attributeGroup + "_" + subnode + "]." );

		/* Wait for up to timeOutInSeconds seconds to get something from the
		 * cache. */
		while ( data == null && Calendar.getInstance().before( timeout ) && runState.isRunning() )
		{
			try
			{
				// The sleep comes before the lookup, so even an entry that is already cached is
				// returned only after at least 100 ms. An interrupt just ends the sleep early.
				Thread.sleep( 100 );
			}
			catch ( InterruptedException ignore )
			{}

			data = this.localCache.getAttributeGroupData( attributeGroup, subnode );
		}

		return data;
	}
}
