package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An IResource is an Immutable object that is a part of an ICollectionResult, made up of IMetrics and IResourceEvents,
 * and having a typed Unique Id.
 */
public interface IResource {

    /**
     * Returns the type of this Resource
     *
     * @return Type of this Resource
     */
    String getType();

    /**
     * Returns the type label of this Resource.
     *
     * @return Type Label of this Resource.
     */
    String getTypeLabel();

    /**
     * Returns the name of this Resource.
     *
     * @return Name of this Resource.
     */
    String getName();

    /**
     * Returns the Unique Id of this Resource.
     *
     * @return Unique Id of this Resource.
     */
    String getUniqueId();

    /**
     * Returns true if this contains a Metric with the provided Type and Value.
     *
     * @param metric Metric to compare against.
     * @return True if this contains a Metric with the provided Type and Value.
     */
    boolean hasMetric(IMetric metric);

    /**
     * Returns true if this contains a Metric with a Type matching the provided Type.
     *
     * @param type ExUno Metric Type
     * @return True if this contains a Metric with a Type matching the provided Type.
     */
    boolean hasMetric(String type);

    /**
     * Returns a new ArrayList of the Metrics on this.
     *
     * @return New ArrayList of the Metrics on this.
     */
    ArrayList<IMetric> getMetrics();

    /**
     * If it exists, returns the Metric with the matching type on this Resource.
     *
     * @param type Type of the Metric to retrieve.
     * @return Metric with the matching type on this Resource.
     */
    IMetric getMetric(String type);

    /**
     * If it exists, returns a String representation of the Value of the Metric with the matching type on this Resource.
     *
     * @param type Type of the Metric to retrieve the value for.
     * @return String representation of the Value of the Metric with the matching type on this Resource.
     */
    String getMetricValue(String type);

    /**
     * Returns a new ArrayList of the Metrics on this with the provided tag.
     *
     * @param tag Tag to search for.
     * @return New ArrayList of the Metrics on this with the provided tag.
     */
    ArrayList<IMetric> getMetricsByTag(String tag);

    /**
     * Returns a new ArrayList of the Metrics on this having a type contained in the provided collection.
     *
     * @param metricTypes Collection of Metric types to return.
     * @return New ArrayList of the Metrics on this having a type contained in the provided collection.
     */

    ArrayList<IMetric> getMetrics(Collection<String> metricTypes);

    /**
     * Returns a new ArrayList of the Metrics that have at least one of the tags in the provided collection.
     *
     * @param tags Collection of tags to search against.
     * @return New ArrayList of the Metrics that have at least one of the tags in the provided collection.
     */
    ArrayList<IMetric> getMetricsByTags(Collection<String> tags);

    /**
     * Returns a new ArrayList of the Metrics marked as Keys in this.
     *
     * @return New ArrayList of the Metrics marked as Keys in this.
     */
    ArrayList<IMetric> getKeys();

    /**
     * Returns a new ArrayList of the Metrics in this not marked as Keys.
     *
     * @return New ArrayList of the Metrics in this not marked as Keys.
     */
    ArrayList<IMetric> getNonKeys();

    /**
     * Returns a new ArrayList of the IResourceEvents on this.
     *
     * @return New ArrayList of the IResourceEvents on this.
     */
    ArrayList<IResourceEvent> getEvents();

    /**
     * Returns true if this Resource contains a matching IResourceEvent.
     *
     * @param event IResourceEvent to compare against.
     * @return True if this Resource contains a matching IResourceEvent.
     */
    boolean hasEvent(IResourceEvent event);

    /**
     * Returns a String representation of this Resource.
     *
     * @return String representation of this Resource.
     * @see Object#toString()
     */
    @Override
    String toString();

    /**
     * Returns a String representation of this Resource, with the provided indentation level for the text block.
     *
     * @param indent Number of spaces to indent the text block.
     * @return String representation of this Resource, with the provided indentation level for the text block.
     * @see #toString()
     */
    String toString(int indent);

    /**
     * Converts this IResource into a brand new Resource.
     *
     * @return New Resource created from this IResource.
     * @see #equals(IResource)
     */
    Resource toResource();

    /**
     * Returns true if this Resource is matches the provided Resource.
     *
     * @param other Resource to compare against.
     * @return True if this Resource is matches the provided Resource.
     */
    boolean equals(IResource other);

}
