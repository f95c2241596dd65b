package com.garterel.exuno.result;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.common.ExUnoUnit;
import com.garterel.exuno.common.IUnit;
import com.garterel.exuno.logging.ExUnoLogger;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A MutableMetric is a {@link Metric} that can have its value and other outputted information changed. Metadata
 * information cannot be changed (type, typeLabel, and isKey cannot be changed), and Key Metrics keep their value.
 */
public final class MutableMetric extends Metric {

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     */
    public MutableMetric(String type, String typeLabel, String value) {
        this(type, typeLabel, value, false, ExUnoUnit.UNITLESS, ExUnoDataType.STRING, new Date(), new HashSet<>());
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param isKey     True if this Metric should be used as a Key for a Resource.
     */
    public MutableMetric(String type, String typeLabel, String value, boolean isKey) {
        this(type, typeLabel, value);
        this.isKey = isKey;
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param unit      Metric Units
     */
    public MutableMetric(String type, String typeLabel, String value, IUnit unit) {
        this(type, typeLabel, value);
        setUnits(unit);
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param dataType  Metric Data Type
     */
    public MutableMetric(String type, String typeLabel, String value, ExUnoDataType dataType) {
        this(type, typeLabel, value);
        setDataType(dataType);
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param isKey     True if this Metric should be used as a Key for a Resource.
     * @param unit      Metric Units
     */
    public MutableMetric(String type, String typeLabel, String value, boolean isKey, IUnit unit) {
        this(type, typeLabel, value, isKey);
        setUnits(unit);
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param unit      Metric Units
     * @param dataType  Metric Data Type
     */
    public MutableMetric(String type, String typeLabel, String value, IUnit unit, ExUnoDataType dataType) {
        this(type, typeLabel, value, unit);
        setDataType(dataType);
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param isKey     True if this Metric should be used as a Key for a Resource.
     * @param dataType  Metric Data Type
     */
    public MutableMetric(String type, String typeLabel, String value, boolean isKey, ExUnoDataType dataType) {
        this(type, typeLabel, value, isKey);
        setDataType(dataType);
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param isKey     True if this Metric should be used as a Key for a Resource.
     * @param unit      Metric Units
     * @param dataType  Metric Data Type
     */
    public MutableMetric(String type, String typeLabel, String value, boolean isKey, IUnit unit, ExUnoDataType dataType) {
        this(type, typeLabel, value, isKey, unit);
        setDataType(dataType);
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param isKey     True if this Metric should be used as a Key for a Resource.
     * @param unit      Metric Units
     * @param dataType  Metric Data Type
     * @param timestamp Metric Timestamp
     */
    public MutableMetric(String type, String typeLabel, String value, boolean isKey, IUnit unit, ExUnoDataType dataType, Date timestamp) {
        this(type, typeLabel, value, isKey, unit, dataType);
        setTimestamp(timestamp);
    }

    /**
     * Constructs a MutableMetric.
     *
     * @param type      Metric Type
     * @param typeLabel Metric Type Label
     * @param value     Metric Value
     * @param isKey     True if this Metric should be used as a Key for a Resource.
     * @param unit      Metric Units
     * @param dataType  Metric Data Type
     * @param timestamp Metric Timestamp
     * @param tags      Metric Tags
     */
    public MutableMetric(String type, String typeLabel, String value, boolean isKey, IUnit unit, ExUnoDataType dataType, Date timestamp, Set<String> tags) {
        super(type, typeLabel, value, isKey, unit, dataType, timestamp, tags);
    }

    /**
     * Constructs a MutableMetric from the provided IMetric.
     *
     * @param metric IMetric to initialize from.
     */
    public MutableMetric(IMetric metric) {
        this(metric.getType(), metric.getTypeLabel(), metric.getValue(), metric.isKey(), metric.getUnits(),
                metric.getDataType(), metric.getTimestamp(), metric.getTags());
    }

    /**
     * Sets the value of this Metric. Key Metrics will not have their value changed.
     *
     * @param value String representation of the Metric Value.
     */
    public void setValue(String value) {
        ExUnoLogger.trace("Setting value: " + value);
        if (isKey()) {
            ExUnoLogger.warn("Cannot change the value of Key Metrics.");
        } else if (value != null) {
            this.value = value;
        }
    }

    /**
     * Sets the value of this Metric. Key Metrics will not have their value changed.
     *
     * @param value Integer representation of the Metric Value.
     */
    public void setValue(int value) {
        ExUnoLogger.trace("Setting value: " + value);
        if (isKey()) {
            ExUnoLogger.warn("Cannot change the value of Key Metrics.");
        } else {
            this.value = "" + value;
        }
    }

    /**
     * Sets the value of this Metric. Key Metrics will not have their value changed.
     *
     * @param value Double representation of the Metric Value.
     */
    public void setValue(double value) {
        ExUnoLogger.trace("Setting value: " + value);
        if (isKey()) {
            ExUnoLogger.warn("Cannot change the value of Key Metrics.");
        } else {
            this.value = "" + value;
        }
    }

    /**
     * Sets the units of this Metric.
     *
     * @param units Metric units.
     */
    public void setUnits(IUnit units) {
        if (units != null) {
            this.units = units;
        }
    }

    /**
     * Sets the Data Type of this Metric.
     *
     * @param exUnoDataType Metric ExUnoDataType.
     */
    public void setDataType(ExUnoDataType exUnoDataType) {
        if (exUnoDataType != null) {
            this.exUnoDataType = exUnoDataType;
        }
    }

    /**
     * Sets the timestamp of this Metric. Only set this if there is a Date timestamp associated with this specific
     * Metric, otherwise use setTimestamp(Date) in MutableCollectionResult or MutableResource.
     *
     * @param timestamp Metric timestamp.
     */
    public void setTimestamp(Date timestamp) {
        if (timestamp != null) {
            this.timestamp = new Date(timestamp.getTime());
        }
    }

    /**
     * Adds a tag to this Metric. A null tag is ignored.
     *
     * @param tag Tag to add.
     */
    public void addTag(String tag) {
        if (tag != null) {
            this.tags.add(tag);
        }
    }

    /**
     * Adds a collection of tags to this Metric. A null collection is ignored.
     *
     * @param tags Tags to add.
     */
    public void addTags(Collection<String> tags) {
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }
}
