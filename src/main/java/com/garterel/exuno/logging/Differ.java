/*
 * Compares an expected collection result with a simulated one and reports each difference as a
 * debug message through ExUnoLogger, returning nothing. The collection-level overload checks
 * resources in both directions by unique id. For ids present in both, it uses equals to spot
 * altered resources and descends into the resource overload, which in turn descends into the
 * metric overload for altered metrics. Each level logs missing entries by walking the expected
 * side and extra entries by walking the simulated side, so absent items on either side are
 * reported. Output only appears when a logger has been set for the current thread.
 */
package com.garterel.exuno.logging;

import com.garterel.exuno.result.ICollectionResult;
import com.garterel.exuno.result.IMetric;
import com.garterel.exuno.result.IResource;
import com.garterel.exuno.result.IResourceEvent;
import com.garterel.exuno.result.Relationship;

public class Differ
{
	
	/**
	 * Runs passes for missing resources, extra resources, altered resources and then missing and
	 * extra relationships. A resource present in only one result is reported as missing or extra
	 * and never reaches the altered pass, because that pass first requires hasResource on the
	 * simulated side.
	 */
	public static void logDifference(ICollectionResult expected, ICollectionResult simulated)
	{
		// Check for extra or missing Resources in Simulated
		for (IResource expectedResource : expected.getResources())
		{
			String expectedResourceId = expectedResource.getUniqueId();
			if (!simulated.hasResource(expectedResourceId))
			{
				ExUnoLogger.debug("Simulated Result is missing Resource: "+expectedResourceId);
			}
		}
		
		for (IResource simulatedResource : simulated.getResources())
		{
			String simulatedResourceId = simulatedResource.getUniqueId();
			if (!expected.hasResource(simulatedResourceId))
			{
				ExUnoLogger.debug("Simulated Result has extra Resource: "+simulatedResourceId);
			}
		}
		
		// Check for altered resources
		for (IResource expectedResource : expected.getResources())
		{
			String expectedResourceId = expectedResource.getUniqueId();
			if (simulated.hasResource(expectedResourceId))
			{
				IResource simulatedResource = simulated.getResourceById(expectedResourceId);
				// A changed resource gets one header line here, followed by whatever field-level
				// lines the resource overload finds.
				if (!expectedResource.equals(simulatedResource))
				{
					ExUnoLogger.debug("Simulated Result has altered Resource: "+expectedResourceId);
					logDifference(expectedResource, simulatedResource);
				}
			}
		}

		
		// Check for missing and extra relationships
		for (Relationship expectedRelationship : expected.getRelationships())
		{
			// Relationships are matched as whole values through hasRelationship, with no per-field
			// breakdown, and the message relies on the relationship's string form.
			if (!simulated.hasRelationship(expectedRelationship))
			{
				ExUnoLogger.debug("Simulated Result is missing Relationship: "+expectedRelationship);
			}
		}
		for (Relationship simulatedRelationship : simulated.getRelationships())
		{
			if (!expected.hasRelationship(simulatedRelationship))
			{
				ExUnoLogger.debug("Simulated Result has extra Relationship: "+simulatedRelationship);
			}
		}
	}
	
	/**
	 * Compares type label and name, then metrics keyed by type, then events. Metrics present on
	 * both sides but unequal are expanded through the metric overload, while events, like
	 * relationships, are only reported as missing or extra.
	 */
	public static void logDifference(IResource expectedResource, IResource simulatedResource)
	{

		// Compare Type Label
		if (!expectedResource.getTypeLabel().equals(simulatedResource.getTypeLabel()))
		{
			ExUnoLogger.debug("Expected Type Label: "+expectedResource.getTypeLabel());
			ExUnoLogger.debug("Simulated Type Label: "+simulatedResource.getTypeLabel());
		}
		
		// Compare Name
		if (!expectedResource.getName().equals(simulatedResource.getName()))
		{
			ExUnoLogger.debug("Expected Name: "+expectedResource.getName());
			ExUnoLogger.debug("Simulated Name: "+simulatedResource.getName());
		}


		// Check for missing and extra metrics
		for (IMetric expectedMetric : expectedResource.getMetrics())
		{
			// Metrics are matched by type string rather than by equality, so a metric whose value
			// changed still counts as present here and is caught by the altered pass below.
			String metricType = expectedMetric.getType();
			if (!simulatedResource.hasMetric(metricType))
			{
				ExUnoLogger.debug("Simulated Resource is missing Metric: "+metricType);
			}
		}
		for (IMetric simulatedMetric : simulatedResource.getMetrics())
		{
			String metricType = simulatedMetric.getType();
			if (!expectedResource.hasMetric(metricType))
			{
				ExUnoLogger.debug("Simulated Resource has extra Metric: "+metricType);
			}
		}
		
		// Check for altered metrics
		for (IMetric expectedMetric : expectedResource.getMetrics())
		{
			String metricType = expectedMetric.getType();
			if (simulatedResource.hasMetric(metricType))
			{
				IMetric simulatedMetric = simulatedResource.getMetric(metricType);
				if (!expectedMetric.equals(simulatedMetric))
				{
					ExUnoLogger.debug("Simulated Resource has altered Metric: "+metricType);
					logDifference(expectedMetric, simulatedMetric);
				}
			}
		}


		// Check for missing and extra events
		for (IResourceEvent expectedResourceEvent : expectedResource.getEvents())
		{
			if (!simulatedResource.hasEvent(expectedResourceEvent))
			{
				ExUnoLogger.debug("Simulated Resource is missing ResourceEvent: "+expectedResourceEvent);
			}
		}
		for (IResourceEvent simulatedResourceEvent : simulatedResource.getEvents())
		{
			if (!expectedResource.hasEvent(simulatedResourceEvent))
			{
				ExUnoLogger.debug("Simulated Resource has extra ResourceEvent: "+simulatedResourceEvent);
			}
		}
	}
		
	/**
	 * Logs each differing scalar field as an expected/simulated pair of lines, then checks tags by
	 * membership in both directions; for example, tags {a,b} against {b,c} give missing a and
	 * extra c.
	 */
	public static void logDifference(IMetric expectedMetric, IMetric simulatedMetric)
	{

		// Compare type labels
		if (!expectedMetric.getTypeLabel().equals(simulatedMetric.getTypeLabel()))
		{
			ExUnoLogger.debug("Expected Type Label: "+expectedMetric.getTypeLabel());
			ExUnoLogger.debug("Simulated Type Label: "+simulatedMetric.getTypeLabel());
		}
		
		// Compare value
		if (!expectedMetric.getValue().equals(simulatedMetric.getValue()))
		{
			ExUnoLogger.debug("Expected Value: "+expectedMetric.getValue());
			ExUnoLogger.debug("Simulated Value: "+simulatedMetric.getValue());
		}
		
		// Compare units
		if (!expectedMetric.getUnits().equals(simulatedMetric.getUnits()))
		{
			ExUnoLogger.debug("Expected Units: "+expectedMetric.getUnits());
			ExUnoLogger.debug("Simulated Units: "+simulatedMetric.getUnits());
		}

		// Compare data type
		if (!expectedMetric.getDataType().equals(simulatedMetric.getDataType()))
		{
			ExUnoLogger.debug("Expected Data Type: "+expectedMetric.getDataType());
			ExUnoLogger.debug("Simulated Data Type: "+simulatedMetric.getDataType());
		}
		

		// Check for missing and extra tags
		for (String expectedTag : expectedMetric.getTags())
		{
			if (!simulatedMetric.hasTag(expectedTag))
			{
				ExUnoLogger.debug("Simulated Metric is missing tag: "+expectedTag);
			}
		}
		for (String simulatedTag : simulatedMetric.getTags())
		{
			if (!expectedMetric.hasTag(simulatedTag))
			{
				ExUnoLogger.debug("Simulated Metric has extra tag: "+simulatedTag);
			}
		}
	}

}
