/*
 * Holds one shared on/off flag for data gathering that starts as running; the class is bound as a
 * singleton, and each change is logged at info level.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.concurrent.atomic.AtomicBoolean;

@Singleton
public class DataGatheringRunState implements IDataGatheringRunState
{
	private AtomicBoolean runState = new AtomicBoolean( true );

	@Inject
	public DataGatheringRunState()
	{}

	@Override
	public synchronized boolean isRunning()
	{
		return this.runState.get();
	}

	@Override
	public synchronized void setRunning( boolean runState )
	{
		ApplicationLogger.info( "DataGatheringRunState: setting to " + runState );
		this.runState.set( runState );
	}
}
