package com.ibm.tivoli.agent.bmpa.itm_core;

/** Runs each given section under one lock, so that sections from different threads never overlap. */
public class CriticalSectionRunner implements ICriticalSectionRunner {

	private static final Object LOCK = new Object();

	@Override
	public void run(Runnable runnable) {
		synchronized (LOCK) {
			runnable.run();
		}
	}
}
