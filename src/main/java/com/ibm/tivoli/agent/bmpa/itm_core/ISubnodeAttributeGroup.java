package com.ibm.tivoli.agent.bmpa.itm_core;

import java.util.List;

public interface ISubnodeAttributeGroup extends IDataGatherer {
    /* Subnode attribute groups need a mechanism to find out about what nodes exist so that use cases for
     * specific data sources can be executed and data can be gathered without knowing about the nodes */
    List<String> getNodes()
            throws ApplicationException;
}
