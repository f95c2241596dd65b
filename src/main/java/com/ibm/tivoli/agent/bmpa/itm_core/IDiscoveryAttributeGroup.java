/*
 * Extends a subnode attribute group with the affinity, type and release that discovery reports.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public interface IDiscoveryAttributeGroup extends ISubnodeAttributeGroup {

    String getAffinity();

    String getType();

    String getRelease();
}
