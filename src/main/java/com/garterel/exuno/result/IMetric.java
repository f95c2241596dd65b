package com.garterel.exuno.result;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.IUnit;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * An IMetric is an Immutable object that is a part of an Immutable Resource. IMetrics have a type, typeLabel, and
 * value, as well as a marker for whether they should be used as a key for a Resource. They also have a timestamp and
 * tags. Exuno monitors should not examine the tags on a Metric, only add their own.
 */
public interface IMetric {

    /**
     * Returns the type, or name, of this Metric.
     *
     * @return Type, or name, of this Metric.
     */
    String getType();

    /**
     * Returns the type label of this Metric, for display purposes.
     *
     * @return Type label of this Metric.
     */
    String getTypeLabel();

    /**
     * Returns value of this Metric.
     *
     * @return Value of this Metric.
     */
    String getValue();

    /**
     * Returns true if this Metric should be used as a key for its Resource.
     *
     * @return True if this Metric should be used as a key for its Resource.
     */
    boolean isKey();

    /**
     * Returns the units of this Metric.
     *
     * @return Units of this Metric.
     */
    IUnit getUnits();

    /**
     * Returns the data type of this Metric. For use by Exuno during post-processing.
     *
     * @return Data type of this Metric.
     */
    ExUnoDataType getDataType();

    /**
     * Returns the timestamp of this Metric.
     *
     * @return Timestamp of this Metric.
     */
    Date getTimestamp();

    /**
     * Returns a HashSet of the tags on this Metric.
     *
     * @return HashSet of the tags on this Metric.
     */
    HashSet<String> getTags();

    /**
     * Returns true if this Metric has a tag that matches the provided tag.
     *
     * @param tag Tag, as a String.
     * @return True if this Metric has a tag that matches the provided tag.
     */
    boolean hasTag(String tag);

    /**
     * Returns true if this Metric has at least one tag from the provided collection. Will only return false if none of the
     * tags in the provided collection are on this Metric.
     *
     * @param tags Collection of tags to check.
     * @return True if this Metric has at least one tag from the provided collection.
     */
    boolean hasAnyTag(Collection<String> tags);

    /**
     * Returns a String representation of this Metric.
     *
     * @return String representation of this Metric.
     * @see Object#toString()
     */
    @Override
    String toString();

    /**
     * Returns a String representation of this Metric, with the provided indentation level (in spaces) for the text block.
     *
     * @param indent Number of spaces to indent the text block.
     * @return String representation of this Metric, with the provided indentation level (in spaces) for the text block.
     * @see #toString()
     */
    String toString(int indent);

    /**
     * Returns a Metric with all of the same properties and values as this IMetric.
     *
     * @return New Metric with all of the same properties and values as this IMetric.
     * @see #equals(IMetric)
     */
    Metric toMetric();

    /**
     * Returns true if this Metric matches the provided IMetric (ignoring their timestamp).
     *
     * @param other IMetric to compare against.
     * @return True if this Metric matches the given IMetric.
     */
    boolean equals(IMetric other);

}
