/*
 * An attribute group that collects its data for one subnode.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IDataGatherer extends IAttributeGroup {
	IAttributeGroupData gatherData(String subnode, IDataGatheringRunState dataGatheringRunState) throws ApplicationException;
}
