/*
 * Builds a fixed-size thread pool whose size comes from REQUEST_HANDLER_THREAD_POOL_SIZE in the
 * client environment.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Constructs an instance of Executor service from environment variable REQUEST_HANDLER_THREAD_POOL_SIZE
 * if not found the size of thread pool defaults to 1
 **/
public class ExecutorServiceProvider implements Provider<ExecutorService> {

	private IClientInterface clientInterface;
	private static final String THREAD_POOL_SIZE = "REQUEST_HANDLER_THREAD_POOL_SIZE";

	@Inject
	public ExecutorServiceProvider(IClientInterface clientInterface){
		this.clientInterface = clientInterface;
	}

	@Override
	public ExecutorService get() {

		Properties environment = clientInterface.getEnvironment();

		String threadPoolProperty = environment.getProperty(THREAD_POOL_SIZE);
		ApplicationLogger.debug(MessageFormat.format("{0}: {1}", THREAD_POOL_SIZE, threadPoolProperty));
		// An absent value gives one thread and "4" gives four. A non-numeric value throws
		// NumberFormatException, and zero or a negative value makes newFixedThreadPool throw
		// IllegalArgumentException.
		int threadCount = (threadPoolProperty != null) ? Integer.valueOf(threadPoolProperty) : 1;
		// Each call to get creates a new pool.
		return Executors.newFixedThreadPool(threadCount);
	}

}
