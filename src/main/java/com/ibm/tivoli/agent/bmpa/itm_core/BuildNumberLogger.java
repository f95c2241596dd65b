/*
 * Logs the build number at info level, asking the injected reader for it on each call; any
 * ApplicationException from the reader propagates unchanged.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

public class BuildNumberLogger implements IBuildNumberLogger
{
	private IBuildNumberReader buildNumberReader;

	@Inject
	public BuildNumberLogger( IBuildNumberReader buildNumberReader )
	{
		this.buildNumberReader = buildNumberReader;
	}

	@Override
	public void logBuildNumber()
		throws ApplicationException
	{
		ApplicationLogger.info( "Build number: [" + this.buildNumberReader.read() + "]" );
	}
}
