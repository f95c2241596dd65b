/*
 * Collects site-wide product and licensing details from a delivery controller with a single
 * PowerShell script and packages them as one site resource. getSiteInformation loads two snap-ins,
 * runs get-configsite and get-brokersite against the quoted controller address, and reads every
 * requested property from the one returned map. Each property in METRIC_ARRAY that has a value
 * becomes a string metric in the group mg_resource_information. SiteName is not made a metric and
 * becomes the resource's name instead.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.dataRetrieval.PowerShellCaller;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.MutableMetric;
import com.garterel.exuno.result.MutableResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class SiteInformationHelper
{
	public static final String SITE_NAME = "SiteName";
	public static final String PRODUCT_CODE = "ProductCode";
	public static final String PRODUCT_EDITION = "ProductEdition";
	public static final String PRODUCT_VERSION = "ProductVersion";
	public static final String LICENSE_SERVER_NAME = "LicenseServerName";
	public static final String LICENSE_SERVER_PORT = "LicenseServerPort";
	public static final String LICENSING_MODEL = "LicensingModel";
	public static final String LICENSE_EDITION = "LicenseEdition";
	public static final String LICENSED_SESSIONS_ACTIVE = "LicensedSessionsActive";
	public static final String SECURE_ICA_REQUIRED = "SecureIcaRequired";
	public static final String TRUST_REQUESTS_SENT_TO_THE_XML_SERVICE_PORT = "TrustRequestsSentToTheXmlServicePort";
	/**
	 * SITE_NAME is left out because it names the resource rather than becoming a metric. The order
	 * here sets the order of the metrics.
	 */
	private static final String[] METRIC_ARRAY =
	{
			PRODUCT_CODE,
			PRODUCT_EDITION,
			PRODUCT_VERSION,
			LICENSE_SERVER_NAME,
			LICENSE_SERVER_PORT,
			LICENSING_MODEL,
			LICENSE_EDITION,
			LICENSED_SESSIONS_ACTIVE,
			SECURE_ICA_REQUIRED,
			TRUST_REQUESTS_SENT_TO_THE_XML_SERVICE_PORT
	};
	private final PowerShellCaller powerShellCaller;
	private final String deliveryController;

	public SiteInformationHelper(ConnectionInfo connectionInfo, PowerShellCaller powerShellCaller)
	{
		this.deliveryController = connectionInfo.get("delivery_controller");
		this.powerShellCaller = powerShellCaller;
	}

	public MutableResource getSiteInformation()
	{
		// Each constant serves both as a property name in the script and as the key read back from
		// results, so changing one value changes both the query and the lookup.
		HashMap<String, String> results = this.powerShellCaller.call(
				"add-pssnapin Citrix.Configuration.Admin.V2; " +
				"get-configsite -AdminAddress " + quoteArgument(this.deliveryController) + " | format-list -Property " + SITE_NAME + "," + PRODUCT_CODE + "," + PRODUCT_EDITION + "," + PRODUCT_VERSION + "; " +
				"add-pssnapin Citrix.Broker.Admin.V2; " +
				"get-brokersite -AdminAddress " + quoteArgument(this.deliveryController) + " | format-list -Property " + LICENSE_SERVER_NAME + "," + LICENSE_SERVER_PORT + "," + LICENSING_MODEL + "," + LICENSE_EDITION + "," + LICENSED_SESSIONS_ACTIVE + "," + SECURE_ICA_REQUIRED + "," + TRUST_REQUESTS_SENT_TO_THE_XML_SERVICE_PORT);

		//create metrics for result
		ExUnoLogger.debug("results: <");

		// Each key is read directly for logging, so a missing key logs as null rather than
		// failing.
		ExUnoLogger.debug(SITE_NAME + " = " + results.get(SITE_NAME));
		ExUnoLogger.debug(PRODUCT_CODE + " = " + results.get(PRODUCT_CODE));
		ExUnoLogger.debug(PRODUCT_EDITION + " = " + results.get(PRODUCT_EDITION));
		ExUnoLogger.debug(PRODUCT_VERSION + " = " + results.get(PRODUCT_VERSION));
		ExUnoLogger.debug(LICENSE_SERVER_NAME + " = " + results.get(LICENSE_SERVER_NAME));
		ExUnoLogger.debug(LICENSE_SERVER_PORT + " = " + results.get(LICENSE_SERVER_PORT));
		ExUnoLogger.debug(LICENSING_MODEL + " = " + results.get(LICENSING_MODEL));
		ExUnoLogger.debug(LICENSE_EDITION + " = " + results.get(LICENSE_EDITION));
		ExUnoLogger.debug(LICENSED_SESSIONS_ACTIVE + " = " + results.get(LICENSED_SESSIONS_ACTIVE));
		ExUnoLogger.debug(SECURE_ICA_REQUIRED + " = " + results.get(SECURE_ICA_REQUIRED));
		ExUnoLogger.debug(TRUST_REQUESTS_SENT_TO_THE_XML_SERVICE_PORT + " = " + results.get(TRUST_REQUESTS_SENT_TO_THE_XML_SERVICE_PORT));

		ExUnoLogger.debug(">");

		Collection<IMetric> metrics = new ArrayList<IMetric>();

		for (String metricName : METRIC_ARRAY)
		{
			String metricValue = results.get(metricName);
			
			// Null values are skipped, so an incomplete reply gives fewer metrics rather than
			// empty ones. Each metric is stamped with its own new Date().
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
					Sets.newHashSet("mg_resource_information")));
			}
		}
		
		ExUnoLogger.debug("Loading metrics into site resource");
		// If the reply lacks SiteName, results.get returns null and the resource is built with a
		// null name.
		MutableResource mutableResource = new MutableResource("xen_desktop_site", "XenDesktop Site", results.get(SITE_NAME), metrics);
		
		ExUnoLogger.debug("Site Resource: <" + mutableResource.toString() + ">");

		return mutableResource;
	}

	private static String quoteArgument(final String value)
	{
		// Puts single quotes around the value and doubles every straight or typographic single
		// quote so that it stays literal inside the PowerShell string. For example, ab'c becomes
		// 'ab''c', and null becomes 'null'.
		return "'" + String.valueOf(value).replaceAll("['\u2018\u2019\u201A\u201B]", "$0$0") + "'";
	}
}
