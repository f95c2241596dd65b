package com.ibm.tivoli.agent.bmpa.itm_core;

/**
 * Builds instances of IApplication.
 */
public class ApplicationBuilder implements IApplicationBuilder
{
    private IApplicationContext applicationContext;
    
    /**
     * Constructs ApplicationBuilder
     * @param applicationContext    IApplicationContext used to build IApplication objects.
     */
    public ApplicationBuilder(IApplicationContext applicationContext)
    {
        this.applicationContext = applicationContext;
    }
    
	@Override
	public IApplication buildApplication(IClientInterface clientInterface) throws Throwable {
		return applicationContext.build(clientInterface).getInstance(IApplication.class);
	}
}
