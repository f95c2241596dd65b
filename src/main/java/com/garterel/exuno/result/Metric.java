package com.garterel.exuno.result;

import com.garterel.exuno.common.Constants;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.common.IUnit;
import com.garterel.exuno.logging.ExUnoLogger;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A Metric is an Immutable object that is a part of an Immutable Resource. Metrics have a type, typeLabel, and value,
 * as well as a marker for whether they should be used as a key for a Resource. They also have a timestamp and tags.
 * Exuno monitors should not examine the tags on a Metric, only add their own.
 */
public class Metric implements IMetric, Serializable {

    /**
     * Type, or name, of this Metric.
     */
    protected String type;

    /**
     * Type label of this Metric.
     */
    protected String typeLabel;

    /**
     * Value of this Metric.
     */
    protected String value;

    /**
     * Marker for whether or not this Metric should be used as a key for its Resource.
     */
    protected boolean isKey;

    /**
     * Units of this Metric.
     */
    protected IUnit units;

    /**
     * Data type of this Metric.
     */
    protected ExUnoDataType exUnoDataType;

    /**
     * Timestamp of this Metric.
     */
    protected Date timestamp;

    /**
     * Set of tags on this Metric.
     */
    protected HashSet<String> tags;

    /**
     * Constructs an immutable Metric.
     *
     * @param type       Metric Type
     * @param typeLabel  Metric Type Label
     * @param value      Metric Value
     * @param isKey      True if this Metric should be used as a Key for a Resource.
     * @param unit       Metric Units
     * @param dataType   Metric Data Type
     * @param timestamp  Metric Timestamp
     * @param tagHashSet Metric Tags
     */
    public Metric(String type, String typeLabel, String value, boolean isKey, IUnit unit, ExUnoDataType dataType, Date timestamp, Set<String> tagHashSet) {
        ExUnoLogger.trace("Initializing Metric");
        // type, typeLabel and value are required. Every other argument may be null and falls back
        // to a default below.
        if (type == null || typeLabel == null || value == null) {
            throw new IllegalArgumentException("Constructor must include a type, typeLabel, and value.");
        }
        this.type = type;
        this.typeLabel = typeLabel;
        this.value = value;
        this.isKey = isKey;
        // Null units, data type and timestamp become UNITLESS, STRING and the construction time,
        // so later methods use these fields without null checks.
        this.units = (unit == null) ? ExUnoUnit.UNITLESS : unit;
        this.exUnoDataType = (dataType == null) ? ExUnoDataType.STRING : dataType;
        this.timestamp = (timestamp == null) ? new Date() : timestamp;
        // The tags are copied into a fresh set, so later changes to the caller's set do not reach
        // this Metric. A null set gives no tags.
        this.tags = new HashSet<>();
        if (tagHashSet != null) {
            this.tags.addAll(tagHashSet);
        }
        ExUnoLogger.trace("Initialized Metric: " + toString());
    }

    /**
     * Returns the type, or name, of this Metric.
     *
     * @return Type, or name, of this Metric.
     */
    @Override
    public String getType() {
        return type;
    }

    /**
     * Returns the type label of this Metric, for display purposes.
     *
     * @return Type label of this Metric.
     */
    @Override
    public String getTypeLabel() {
        return typeLabel;
    }

    /**
     * Returns value of this Metric.
     *
     * @return Value of this Metric.
     */
    @Override
    public String getValue() {
        return value;
    }

    /**
     * Returns true if this Metric should be used as a key for its Resource.
     *
     * @return True if this Metric should be used as a key for its Resource.
     */
    @Override
    public boolean isKey() {
        return isKey;
    }

    /**
     * Returns the units of this Metric.
     *
     * @return Units of this Metric.
     */
    @Override
    public IUnit getUnits() {
        return units;
    }

    /**
     * Returns the data type of this Metric. For use by Exuno during post-processing.
     *
     * @return Data type of this Metric.
     */
    @Override
    public ExUnoDataType getDataType() {
        return exUnoDataType;
    }

    /**
     * Returns the timestamp of this Metric.
     *
     * @return Timestamp of this Metric.
     */
    @Override
    public Date getTimestamp() {
        // This returns a copy, so a caller that changes the Date cannot alter this Metric's
        // timestamp.
        return new Date(timestamp.getTime());
    }

    /**
     * Returns a HashSet of the tags on this Metric.
     *
     * @return HashSet of the tags on this Metric.
     */
    @Override
    public HashSet<String> getTags() {
        return tags;
    }

    /**
     * Returns true if this Metric has a tag that matches the provided tag.
     *
     * @param tag Tag, as a String.
     * @return True if this Metric has a tag that matches the provided tag.
     */
    @Override
    public boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    /**
     * Returns true if this Metric has at least one tag from the provided collection. Will only return false if none of the
     * tags in the provided collection are on this Metric.
     *
     * @param tags Collection of tags to check.
     * @return True if this Metric has at least one tag from the provided collection.
     */
    @Override
    public boolean hasAnyTag(Collection<String> tags) {
        // An empty collection returns false.
        for (String tag : tags) {
            if (hasTag(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a String representation of this Metric.
     *
     * @return String representation of this Metric.
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return toString(0);
    }

    /**
     * Returns a String representation of this Metric, with the provided indentation level (in spaces) for the text block.
     *
     * @param indent Number of spaces to indent the text block.
     * @return String representation of this Metric, with the provided indentation level (in spaces) for the text block.
     * @see #toString()
     */
    @Override
    public String toString(int indent) {
        ExUnoLogger.trace("Stringifying Metric");
        String indentString = "";
        // A zero or negative indent adds no spaces.
        for (int i = 0; i < indent; i++) {
            indentString += " ";
        }
        String metricString = "" +
                indentString + typeLabel + "\n" +
                indentString + "  Type:      " + type + (isKey ? " (Key)" : "") + "\n" +
                indentString + "  Value:     " + value;

        // The Units line is left out when the units print as the unitless constant.
        if (!units.toString().equals(Constants.UNITLESS)) {
            metricString += "\n" + indentString + "  Units:     " + units;
        }

        metricString += "\n" +
                indentString + "  Data Type: " + exUnoDataType + "\n" +
                indentString + "  Timestamp: " + timestamp;
        // The Tags line appears only when at least one tag is present.
        if (tags.size() > 0) {
            metricString += "\n" +
                    indentString + "  Tags:      " + tags;
        }
        return metricString;
    }

    /**
     * Returns a Metric with all of the same properties and values as this IMetric.
     *
     * @return New Metric with all of the same properties and values as this IMetric.
     * @see #equals(IMetric)
     */
    @Override
    public Metric toMetric() {
        ExUnoLogger.trace("Converting to Metric");
        // The constructor copies the tags into a new set, so the new Metric does not share this
        // one's tag set.
        return new Metric(type, typeLabel, value, isKey, units, exUnoDataType, timestamp, tags);
    }

    /**
     * Returns true if this Metric matches the provided IMetric (ignoring their timestamp).
     *
     * @param other IMetric to compare against.
     * @return True if this Metric matches the given IMetric.
     */
    @Override
    public boolean equals(IMetric other) {
        // The timestamp is never compared, so two Metrics with the same fields but read at
        // different times are equal. The first differing field returns false.
        ExUnoLogger.trace("Comparing Metrics");
        if (!type.equals(other.getType())) {
            ExUnoLogger.trace("Other Metric has a different type: " + other.getType());
            return false;
        }
        if (!typeLabel.equals(other.getTypeLabel())) {
            ExUnoLogger.trace("Other Metric has a different type label: " + other.getTypeLabel());
            return false;
        }
        if (!value.equals(other.getValue())) {
            ExUnoLogger.trace("Other Metric has a different value: " + other.getValue());
            return false;
        }
        if (isKey != other.isKey()) {
            ExUnoLogger.trace("Other Metric is" + (isKey() ? " not" : "") + " a Key");
            return false;
        }
        if (!units.equals(other.getUnits())) {
            ExUnoLogger.trace("Other Metric has different units:" + other.getUnits());
            return false;
        }
        if (!exUnoDataType.equals(other.getDataType())) {
            ExUnoLogger.trace("Other Metric has different data type: " + other.getDataType());
            return false;
        }
        // Checking both directions makes this a set equality. For example, tags {a} against {a, b}
        // pass the first loop but fail the second.
        for (String tag : tags) {
            if (!other.hasTag(tag)) {
                ExUnoLogger.trace("Other Metric does not have tag: " + tag);
                return false;
            }
        }
        for (String tag : other.getTags()) {
            if (!hasTag(tag)) {
                ExUnoLogger.trace("Other Metric has additional tag: " + tag);
                return false;
            }
        }
        ExUnoLogger.trace("Metrics are the same!");
        return true;
    }
}
