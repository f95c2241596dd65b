/*
 * Drives the provider's whole lifecycle in one blocking run call. It opens the client connection,
 * applies overridden configuration and registers the attribute groups. It then marks the run state
 * running and starts the cache updater, cache watcher, gatherer manager and disk manager. After
 * waiting for initialization it starts the event loop and blocks in the request loop. That loop's
 * return value decides whether the connection is closed when it ends.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.Constants;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers.InitializationState;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers.CacheUpdater;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers.CacheWatcher;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers.DiskManager;
import com.ibm.tivoli.agent.bmpa.itm_core.data_provider.workers.GathererManager;
import com.ibm.tivoli.monitoring.agentFactory.customProvider.CpciException;

import java.util.Calendar;
import java.util.Properties;

public class DataProvider implements IDataProvider {

    private IClientInterface clientInterface;
    private IAttributeGroupRegistrar attributeGroupRegistrar;
    private IRequestHandlingLoop requestHandlingLoop;
    private final IDataGatheringRunState runState;
    private final IEventHandlingLoop eventHandlingLoop;
    private final IOverriddenConfigurationUpdater overriddenConfigurationUpdater;
    private final InitializationState initializationState;
    private final CacheUpdater cacheUpdater;
    private final CacheWatcher cacheWatcher;
    private final GathererManager gathererManager;
    private final DiskManager diskManager;


    @Inject
    public DataProvider(IClientInterface clientInterface,
                        IAttributeGroupRegistrar attributeGroupRegistrar,
                        IRequestHandlingLoop requestHandlingLoop,
                        IDataGatheringRunState runState,
                        IEventHandlingLoop eventHandlingLoop,
                        IOverriddenConfigurationUpdater overriddenConfigurationUpdater,
                        InitializationState initializationState,
                        CacheUpdater cacheUpdater,
                        CacheWatcher cacheWatcher,
                        GathererManager gathererManager,
                        DiskManager diskManager) {
        this.clientInterface = clientInterface;
        this.attributeGroupRegistrar = attributeGroupRegistrar;
        this.requestHandlingLoop = requestHandlingLoop;
        this.runState = runState;
        this.eventHandlingLoop = eventHandlingLoop;
        this.overriddenConfigurationUpdater = overriddenConfigurationUpdater;
        this.initializationState = initializationState;
        this.cacheUpdater = cacheUpdater;
        this.cacheWatcher = cacheWatcher;
        this.gathererManager = gathererManager;
        this.diskManager = diskManager;
    }

    @Override
    public void run() throws ApplicationException {
        ApplicationLogger.debug("Opening the client interface.");
        Properties properties = new Properties();
        properties.setProperty("CP_MULTITHREADED", "1");

        // A CpciException here is wrapped in ApplicationException; since the connection never
        // opened, nothing needs closing.
        try {
            this.clientInterface.openConnection(properties);
        } catch (CpciException e) {
            throw new ApplicationException("Caught a CpciException while opening the client interface.", e);
        }

        // If the configuration update or either registration throws ApplicationException, the
        // connection is closed before rethrowing. Other exception types leave this block without
        // that close.
        try {
            this.overriddenConfigurationUpdater.updateVariables();

            this.attributeGroupRegistrar.register();
            this.attributeGroupRegistrar.registerDiscoveryAttributeGroups();
        } catch (ApplicationException e) {
            this.clientInterface.closeConnection();
            throw e;
        }

        // The flag is set before any worker starts, so a worker that checks the run state sees it
        // running from its first check.
        this.runState.setRunning(true);

        ApplicationLogger.debug("Starting CacheUpdater");
        this.cacheUpdater.start();

        ApplicationLogger.debug("Starting CacheWatcher");
        this.cacheWatcher.start();

        ApplicationLogger.debug("Starting GathererManager");
        this.gathererManager.start();

        ApplicationLogger.debug("Starting DiskManager");
        this.diskManager.start();

        // Returns once initialization reports complete or MAX_INITIALIZATION_SECONDS elapse. Run
        // continues to the event loop either way.
        this.waitForInitializationComplete();

        this.eventHandlingLoop.start(this.runState);

        // Defaults to true so the finally block still closes the connection if the request loop
        // throws. Only a normal return of false leaves the connection open.
        boolean disconnectCpci = true;

        try {
	        disconnectCpci = this.requestHandlingLoop.start( this.runState );
		}
		finally {
			ApplicationLogger.debug("Closing the client interface.");
			if(disconnectCpci) {
				this.clientInterface.closeConnection();
			}
		}

		ApplicationLogger.debug("DataProvider Done");
    }

    /**
     * Checks the initialization state in a tight loop with no sleep, until it reports complete or
     * the deadline of now plus MAX_INITIALIZATION_SECONDS passes. It returns nothing, so the
     * caller cannot tell whether completion or timeout ended the wait.
     */
    private void waitForInitializationComplete()
    {
        int timeOutInSeconds = Constants.MAX_INITIALIZATION_SECONDS;

        Calendar timeout = Calendar.getInstance();
        timeout.add( Calendar.SECOND, timeOutInSeconds );

        while ( ! this.initializationState.isComplete() && Calendar.getInstance().before( timeout ) )
            ;
    }
}
