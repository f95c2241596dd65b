/*
 * Reads the configured record limit and, when a data set holds more records than that, truncates
 * it in place and returns the same object.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

import com.google.inject.Inject;

public class AttributeGroupDataLimiter implements IAttributeGroupDataLimiter {

    private IConfigurationReader itmCoreConfigurationReader;

    @Inject
    public AttributeGroupDataLimiter(IConfigurationReader itmCoreConfigurationReader) {
        this.itmCoreConfigurationReader = itmCoreConfigurationReader;
    }

    @Override
    public IAttributeGroupData limit(IAttributeGroupData data) throws ApplicationException {
        final String limitString = this.itmCoreConfigurationReader.read(ITMCoreConfiguration.RecordLimit);

        int limit;
        try {
            // A missing or non-numeric value raises NumberFormatException, which is wrapped; "abc"
            // or null fails here, while "-5" parses but is rejected below.
            limit = Integer.parseInt(limitString);
        } catch (NumberFormatException ex) {
            throw new ApplicationException("Caught a NumberFormatException parsing record limit value [" + limitString + "].", ex);
        }

        if (limit < 0) {
            throw new ApplicationException("The configured record limit [" + limit + "] may not be negative.");
        }

        // a limit of zero means no limit
        if (limit != 0 && data.getSize() > limit) {
            ApplicationLogger.debug("Truncating data set from [" + data.getSize() + "] records to fit in limit of [" + limit + "].");
            data.truncate(limit);
        }

        return data;
    }
}
