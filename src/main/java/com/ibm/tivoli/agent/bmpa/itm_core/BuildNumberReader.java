/*
 * Reads the version.txt resource through the injected resource loader and returns its text as the
 * build number, or "unknown" when that text is empty or blank.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class BuildNumberReader implements IBuildNumberReader
{
	private IResourceLoader resourceLoader;

	@Inject
	public BuildNumberReader( IResourceLoader resourceLoader )
	{
		this.resourceLoader = resourceLoader;
	}

	@Override
	public String read()
		throws ApplicationException
	{
		final int MAX_SIZE = 2000;

		char[] buffer = new char[MAX_SIZE];
		BufferedReader versionReader = new BufferedReader( new InputStreamReader( this.resourceLoader.getResourceAsStream( "com/ibm/tivoli/agent/version.txt" ) ) );

		try
		{
			// One read of at most 2000 chars; at end of stream it returns -1, so an empty file
			// gives a length of -1.
			int length = versionReader.read( buffer, 0, MAX_SIZE );

			// Math.max turns -1 into 0, so an empty file yields "" and then falls through to
			// "unknown".
			String version = String.valueOf( buffer, 0, Math.max( length, 0 ) );

			if ( version == null || "".equals( version.trim() ) )
			{
				version = "unknown";
			}

			return version;
		}
		catch ( IOException e )
		{
			throw new ApplicationException( "Error reading version string.", e );
		}
		finally
		{
			try
			{
				// Runs in finally on both success and failure; a close error is only logged, so it
				// never replaces the returned version or the read exception.
				versionReader.close();
			}
			catch ( IOException e )
			{
				ApplicationLogger.exception( "Error closing the version.txt file.", Level.SEVERE, e );
			}
		}
	}
}
