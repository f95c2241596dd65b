package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Makes daemon threads, so that they don't keep the data provider's process alive. */
public class DaemonThreadFactory implements ThreadFactory {

	private final ThreadFactory threadFactory;

	public DaemonThreadFactory() {
		this(Executors.defaultThreadFactory());
	}

	public DaemonThreadFactory(ThreadFactory threadFactory) {
		this.threadFactory = threadFactory;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = threadFactory.newThread(runnable);
		thread.setDaemon(true);
		return thread;
	}
}
