/*
 * Finds the configured subnodes of one affinity by probing numbered environment properties until
 * one is missing. It takes the product code from the application configuration and builds keys of
 * the form product_affinity_IDLABEL_n, turning each label it finds into a SubnodeInformation.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;

@Singleton
public class NodesFinder {

    private IEnvironmentReader environmentReader;
    private IApplicationConfiguration applicationConfiguration;

    @Inject
    public NodesFinder(IEnvironmentReader environmentReader, IApplicationConfiguration applicationConfiguration) {

        this.environmentReader = environmentReader;
        this.applicationConfiguration = applicationConfiguration;
    }

    public ArrayList<SubnodeInformation> getSubnodes(String subnodeAffinity) throws ApplicationException {

        ArrayList<SubnodeInformation> nodes = new ArrayList<SubnodeInformation>();

        String productCode = applicationConfiguration.getProductCode();

        // Indexes start at 1 and must have no gaps: for product KXX and affinity ABC it reads
        // KXX_ABC_IDLABEL_1, then KXX_ABC_IDLABEL_2, and so on, and stops at the first null or
        // empty value, so a gap hides every later subnode.
        int index = 1;
        String nodesIdentifier = environmentReader.read(productCode + "_" + subnodeAffinity + "_IDLABEL_" + index);

        while (nodesIdentifier != null && !nodesIdentifier.isEmpty()) {

            SubnodeInformation si = new SubnodeInformation(productCode, subnodeAffinity, nodesIdentifier, index);

            nodes.add(si);

            index++;
            nodesIdentifier = environmentReader.read(productCode + "_" + subnodeAffinity + "_IDLABEL_" + index);
        }

        // Returns an empty list, not null, when the first label is absent.
        return nodes;
    }
}
