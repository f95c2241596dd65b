/*
 * Locates the data provider definition by loading the itm_core.properties resource, parsing it
 * with the properties loader and passing the resulting Properties to the definition loader, whose
 * result is returned.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

public class DataProviderDefinitionFinder
        implements IDataProviderDefinitionFinder
{
    private IResourceLoader resourceLoader;
    private IPropertiesLoader propertiesLoader;
		private IDataProviderDefinitionLoader dataProviderDefinitionLoader;

    @Inject
    public DataProviderDefinitionFinder( IResourceLoader resourceLoader, IPropertiesLoader propertiesLoader,
				IDataProviderDefinitionLoader dataProviderDefinitionLoader )
    {
	    this.resourceLoader = resourceLoader;
	    this.propertiesLoader = propertiesLoader;
	    this.dataProviderDefinitionLoader = dataProviderDefinitionLoader;
    }

    @Override
    public IDataProviderDefinition find()
            throws ApplicationException
    {
        String dataProviderProperties = "com/ibm/tivoli/agent/itm_core.properties";

        InputStream propertiesInputStream = this.resourceLoader.getResourceAsStream( dataProviderProperties );

        try
        {
            // Parsing and loading run inside try, so the stream is closed in finally whether they
            // succeed or throw.
            Properties properties = this.propertiesLoader.load( propertiesInputStream );

	        return this.dataProviderDefinitionLoader.load( properties );
        }
        finally
        {
            try
            {
                // A close failure is logged as severe and swallowed, so it neither replaces the
                // returned definition nor hides an exception from loading.
                propertiesInputStream.close();
            }
            catch ( IOException e )
            {
                ApplicationLogger.exception( "Error closing itm_core.properties.", Level.SEVERE, e );
            }
        }
    }
}
