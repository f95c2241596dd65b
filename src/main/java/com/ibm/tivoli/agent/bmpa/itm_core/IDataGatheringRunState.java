/*
 * Shared flag that tells gathering code whether to keep running.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;

@ImplementedBy(DataGatheringRunState.class)
public interface IDataGatheringRunState {
	boolean isRunning();

	void setRunning(boolean running);
}
