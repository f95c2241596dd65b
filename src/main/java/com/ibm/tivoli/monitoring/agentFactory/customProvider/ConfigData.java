package com.ibm.tivoli.monitoring.agentFactory.customProvider;

import com.ibm.log.CorporateLevelLogger;
import com.ibm.log.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hashmap for containing configuration keys
 *
 */
public class ConfigData extends HashMap
{
    private static final long serialVersionUID = -6849793003263239863L;
    private static final String CLASS = "ConfigData";
    public static final String Copyright = "Licensed Materials - Property of IBM.  " +
            "5724-C04 (C) Copyright IBM Corporation 2008.  " +
            "All Rights Reserved.  " +
            "US Government Users Restricted Rights - Use, duplication or disclosure" +
            "restricted by GSA ADP Schedule Contract with IBM Corp.";
    protected CorporateLevelLogger logger;

    /**
     * Creates the configuration from the given environment map.
     *
     * @param environment
     *            The configuration properties
     * @param logger
     *            The logger to use, may be null
     */
    public ConfigData(Map environment, CorporateLevelLogger logger)
    {
        this.logger = logger;
        // The entries are copied, so later changes to the environment map are not seen here.
        putAll(environment);
    }

    public String getConfigurationProperty(String propertyName)
    {
        // Values must be Strings; any other type throws ClassCastException here.
        return (String) get(propertyName);
    }

    /**
     * Method to obtain the subnode count from the configuration
     *
     * @param pc
     *            product code
     * @param subnodeType
     *            type of subnode
     * @return the number of instances of this subnode, or -1 if the count is
     *         not defined or not an integer
     */
    private int getNumSubnodes(String pc, String subnodeType)
    {
        final String METHOD = "getNumSubnodes";
        // For example, pc "DD" and type "DISK" read "DD_DISK_COUNT".
        String countvar = pc + "_" + subnodeType + "_COUNT";
        String count = getConfigurationProperty(countvar);
        // -1 marks a missing or non-integer count, and callers treat it as no instances.
        int iCount = -1;

        if (count != null)
        {
            try
            {
                iCount = Integer.parseInt(count);
            }
            catch (NumberFormatException e)
            {
                if (logger != null && logger.isLoggable(Level.ERROR))
                    logger.text(Level.ERROR, CLASS, METHOD, "Configuration pseudo-property " + countvar + " [" + count + "] is not an integer.");
            }
        }
        else if (logger != null && logger.isLoggable(Level.ERROR))
            logger.text(Level.ERROR, CLASS, METHOD, "Configuration pseudo-property " + countvar + " is not defined.");
        return iCount;
    }

    /**
     * Method to obtain the meaningful ID of the ith subnode instance.
     *
     * @param pc
     *            product code
     * @param subnodeType
     *            type of subnode
     * @param index
     *            subnode index (within individual instance of agent)
     *
     * @return ID text string for the ith subnode instance, or null if the node
     *         is not defined
     */
    public String getSubnodeKey(String pc, String subnodeType, int index)
    {
        final String METHOD = "getSubnodeLabel";

        String nodevar = pc + "_" + subnodeType + "_IDLABEL_" + index;
        String snodeLabel = getConfigurationProperty(nodevar);
        // An empty label is treated like a missing one.
        if (snodeLabel == null || snodeLabel.length() == 0)
        {
            if (logger != null && logger.isLoggable(Level.ERROR))
                logger.text(Level.ERROR, CLASS, METHOD, "Configuration pseudo-property " + nodevar + " is not defined.");
            snodeLabel = null;
        }
        return snodeLabel;
    }

    /**
     * Method to obtain the subnode index from the subnode label. This is
     * needed when only the subnode key string is known.
     *
     * @param pc
     *            - product code
     * @param subnodeKey
     *            - subnode keystring
     * @param subnodeType
     *            - type of subnode
     * @return - index of subnode instance when numbered in increasing order
     *         from 1, or null if not found
     */
    private String getSubnodeIndex(String pc, String subnodeKey, String subnodeType)
    {
        int numSnodes = getNumSubnodes(pc, subnodeType);
        if (numSnodes == -1)
            return null;

        String sIndex = null;
        // Indices start at 1. The scan is linear, so with duplicate labels the lowest index wins.
        // The index is returned as a decimal string.
        for (int index = 1; index <= numSnodes; index++)
        {
            String snodeLabel = getSubnodeKey(pc, subnodeType, index);
            if (snodeLabel != null && snodeLabel.equals(subnodeKey))
            {
                sIndex = "" + index;
                break;
            }
        }
        return sIndex;
    }

    /**
     * Retrieve pseudo properties based on their prefixes. Handle prefixes
     * hierarchically followed by default.
     *
     * Order of lookup is:
     *
     * PC_PFX_var_idx PC_PFX_var_DEFAULT var
     *
     *
     * @param pc
     *            Product code
     * @param pfx
     *            Prefix of variable
     * @param var
     *            Variable name
     * @param idx
     *            Index of instance of type (e.g. #1)
     * @return Value of property found
     */

    private String getSubnodeConfigurationVariable(String pc, String pfx, String var, String idx)
    {
        // When idx is null the key ends in "_null", so lookup normally falls through to the
        // DEFAULT key. At the first two levels an empty value counts as unset, but the plain
        // variable is returned as found, even if empty.
        String fullvar = pc + "_" + pfx + "_" + var + "_" + idx;
        String val = getConfigurationProperty(fullvar);
        if (val != null && val.length() > 0)
            return val;

        // Now look up default level (e.g., DI_DISK_INTERVAL_DEFAULT
        fullvar = pc + "_" + pfx + "_" + var + "_" + "DEFAULT";
        val = getConfigurationProperty(fullvar);

        if (val != null && val.length() > 0)
            return val;

        // finally look up the plain variable name
        val = getConfigurationProperty(var);

        return val;
    }

    /**
     * Returns the subnode configuration property for the given subnode type
     * and key string.
     *
     */
    public String getSubnodeConfigurationProperty(String propertyName, String subnodeType, String subnodeKey)
    {
        // The product code is used as stored, not lower-cased, so its case must match the
        // configuration keys.
        String pc = getConfigurationProperty("KQZ_PRODUCT_CODE");
        String idx = getSubnodeIndex(pc, subnodeKey, subnodeType);
        String result = getSubnodeConfigurationVariable(pc, subnodeType, propertyName, idx);
        return result;
    }

    /**
     * Return subnode instances IDs
     *
     * @param subnodeType
     *            The pseudo-property subnodeType
     * @return List of subnode instance IDs
     */
    public List getSubnodeInstanceIDs(String subnodeType)
    {
        String pc = getConfigurationProperty("KQZ_PRODUCT_CODE");
        int count = getNumSubnodes(pc, subnodeType);

        ArrayList instances = new ArrayList();
        // A count of -1 gives an empty list. Undefined labels are skipped, so the list can be
        // shorter than the count.
        for (int i = 1; i <= count; i++)
        {
            String label = getSubnodeKey(pc, subnodeType, i);
            if (label != null)
                instances.add(label);
        }

        return instances;
    }

    /**
     * Return set of environment variables for a sub node instance denoted by its
     * index
     *
     * @param idx
     *            The subnode instance index
     * @param sntype
     *            The pseudo-property subnodeType
     * @return The set of environment variables
     */
    public Map getSubnodeInstanceEnvFromIndex(String idx, String sntype)
    {
        final String METHOD = "getSubnodeInstanceEnv";
        String pc = getConfigurationProperty("KQZ_PRODUCT_CODE");
        String prefix = pc + "_" + sntype + "_";

        Map currentSubnodeProperties = new HashMap();

        // First handle specific settings
        // (e.g., DD_DISK_INTERVAL_#1)

        Iterator it = keySet().iterator();
        // Index-specific keys are collected first so that the DEFAULT pass never overwrites them.
        // With prefix "DD_DISK_" and idx "1", "DD_DISK_INTERVAL_1" maps to "INTERVAL". The label
        // key "DD_DISK_IDLABEL_1" also matches and appears as "IDLABEL".
        while (it.hasNext())
        {
            String key = (String) it.next();
            if (key.startsWith(prefix))
                if (key.endsWith("_" + idx))
                {
                    int start = prefix.length();
                    int end = key.lastIndexOf('_');
                    // The base key runs from the end of the prefix to the last underscore, so
                    // names that contain underscores keep them.
                    String baseKey = key.substring(start, end);
                    currentSubnodeProperties.put(baseKey, get(key));
                }
        }

        // Now handle default settings
        // (e.g., DD_DISK_INTERVAL_DEFAULT)
        it = keySet().iterator();
        while (it.hasNext())
        {
            String key = (String) it.next();
            if (key.startsWith(prefix))
            {
                if (logger != null && logger.isLoggable(Level.DEBUG_MID))
                    logger.text(Level.DEBUG_MID, CLASS, METHOD, "Found key with matching prefix: " + key);
                if (key.endsWith("_DEFAULT"))
                {
                    if (logger != null && logger.isLoggable(Level.DEBUG_MID))
                        logger.text(Level.DEBUG_MID, CLASS, METHOD, "Suffix matched too, edit key and add to map");
                    int start = prefix.length();
                    int end = key.lastIndexOf('_');
                    String baseKey = key.substring(start, end);
                    // A default fills a base key only when no index-specific value was found.
                    if (!currentSubnodeProperties.containsKey(baseKey))
                        currentSubnodeProperties.put(baseKey, get(key));
                }
            }
        }

        return currentSubnodeProperties;
    }

    /**
     * Return set of environment variables for a sub node instance denoted by its
     * keystring
     *
     * @param snkey
     *            The subnode instance key string
     * @param sntype
     *            The pseudo-property subnodeType
     * @return The set of environment variables
     */
    public Map getSubnodeInstanceEnv(String snkey, String sntype)
    {
        String pc = getConfigurationProperty("KQZ_PRODUCT_CODE");
        // An unknown key gives a null index, which matches only keys ending in "_null", plus the
        // defaults.
        String idx = getSubnodeIndex(pc, snkey, sntype);

        return getSubnodeInstanceEnvFromIndex(idx, sntype);
    }

    /**
     * Return list of configured subnode types
     *
     * @return A list of configured subnode types
     */
    public List getConfiguredSubnodeTypes()
    {
        final String METHOD = "getConfiguredSubnodeTypes";
        String prodCode = getConfigurationProperty("KQZ_PRODUCT_CODE");
        ArrayList subnodes = new ArrayList();

        // look for tokens of pattern PC_xxxxxx_COUNT

        String subnodePattern = prodCode + "_" + ".*_COUNT";

        Iterator keys = keySet().iterator();
        while (keys.hasNext())
        {
            String key = (String) keys.next();
            if (key.matches(subnodePattern))
            {
                if (logger != null && logger.isLoggable(Level.DEBUG_MID))
                    logger.text(Level.DEBUG_MID, CLASS, METHOD, "Found a matching key " + key);
                int lastOffset = key.lastIndexOf("_COUNT");
                // Offset 4 assumes a three-character product code plus its underscore, e.g.
                // "KQZ_DISK_COUNT" gives "DISK". The product code also enters the regex unescaped.
                String subnodeType = key.substring(4, lastOffset);

                // and if a _IDLABEL_1 (index 1) is defined consider it a
                // valid subnode
                String label = getConfigurationProperty(prodCode + "_" + subnodeType + "_IDLABEL_1");
                // A type counts only if its first label is defined. The order follows HashMap
                // iteration and is not fixed.
                if (label != null)
                    subnodes.add(subnodeType);
            }
        }

        if (logger != null && logger.isLoggable(Level.DEBUG_MID))
            logger.text(Level.DEBUG_MID, CLASS, METHOD, "Found the following subnode types: " + subnodes.toString());
        return subnodes;
    }
}
