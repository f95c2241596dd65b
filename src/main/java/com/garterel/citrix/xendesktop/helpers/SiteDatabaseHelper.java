/*
 * Reads the site's configuration database connection from a delivery controller with one
 * PowerShell script and turns the server and catalog values into string metrics in the group
 * mg_sql_server_database. The constructor takes the controller address from the connection info.
 * getSiteDatabaseProperties builds the script with that address quoted by quoteArgument, logs the
 * returned key/value map, and then converts it.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.dataRetrieval.PowerShellCaller;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.MutableMetric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class SiteDatabaseHelper
{
	public static final String SERVER = "Server";
	public static final String INITIAL_CATALOG = "InitialCatalog";
	/**
	 * Sets which result keys become metrics and in what order. A key that is missing from the
	 * results is skipped, so the returned collection may be empty.
	 */
	private static final String[] PROPERTY_ARRAY =
	{
		SERVER,
		INITIAL_CATALOG
	};
	private final PowerShellCaller powerShellCaller;
	private final String deliveryController;

	public SiteDatabaseHelper(ConnectionInfo connectionInfo, PowerShellCaller powerShellCaller)
	{
		this.deliveryController = connectionInfo.get("delivery_controller");
		this.powerShellCaller = powerShellCaller;
	}

	public Collection<IMetric> getSiteDatabaseProperties()
	{
		HashMap<String, String> results = this.powerShellCaller.call(
				"add-pssnapin Citrix.Configuration.Admin.V2; " +
				"Get-ConfigDBConnection -AdminAddress " + quoteArgument(this.deliveryController));

		//create metrics for result
		ExUnoLogger.debug("results: <");

		ExUnoLogger.debug(SERVER + " = " + results.get(SERVER));
		ExUnoLogger.debug(INITIAL_CATALOG + " = " + results.get(INITIAL_CATALOG));

		ExUnoLogger.debug(">");

		Collection<IMetric> metrics = new ArrayList<IMetric>();

		for (String metricName : PROPERTY_ARRAY)
		{
			String metricValue = results.get(metricName);
			
			// Only non-null values become metrics. Each metric gets its own new Date(), so the
			// timestamps can differ slightly.
			if (metricValue != null)
			{
				metrics.add(new MutableMetric(
					metricName,
					ResourceInformationHelper.prettifyCamelCasedString(metricName),
					metricValue,
					false,
					null,
					ExUnoDataType.STRING,
					new Date(),
					Sets.newHashSet("mg_sql_server_database")));
			}
		}

		return metrics;
	}

	private static String quoteArgument(final String value)
	{
		// Wraps the value in single quotes and doubles each straight or typographic single quote
		// ($0$0 repeats the match), so ab'c becomes 'ab''c'. A null value becomes 'null'.
		return "'" + String.valueOf(value).replaceAll("['\u2018\u2019\u201A\u201B]", "$0$0") + "'";
	}
}
