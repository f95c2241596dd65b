/*
 * Supplies the ITM core's own configuration variables as a list.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.ImplementedBy;
import java.util.List;

@ImplementedBy(ITMCoreConfigurationVariables.class)
public interface IITMCoreConfigurationVariables {
	List<IConfigurationVariable> get();
}
