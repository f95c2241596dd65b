/*
 * Builds a single shared XStream, backed by a StAX driver, that converts the request and result
 * types to XML and back. The enum constant is created once, when the class is first used. Its
 * constructor finishes configuring the XStream before getInstance or getXStream can hand it to
 * callers, so every caller gets the same configured object.
 */
package com.garterel.exuno.simulation;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.Metric;
import com.garterel.exuno.result.MutableCollectionResult;
import com.garterel.exuno.result.MutableMetric;
import com.garterel.exuno.result.MutableResource;
import com.garterel.exuno.result.MutableResourceEvent;
import com.garterel.exuno.result.MutableTestConnectionResult;
import com.garterel.exuno.result.Relationship;
import com.garterel.exuno.result.Resource;
import com.garterel.exuno.result.ResourceEvent;
import com.garterel.exuno.result.TestConnectionResult;
import com.garterel.exuno.result.TestResult;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * Singleton holder for Configured XStream
 */
enum XStreamHolder {
    INSTANCE;

    private final XStream xStream;

    private XStreamHolder() {
        ExUnoLogger.trace("Configuring xStream.");
        xStream = new XStream(new StaxDriver());
        // Reading XML is limited to classes under the com.garterel package tree; the double
        // asterisk also matches subpackages.
        xStream.allowTypesByWildcard(new String[]{"com.garterel.**"});
        // The cause field of TestResult is not written, and is left unset when XML is read back.
        xStream.omitField(TestResult.class, "cause");
        // Each alias makes XML use the short class name as its element tag instead of the fully
        // qualified name.
        xStream.alias("ConnectionInfo", ConnectionInfo.class);
        xStream.alias("CollectionOptions", CollectionOptions.class);
        xStream.alias("TestConnectionResult", TestConnectionResult.class);
        xStream.alias("MutableTestConnectionResult", MutableTestConnectionResult.class);
        xStream.alias("TestResult", TestResult.class);
        xStream.alias("CollectionResult", CollectionResult.class);
        xStream.alias("MutableCollectionResult", MutableCollectionResult.class);
        xStream.alias("Resource", Resource.class);
        xStream.alias("MutableResource", MutableResource.class);
        xStream.alias("Relationship", Relationship.class);
        xStream.alias("Metric", Metric.class);
        xStream.alias("MutableMetric", MutableMetric.class);
        xStream.alias("ResourceEvent", ResourceEvent.class);
        xStream.alias("MutableResourceEvent", MutableResourceEvent.class);
    }

    public static XStreamHolder getInstance() {
        return INSTANCE;
    }

    public XStream getXStream() {
        return xStream;
    }
}
