/*
 * Converts metric values into report strings: safelyAdd turns a metric into text by its data type,
 * using "-1" to mark a missing or unparsable value. safelyAddWithDefault swaps that marker for a
 * caller's default, and the date methods build timestamps through ITMTimestamp.fromDate.
 */
package com.ibm.tivoli.agent.bmpa.xd.helpers;

import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.result.IMetric;
import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;
import com.ibm.tivoli.monitoring.agent.custom.ITMTimestamp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

public class MetricHelper
{
	/**
	 * Float values are reparsed, so the text is in Java's float form, e.g. "3" becomes "3.0";
	 * booleans become "True" or "False"; any other type returns the raw value.
	 */
	public static Object safelyAdd(IMetric metric)
	{
		if (metric == null)
		{
			return "-1";
		}
		else if (metric.getDataType() == ExUnoDataType.FLOAT)
		{
			try
			{
				return "" + Float.parseFloat(metric.getValue());
			}
			catch (NumberFormatException ex)
			{
				ApplicationLogger.warn("Unable to convert <" + metric.getType() + "> to a float.  Returning -1.");
				return "-1";
			}
		}
		else if (metric.getDataType() == ExUnoDataType.BOOLEAN)
		{
			try
			{
				return Boolean.parseBoolean(metric.getValue()) ? "True" : "False";
			}
			catch (Exception ex)
			{
				return "False";
			}
		}
		else
		{
			return metric.getValue();
		}
	}

	public static Object safelyAddWithDefault(IMetric metric, String defaultValue)
	{
		// Only the exact text "-1" is replaced, so a float metric holding -1 comes back as "-1.0"
		// and is kept.
		Object result = safelyAdd(metric);
		if (result.toString().equalsIgnoreCase("-1"))
		{
			return defaultValue;
		}
		else
		{
			return result;
		}
	}

	public static String dateToITMTimestamp(Date date)
	{
		return ITMTimestamp.fromDate(date);
	}

	public static String jodaTimeDateTimeToITMTimestamp(IMetric metric)
	{
		// The epoch value counts as no date and yields the same "-1" marker as a parse failure.
		if (metric == null || metric.getValue().equalsIgnoreCase("1970-01-01T00:00:00.000Z"))
		{
			return "-1";
		}
		else
		{
			SimpleDateFormat jodaTimeDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			// The text is read as UTC, but fromDate formats the resulting instant in the JVM's
			// default time zone.
			jodaTimeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date;
			try
			{
				date = jodaTimeDateFormat.parse(metric.getValue());
			}
			catch (ParseException e)
			{
				ApplicationLogger.exception("Encountered an exception when attempting to parse <" + metric.getValue() + "> into a Date.", Level.SEVERE, e);
				return "-1";
			}
			return ITMTimestamp.fromDate(date);
		}
	}
}
