package com.garterel.exuno.result;

import com.garterel.exuno.logging.ExUnoLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * A Resource whose name, metrics, events and metric timestamps can change after construction. Key
 * Metrics enter only through the constructors.
 */
public final class MutableResource extends Resource {

    /**
     * Constructs a MutableResource. Name is optional.
     *
     * @param type      Resource Type
     * @param typeLabel Resource Type Label
     */
    public MutableResource(String type, String typeLabel) {
        this(type, typeLabel, null, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Constructs a MutableResource. Name is optional.
     *
     * @param type      Resource Type
     * @param typeLabel Resource Type Label
     * @param name      Resource Name
     */
    public MutableResource(String type, String typeLabel, String name) {
        // The name starts as null. setName ignores a null argument, so passing a null name gives
        // the same result as the two-argument constructor.
        this(type, typeLabel);
        setName(name);
    }

    /**
     * Constructs a MutableResource. Name is optional.
     *
     * @param type      Resource Type
     * @param typeLabel Resource Type Label
     * @param metric    Resource Metric
     */
    public MutableResource(String type, String typeLabel, IMetric metric) {
        this(type, typeLabel, null, metric);
    }

    /**
     * Constructs a MutableResource. Name is optional.
     *
     * @param type      Resource Type
     * @param typeLabel Resource Type Label
     * @param name      Resource Name
     * @param metric    Resource Metric
     */
    public MutableResource(String type, String typeLabel, String name, IMetric metric) {
        this(type, typeLabel, name);
        // This uses putMetric, not addMetric, so a Key Metric is accepted at construction.
        putMetric(metric);
    }

    /**
     * Constructs a MutableResource. Name is optional.
     *
     * @param type      Resource Type
     * @param typeLabel Resource Type Label
     * @param metric    Resource Metrics
     */
    public MutableResource(String type, String typeLabel, IMetric... metric) {
        this(type, typeLabel, null, metric);
    }

    /**
     * Constructs a MutableResource. Name is optional.
     *
     * @param type      Resource Type
     * @param typeLabel Resource Type Label
     * @param name      Resource Name
     * @param metric    Resource Metrics
     */
    public MutableResource(String type, String typeLabel, String name, IMetric... metric) {
        this(type, typeLabel, name);
        for (IMetric m : metric) {
            putMetric(m);
        }
    }

    /**
     * Constructs a MutableResource. Name is optional.
     *
     * @param type      Resource Type
     * @param typeLabel Resource Type Label
     * @param metrics   Collection of Resource Metrics
     */
    public MutableResource(String type, String typeLabel, Collection<IMetric> metrics) {
        this(type, typeLabel, null, metrics);
    }

    /**
     * Constructs a MutableResource. Name is optional.
     *
     * @param type      Resource Type
     * @param typeLabel Resource Type Label
     * @param name      Resource Name
     * @param metrics   Collection of Resource Metrics
     */
    public MutableResource(String type, String typeLabel, String name, Collection<IMetric> metrics) {
        this(type, typeLabel, name);
        for (IMetric m : metrics) {
            putMetric(m);
        }
    }

    public MutableResource(String type, String typeLabel, Collection<IMetric> metrics, Collection<IResourceEvent> events) {
        super(type, typeLabel, null, metrics, events);
    }

    public MutableResource(String type, String typeLabel, String name, Collection<IMetric> metrics, Collection<IResourceEvent> events) {
        super(type, typeLabel, name, metrics, events);
    }

    /**
     * Constructs a MutableResource from an IResource.
     *
     * @param resource IResource to initialize from.
     */
    public MutableResource(IResource resource) {
        // This starts from empty lists and refills them below. Each Metric and Event of the source
        // is wrapped in a new mutable object instead of reusing the source's instances.
        this(resource.getType(), resource.getTypeLabel(), resource.getName(), new ArrayList<>(), new ArrayList<>());

        ExUnoLogger.debug("Initializing MutableResource");
        for (IMetric metric : resource.getMetrics()) {
            // This goes through putMetric, so the source's Key Metrics are kept. addMetric would
            // drop them.
            putMetric(new MutableMetric(metric));
        }

        for (IResourceEvent event : resource.getEvents()) {
            putEvent(new MutableResourceEvent(event));
        }
    }

    /**
     * Sets the Name of this Resource.
     * @param name Name of this Resource.
     */
    public void setName(String name) {
        // A null name is ignored and the current name is kept.
        if (name != null) {
            ExUnoLogger.debug("Setting name to '" + name + "' for Resource: " + getUniqueId());
            this.name = name;
        }
    }

    /**
     * Adds a Metric to this Resource. Key Metrics will not be added, and must be supplied during Resource creation.
     *
     * @param metric Metric to add.
     */
    public void addMetric(IMetric metric) {
        ExUnoLogger.debug("Adding Metric: " + metric.getType() + " => " + metric.getValue());
        // Key Metrics are dropped with only a warning and no exception, so the caller gets no
        // error.
        if (metric.isKey()) {
            ExUnoLogger.warn("Cannot add Key Metrics after creation of Resource.");
        } else {
            putMetric(metric);
        }
    }

    /**
     * Adds a collection of Metrics to this Resource. Key Metrics will not be added, and must be supplied during Resource
     * creation.
     *
     * @param metrics Collection of Metrics to add.
     */
    public void addMetrics(Collection<? extends IMetric> metrics) {
        ExUnoLogger.debug("Adding " + metrics.size() + " Metrics");
        for (IMetric metric : metrics) {
            addMetric(metric);
        }
    }

    /**
     * Adds all of the non-Key Metrics of a Resource to this Resource. Applies addMetrics(Collection) using the non-Key
     * Metrics of the supplied Resource.
     *
     * @param resource IResource with Metrics to be added.
     */
    public void addMetrics(IResource resource) {
        ExUnoLogger.debug("Adding Metrics from Resource: " + resource.getUniqueId());
        // Only non-Key Metrics are passed on, so copying from another Resource raises no Key
        // warnings.
        addMetrics(resource.getNonKeys());
    }

    /**
     * Adds an Event to this Resource.
     *
     * @param event IResourceEvent to add.
     */
    public void addEvent(IResourceEvent event) {
        ExUnoLogger.debug("Adding Event: " + event.getType());
        putEvent(event);
    }

    /**
     * Adds a collection of IResourceEvents to this Resource. Iterates through the Collection and applies
     * addEvent(IResourceEvent) to all of the IResourceEvents.
     *
     * @param events Collection of IResourceEvents to add.
     */
    public void addEvents(Collection<? extends IResourceEvent> events) {
        ExUnoLogger.debug("Adding " + events.size() + " Events");
        for (IResourceEvent event : events) {
            addEvent(event);
        }
    }

    /**
     * Sets the Timestamps for all Metrics to current Time.
     */
    public void setTimestamp() {
        setTimestamp(new Date());
    }

    /**
     * Sets the Timestamps for all Metrics in this Resource to the provided Date.
     */
    public void setTimestamp(Date timestamp) {
        ExUnoLogger.trace("Setting Timestamps for all Metrics in Resource to: " + timestamp);
        // getMetrics returns a new list, so putting copies back inside the loop does not disturb
        // the iteration. Each Metric is put again as a MutableMetric copy carrying the new
        // timestamp.
        for (IMetric metric : getMetrics()) {
            MutableMetric copy = new MutableMetric(metric);
            copy.setTimestamp(timestamp);
            putMetric(copy);
        }
    }

}
