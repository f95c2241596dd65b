package com.garterel.exuno.result;

import com.garterel.exuno.common.ResourceIdBuilder;
import com.garterel.exuno.logging.ExUnoLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Represents an ExUno Resource, anything being monitored by ExUno.
 */
public class Resource implements IResource, Serializable {

    protected String type;
    protected String typeLabel;
    private String uniqueId;
    protected String name;
    protected HashMap<String, IMetric> metrics;
    protected ArrayList<IResourceEvent> events;

    /**
     * Creates a Resource representation.
     * @param type Type of Resource
     * @param typeLabel Label for Resource Type, i.e. "Host"
     * @param name Name of the Resource
     * @param initialMetrics Collection of initial Metrics
     * @param initialEvents Collection of initial Events
     */
    public Resource(String type, String typeLabel, String name, Collection<IMetric> initialMetrics, Collection<IResourceEvent> initialEvents) {

        ExUnoLogger.trace("Initializing Resource");

        if (type == null || typeLabel == null) {
            throw new IllegalArgumentException("Constructor must include a type, typeLabel.");
        }

        this.type = type;
        this.typeLabel = typeLabel;

        metrics = new HashMap<String, IMetric>();
        for (IMetric metric : initialMetrics) {
            putMetric(metric);
        }

        events = new ArrayList<IResourceEvent>();
        for (IResourceEvent event : initialEvents) {
            putEvent(event);
        }

        uniqueId = generateUniqueId();
        if (name == null) {
            this.name = uniqueId;
        }
        else {
            this.name = name;
        }

        ExUnoLogger.trace("Initialized Resource: " + toString());
    }

    /**
     * Associates a Metric with a type as its key.
     * @param metric Metric to be added
     */
    protected void putMetric(IMetric metric) {

        metrics.put(metric.getType(), metric);

        if (metric.isKey()) {
            uniqueId = generateUniqueId();
        }
    }

    /**
     * Associates an Event with this Resource.
     * @param event Event to be added
     */
    protected void putEvent(IResourceEvent event) {
        events.add(event);
    }

    /**
     * Returns the Unique ID for the Resource.
     * @return Unique ID
     */
    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * Generates a Unique ID based on the resource type and any Keys.
     * @return Unique ID for a Resource
     */
    private String generateUniqueId() {
        ResourceIdBuilder builder = new ResourceIdBuilder(getType());

        ArrayList<IMetric> keys = getKeys();
        for (IMetric metric : keys) {
            builder.addKeyMetric(metric.getType(), metric.getValue());
        }

        return builder.build();
    }

    /**
     * Returns the type of this Resource.
     * @return type of Resource
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the Type Label.
     * @return Type Label
     */
    public String getTypeLabel() {
        return typeLabel;
    }

    /**
     * Returns the name of this Resource.
     * @return Name of Resource
     */
    public String getName() {
        return name;
    }

    /**
     * Tests if Resource has a given Metric by value comparison.
     * @param metric Metric to test for
     * @return True if Resource contains Metric, false otherwise
     */
    public boolean hasMetric(IMetric metric) {
        ExUnoLogger.trace("Checking for Metric: " + metric);

        return    metrics.containsKey(metric.getType())
               && getMetric(metric.getType()).equals(metric);
    }

    /**
     * Tests if Resource has a Metric of a given type.
     * @param metricType Metric type to test for
     * @return True if Resource contains Metric type, false otherwise
     */
    public boolean hasMetric(String metricType) {
        ExUnoLogger.trace("Checking for Metric type: " + metricType);

        return metrics.containsKey(metricType);
    }

    /**
     * Retrieves the Metric matching the given Metric type.
     * @param metricType Metric type
     * @return IMetric of the type
     */
    public IMetric getMetric(String metricType) {
        ExUnoLogger.trace("Retrieving Metric: " + metricType);

        return metrics.get(metricType);
    }

    /**
     * Retrieves the value of the Metric matching the given Metric type.
     * @param metricType Metric type
     * @return Value of the Metric matching the type
     */
    public String getMetricValue(String metricType) {
        ExUnoLogger.trace("Retrieving value of Metric: " + metricType);

        IMetric metric = getMetric(metricType);

        if (metric == null) {
            return null;
        }

        return metric.getValue();
    }

    /**
     * Retrieves all Metrics whose type matches a given filter.
     * @param types Set of types for Metrics to be accepted
     * @return Collection of IMetrics within a given filter
     */
    public ArrayList<IMetric> getMetrics(Collection<String> types) {
        ExUnoLogger.trace("Retrieving all specified Metric types");
        return filterMetrics(types, new ArrayList<String>());
    }

    /**
     * Retrieves all Metrics that have been defined as Keys.
     * @return List of keys
     */
    public ArrayList<IMetric> getKeys() {
        ExUnoLogger.trace("Retrieving all Key Metrics");

        ArrayList<IMetric> keys = new ArrayList<IMetric>();

        for (IMetric metric : getMetrics()) {
            if (metric.isKey()) {
                keys.add(metric);
            }
        }

        return keys;
    }

    /**
     * Retrieves all Metrics that have not been defined as Keys.
     * @return List of all non-key Metrics
     */
    public ArrayList<IMetric> getNonKeys() {
        ExUnoLogger.trace("Retrieving all non-Key Metrics");

        ArrayList<IMetric> nonKeys = new ArrayList<IMetric>();

        for (IMetric metric : getMetrics()) {
            if (!metric.isKey()) {
                nonKeys.add(metric);
            }
        }

        return nonKeys;
    }

    /**
    * Retrieves all Metrics that contain a given tag.
    * @param tag Tag to be filtered for
    * @return Collection of IMetrics matching the tag
    */
    public ArrayList<IMetric> getMetricsByTag(String tag) {
        ExUnoLogger.trace("Retrieving all Metrics with tag: " + tag);
        return getMetricsByTags(Arrays.asList(tag));
    }

    /**
     * Retrieves all Metrics that contain one or more of a given set of tags.
     * @param tags Collection of tags to filter by
     * @return Collection of IMetrics matching one or more of the tags
     */
    public ArrayList<IMetric> getMetricsByTags(Collection<String> tags) {
        ExUnoLogger.trace("Retrieving all Metrics with one or more specified tags");
        return filterMetrics(new ArrayList<String>(), tags);
    }

    /**
     * Filters out and retrieves all Metrics that satisfy a filter, giving priority to Metric Types.
     * @param types Set of types for Metrics to be accepted
     * @param tags Collection of tags to filter by
     * @return Collection of IMetrics within a given filter
     */
    private ArrayList<IMetric> filterMetrics(Collection<String> types, Collection<String> tags) {
        ExUnoLogger.trace("Filtering Metrics by Type and Tag");

        ArrayList<IMetric> metricList = new ArrayList<IMetric>();

        for (IMetric metric : getMetrics()) {
            if (types.contains(metric.getType())) {
                ExUnoLogger.trace("Found Metric of type: " + metric.getType());
                metricList.add(metric);
            }
            else if (metric.hasAnyTag(tags)) {
                ExUnoLogger.trace("Found Metric with matching tag");
                metricList.add(metric);
            }
        }

        return metricList;
    }

    /**
     * Returns all Events.
     * @return List of Events.
     */
    public ArrayList<IResourceEvent> getEvents() {
        ExUnoLogger.trace("Retrieving all Events");

        return events;
    }

    /**
     * Tests if the Resource has an Event by value.
     * @param event Event to be tested for
     * @return True if Resource contains the event, false otherwise
     */
    public boolean hasEvent(IResourceEvent event) {
        ExUnoLogger.trace("Checking for Event: " + event);

        for (IResourceEvent e : events) {
            if (e.equals(event)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns all Metrics of this Resource.
     * @return List of all Metrics
     */
    public ArrayList<IMetric> getMetrics() {
        ExUnoLogger.trace("Retrieving all Metrics");
        return new ArrayList<IMetric>(metrics.values());
    }

    /**
     * Outputs a text-formatted representation of this Resource.
     * @return String representation of this Resource.
     */
    public String toString() {
        return toString(0);
    }

    /**
     * Outputs a text-formatted representation of this Resource with indentation.
     * @param indent Level of indentation (i.e. 2).
     * @return String representation of this Resource
     */
    public String toString(int indent) {

        ExUnoLogger.trace("Stringifying Resource");

        String padding = "";
        for (int j=0; j<indent; j++) {
            padding += " ";
        }

        String returnString = padding + typeLabel;

        returnString += "\n" + padding + "  Type:          " + type;
        returnString += "\n" + padding + "  Name:          " + name;
        returnString += "\n" + padding + "  Unique ID:     " + getUniqueId();

        if (getKeys().size() > 0) {
            returnString += "\n\n" + padding + "  --- Keys ---" + keysToString(indent);
        }
        else {
            returnString += "\n\n" + padding + "  --- Keyless ---";
        }

        if (getNonKeys().size() > 0) {
            returnString += "\n\n" + padding + "  --- Metrics ---" + nonKeysToString(indent);
        }

        if (events.size() > 0) {
            returnString += "\n\n" + padding + "  --- Events ---" + eventsToString(indent);
        }

        return returnString;
    }

    /**
     * Outputs a text-formatted List of Keys with indentation.
     * @param indent Level of indentation (e.g. 2)
     * @return String representation of the Keys
     */
    private String keysToString(int indent) {

        String returnString = "";

        for (IMetric key : getKeys()) {
            returnString += "\n\n" + key.toString(indent+4);
        }

        return returnString;
    }

    /**
     * Outputs a text-formatted List of non-Keys with indentation.
     * @param indent Level of indentation (i.e. 2)
     * @return String representation of the Metrics
     */
    private String nonKeysToString(int indent) {

        String returnString = "";

        for (IMetric metric : getNonKeys()) {
            returnString += "\n\n" + metric.toString(indent+4);
        }

        return returnString;
    }

    /**
     * Outputs a text-formatted List of Events with indentation.
     * @param indent Level of indentation (i.e. 2)
     * @return String representation of the Events
     */
    private String eventsToString(int indent) {

        String returnString = "";

        for (IResourceEvent event : events) {
            returnString += "\n\n" + event.toString(indent+4);
        }

        return returnString;
    }

    /**
     * Converts an IResource to a Resource, the simplest implementation of IResource.
     * <br><br>
     * Useful if you have a custom implementation of IResource that you wish to convert to a native one.
     *
     * @return Resource copy of this instance
     */
    public Resource toResource() {
        ExUnoLogger.trace("Converting to Resource");
        return new Resource(type, typeLabel, name, getMetrics(), getEvents());
    }

    /**
     * Compares this Resource with another IResource. Any uniqueIDs are not compared.
     * @param resource Other IResource to be compared
     * @return True if resources are the same, false otherwise
     */
    public boolean equals(IResource resource) {
        ExUnoLogger.trace("Comparing Resources");

        if (!type.equals(resource.getType())) {
            ExUnoLogger.trace("Other Resource has a different type: " + resource.getType());
            return false;
        }

        if (!typeLabel.equals(resource.getTypeLabel())) {
            ExUnoLogger.trace("Other Resource has a different type label: " + resource.getTypeLabel());
            return false;
        }

        if (!name.equals(resource.getName())) {
            ExUnoLogger.trace("Other Resource has a different name: " + resource.getName());
            return false;
        }

        if (getMetrics().size() != resource.getMetrics().size()) {
            ExUnoLogger.trace("Other Resource has a different number of Metrics");
            return false;
        }

        for (IMetric metric : getMetrics()) {
            if (!resource.hasMetric(metric.getType())) {
                ExUnoLogger.trace("Other Resource does not have Metric: " + metric.getType());
                return false;
            }

            if (!metric.equals(resource.getMetric(metric.getType()))) {
                ExUnoLogger.trace("Metric is different in Other Resource: " + metric.getType());
                return false;
            }
        }

        for (IMetric metric : resource.getMetrics()) {
            if (!hasMetric(metric.getType())) {
                ExUnoLogger.trace("Other Resource has additional Metric: " + metric.getType());
                return false;
            }

            if (!metric.equals(getMetric(metric.getType()))) {
                ExUnoLogger.trace("Metric is different in Other Resource: " + metric.getType());
                return false;
            }
        }

        ArrayList<IResourceEvent> newEvents = resource.getEvents();
        if (getEvents().size() != newEvents.size()) {
            ExUnoLogger.trace("Other Resource has a different number of Events");
            return false;
        }

        for (int i=0; i<events.size(); i++) {
            if (!events.get(i).equals(newEvents.get(i))) {
                ExUnoLogger.trace("Other Resource has a different Event");
                return false;
            }
        }

        ExUnoLogger.trace("Resources are the same!");
        return true;
    }
}
