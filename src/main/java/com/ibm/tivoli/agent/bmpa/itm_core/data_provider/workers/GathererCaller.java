/*
 * Runs a single data-gatherer call as a `Callable`, so it can be submitted to an executor, and
 * turns every outcome into a `Packet`. The constructor stores the gatherer, the run state and the
 * request, and `call()` passes them to the private `gatherData`. That method produces one of three
 * packets: a failure packet when no gatherer was supplied, a success packet carrying the gathered
 * data, or a failure packet after an `ApplicationException` or `RuntimeException` has been logged
 * with its message and stack trace.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers;

import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupData;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatherer;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Packet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.Callable;

/**
 * This class is given to the GatheringPool to run in a separate thread.
 * It calls the gatherData method on the IDataGatherer object passed in, and returns the result wrapped in a Packet.
 *
 */
public class GathererCaller implements Callable<Packet> 
{
	/**
	 * Set once in the constructor and only read afterwards. The run state is handed to the
	 * gatherer unchanged.
	 */
	IDataGatherer dataGatherer;
	IDataGatheringRunState dataGatheringRunState;
	Packet request;
	
	public GathererCaller(IDataGatherer dataGatherer, IDataGatheringRunState dataGatheringRunState, Packet request)  
	{
		this.dataGatherer = dataGatherer;
		this.dataGatheringRunState = dataGatheringRunState;
		this.request = request;
	}
	
	@Override
	public Packet call() throws Exception
	{	
		// `gatherData` catches `ApplicationException` and `RuntimeException`, so normally a
		// `Packet` comes back. Only an `Error` can still escape to whoever reads the result.
		return this.gatherData(this.dataGatherer, this.request);
	}
	
	private Packet gatherData(IDataGatherer dataGatherer, Packet request)
	{
		// A null gatherer yields a failure packet instead of a `NullPointerException`. `request`
		// itself must be non-null, since its fields are read on every path.
		if (dataGatherer == null)
			return new Packet(
				Packet.GATHER_FAILURE,
				request.attributeGroup, 
				request.subnode,
				"Could not find gatherer for [" + request.attributeGroup + "_" + request.subnode + "]"
			);
		
		try
		{
			ApplicationLogger.debug("START - Calling gatherData for <" + dataGatherer.getClass() + "> Subnode: <" + request.subnode + ">");
			// This is the only call in the try block that declares the checked
			// `ApplicationException`.
			IAttributeGroupData data = dataGatherer.gatherData(request.subnode, dataGatheringRunState);
			ApplicationLogger.debug("END - Calling gatherData for <" + dataGatherer.getClass() + "> Subnode: <" + request.subnode + ">");
			return new Packet(
				Packet.GATHER_SUCCESS,
				request.attributeGroup,
				request.subnode, 
				data
			);
		}
		catch (ApplicationException | RuntimeException e)
		{
			ApplicationLogger.error("Encountered an error while gathering data for <" + request.attributeGroup + "> on subnode <" + request.subnode + "> with message <" + e.getMessage() + ">");
			
			// The stack trace is printed into a string so it goes through `ApplicationLogger`,
			// together with the error line above.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			ApplicationLogger.error("Stacktrace: " + sw.toString());
			
			// The returned message is generic; the exception's own message and trace appear only
			// in the log.
			return new Packet(
				Packet.GATHER_FAILURE,
				request.attributeGroup,
				request.subnode,
				"Could not gather data for [" + request.attributeGroup + "_" + request.subnode + "]"
			);
		}
	}
}
