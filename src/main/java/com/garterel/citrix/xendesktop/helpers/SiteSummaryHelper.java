/*
 * Turns an already collected ResultSet into nine integer metrics that count catalogs, delivery
 * groups, hypervisors, machines by role, applications and desktops. No PowerShell runs here. Each
 * count is the size of the matching ResultSet collection, read when getResourceCounts is called.
 * Every metric carries the same timestamp, fixed at construction, and the group
 * mg_resource_counts.
 */
package com.garterel.citrix.xendesktop.helpers;

import com.google.common.collect.Sets;

import com.garterel.citrix.xendesktop.types.ResultSet;
import com.garterel.exuno.common.ExUnoDataType;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.Metric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class SiteSummaryHelper
{
	private final ResultSet resultSet;
	private final Date timestamp;

	/**
	 * The caller supplies the clock reading in milliseconds, so every metric from this instance
	 * shares one timestamp. Calling getResourceCounts later still reports the construction time.
	 */
	public SiteSummaryHelper(final ResultSet resultSet, final long currentTimeMilliseconds)
	{
		this.resultSet = resultSet;
		this.timestamp = new Date(currentTimeMilliseconds);
	}

	public ArrayList<IMetric> getResourceCounts()
	{
		// Each key serves as the metric id and, after prettifyCamelCasedString, as its display
		// name.
		String catalogCountKey = "CatalogCount";
		String deliveryGroupCountKey = "DeliveryGroupCount";
		String hypervisorCountKey = "HypervisorCount";
		String machineCountKey = "MachineCount";
		String vdaMachineCountKey = "VdaMachineCount";
		String ddcMachineCountKey = "DdcMachineCount";
		// BothMachineCount is filled from getDualRoleMachines. MachineCount comes from
		// getAllMachines and is computed separately from the VDA, DDC and dual-role counts.
		String bothMachineCountKey = "BothMachineCount";
		String applicationCountKey = "ApplicationCount";
		String desktopCountKey = "DesktopCount";

		// Arrays.asList gives a fixed-size list, and copying it into a new ArrayList lets callers
		// add or remove metrics. Counts are passed as strings: a ResultSet with 3 catalogs yields
		// CatalogCount "3", typed as INTEGER.
		ArrayList<IMetric> metrics = new ArrayList<>(Arrays.asList(
			new Metric(
				catalogCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(catalogCountKey),
				Integer.toString(this.resultSet.getCatalogs().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts")),
			new Metric(
				deliveryGroupCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(deliveryGroupCountKey),
				Integer.toString(this.resultSet.getDesktopGroups().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts")),
			new Metric(
				hypervisorCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(hypervisorCountKey),
				Integer.toString(this.resultSet.getHypervisors().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts")),
			new Metric(
				machineCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(machineCountKey),
				Integer.toString(this.resultSet.getAllMachines().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts")),
			new Metric(
				vdaMachineCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(vdaMachineCountKey),
				Integer.toString(this.resultSet.getVdaMachines().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts")),
			new Metric(
				ddcMachineCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(ddcMachineCountKey),
				Integer.toString(this.resultSet.getDdcMachines().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts")),
			new Metric(
				bothMachineCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(bothMachineCountKey),
				Integer.toString(this.resultSet.getDualRoleMachines().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts")),
			new Metric(
				applicationCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(applicationCountKey),
				Integer.toString(this.resultSet.getApplications().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts")),
			new Metric(
				desktopCountKey,
				ResourceInformationHelper.prettifyCamelCasedString(desktopCountKey),
				Integer.toString(this.resultSet.getDesktops().size()),
				false,
				null,
				ExUnoDataType.INTEGER,
				this.timestamp,
				Sets.newHashSet("mg_resource_counts"))
		));

		// The returned list keeps the order above, with catalogs first and desktops last.
		return metrics;
	}
}
