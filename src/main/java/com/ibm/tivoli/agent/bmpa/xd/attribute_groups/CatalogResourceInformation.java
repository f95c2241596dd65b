/*
 * Describes each catalog of one monitored subnode by its identity, configuration and capacity
 * settings, with one attribute-group record per catalog. gatherData resolves the subnode under the
 * "XDS" type, collects "xen_desktop_catalog" resources through ExUnoDataProvider, and copies
 * eleven metrics from each resource into a record. getNodes lists the subnodes of the same "XDS"
 * type, and getName gives the group name.
 */
package com.ibm.tivoli.agent.bmpa.xd.attribute_groups;

import com.garterel.exuno.result.IResource;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationException;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupData;
import com.ibm.tivoli.agent.bmpa.itm_core.IAttributeGroupRecord;
import com.ibm.tivoli.agent.bmpa.itm_core.IDataGatheringRunState;
import com.ibm.tivoli.agent.bmpa.itm_core.ISubnodeAttributeGroup;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformation;
import com.ibm.tivoli.agent.bmpa.itm_core.SubnodeInformationHolder;
import com.ibm.tivoli.agent.bmpa.xd.core.ExUnoDataProvider;
import com.ibm.tivoli.agent.bmpa.xd.helpers.MetricHelper;

import java.util.List;

public class CatalogResourceInformation implements ISubnodeAttributeGroup {
    /**
     * The providers supply a data object for each gatherData call and a separate get() call for
     * each catalog's record.
     */
    private Provider<IAttributeGroupData> attributeGroupDataProvider;
    private Provider<IAttributeGroupRecord> attributeGroupRecordProvider;
    private SubnodeInformationHolder subnodeInformationHolder;
    private ExUnoDataProvider exUnoDataProvider;

    @Inject
    public CatalogResourceInformation(Provider<IAttributeGroupData> attributeGroupDataProvider,
                                             Provider<IAttributeGroupRecord> attributeGroupRecordProvider,
                                             SubnodeInformationHolder subnodeInformationHolder,
                                             ExUnoDataProvider exUnoDataProvider) {
        // Guice passes all four dependencies to this constructor, and they are kept as given.
        this.attributeGroupDataProvider = attributeGroupDataProvider;
        this.attributeGroupRecordProvider = attributeGroupRecordProvider;
        this.subnodeInformationHolder = subnodeInformationHolder;
        this.exUnoDataProvider = exUnoDataProvider;
    }

    @Override
    public String getName() {
        return "Catalog_Resource_Information";
    }

    @Override
    public IAttributeGroupData gatherData(String subNodeKey, IDataGatheringRunState dataGatheringRunState) throws ApplicationException {
        // The "XDS" type must match the one in getNodes, so that the subnode names listed there
        // resolve here.
        SubnodeInformation subnodeInformation = subnodeInformationHolder.getSubnodeInformation("XDS", subNodeKey);
        List<IResource> resources = exUnoDataProvider.collect("xen_desktop_catalog", subnodeInformation);
        IAttributeGroupData attributeGroupData = this.attributeGroupDataProvider.get();
        // An empty resource list returns the data object with no records.
        for(IResource resource: resources) {
            IAttributeGroupRecord attributeGroupRecord = this.attributeGroupRecordProvider.get();
            // Values enter the record in the order of these add calls: Id and Name lead, followed
            // by the catalog settings, so reordering these calls moves values to other positions.
            attributeGroupRecord.add(resource.getMetric("Id").getValue());
            attributeGroupRecord.add(resource.getMetric("Name").getValue());
            attributeGroupRecord.add(resource.getMetric("LifecycleState").getValue());
            attributeGroupRecord.add(resource.getMetric("ProvisioningType").getValue());
            attributeGroupRecord.add(resource.getMetric("PersistentUserChanges").getValue());
            attributeGroupRecord.add(resource.getMetric("IsMachinePhysical").getValue());
            attributeGroupRecord.add(resource.getMetric("AllocationType").getValue());
            attributeGroupRecord.add(resource.getMetric("SessionSupport").getValue());
            attributeGroupRecord.add(resource.getMetric("ProvisioningSchemeId").getValue());
            // SessionCapacity is the only metric here passed to MetricHelper.safelyAdd as a
            // metric. The other ten, including load_index_maximum_value, are read with getValue
            // directly.
            attributeGroupRecord.add(MetricHelper.safelyAdd(resource.getMetric("SessionCapacity")));
            attributeGroupRecord.add(resource.getMetric("load_index_maximum_value").getValue());
            attributeGroupData.add(attributeGroupRecord);
        }

        return attributeGroupData;
    }

    @Override
    public List<String> getNodes() throws ApplicationException {
        return subnodeInformationHolder.getSubnodeInformationNames("XDS");
    }
}
