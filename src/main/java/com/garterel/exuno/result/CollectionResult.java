/*
 * Holds resources and the relationships between them, indexed for lookup by unique ID, by type and
 * by endpoint pair. Constructors add everything through putResource and then putRelationship.
 * Those two methods keep the list and map fields consistent with one another. The public queries
 * filter resources by type and by the presence or values of their metrics. They also find
 * relationships in either direction and render text or a CSV of metric descriptions. equals
 * compares two results by checking that each contains the other's resources and relationships.
 */
package com.garterel.exuno.result;

import com.garterel.exuno.logging.ExUnoLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class CollectionResult implements ICollectionResult, Serializable
{
	/**
	 * One resource per unique ID; putting a resource with an ID already present replaces the
	 * earlier one.
	 */
	protected HashMap<String, IResource> resourcesById;
	/**
	 * Per-type lists kept in step with resourcesById by putResource; a type's list can end up
	 * empty after a replacement, but its key stays in the map.
	 */
	protected HashMap<String, ArrayList< IResource >> resourcesByType;
	
	
	/**
	 * Every accepted relationship in insertion order; a second relationship for the same pair is
	 * never added here.
	 */
	protected ArrayList<Relationship> relationships;
	/**
	 * Each relationship between A and B is stored twice, under A then B and under B then A, so
	 * lookups work whichever ID is given first.
	 */
	protected HashMap<String, HashMap<String, Relationship>> relationshipsById;
	
	
	// Constructors
	public CollectionResult()
	{
		ExUnoLogger.trace("Initializing CollectionResult");
		
		resourcesById = new HashMap<String, IResource>();
		resourcesByType = new HashMap<String, ArrayList<IResource>>();
		relationships = new ArrayList<Relationship>();
		relationshipsById = new HashMap<String, HashMap<String, Relationship>>();
	}
	
	
	/**
	 * Resources are added in iteration order, so with duplicate IDs the last one wins.
	 */
	public CollectionResult(Collection<IResource> resources)
	{
		this();
		
		ExUnoLogger.trace("Adding Resources to CollectionResult");
		
		// Go through Resources and store them
		for (IResource resource : resources)
		{
			putResource(resource);
		}
	}
	
	/**
	 * Relationships are added after all resources, and putRelationship does not check that their
	 * endpoint IDs belong to stored resources.
	 */
	public CollectionResult(Collection<IResource> resources, Collection<Relationship> relationships) 
	{
		this(resources);
		
		ExUnoLogger.trace("Adding Relationships to CollectionResult");
		
		// Go through Relationships and store them
		for (Relationship relationship : relationships) 
		{
			putRelationship(relationship);
		}
	}
	
	// Initializing/putter methods
	protected void putResource(IResource resource)
	{
		ExUnoLogger.debug("Adding Resource: "+resource.getUniqueId());
		
		// Store by ID
		IResource replaced = resourcesById.put(resource.getUniqueId(), resource);
		
		// Store by type, in place of the Resource it replaces
		if (replaced != null)
			resourcesByType.get(replaced.getType()).remove(replaced);
		// Type lists are created on first use of a type.
		ArrayList< IResource > resOfType = resourcesByType.get( resource.getType() );
		if (resOfType == null)
		{
			resOfType = new ArrayList< IResource >();
			resourcesByType.put(resource.getType(), resOfType);
		}
		resOfType.add(resource);
	}
	
	protected void putRelationship(Relationship relationship)
	{
		ExUnoLogger.debug("Adding Relationship: "+relationship);

		String resourceOneId = relationship.getResourceOneId();
		String resourceTwoId = relationship.getResourceTwoId();
		HashMap<String, Relationship> resOneMap = relationshipsById.get(resourceOneId);
		HashMap<String, Relationship> resTwoMap = relationshipsById.get(resourceTwoId);
		// With a self-relationship (both IDs equal) both lookups are null, and the second new map
		// replaces the first in relationshipsById. The entry written to resTwoMap still records
		// the pair once.
		if (resOneMap == null)
		{
			resOneMap = new HashMap<String, Relationship>();
			relationshipsById.put(resourceOneId, resOneMap);
		}
		if (resTwoMap == null)
		{
			resTwoMap = new HashMap<String, Relationship>();
			relationshipsById.put(resourceTwoId, resTwoMap);
		}
		
		// Both directions are checked, so after (A,B) is stored, adding (A,B) or (B,A) again is
		// rejected with a warning and the first relationship is kept. Resources work the other
		// way, where the last one wins.
		if (resOneMap.get(resourceTwoId) == null && resTwoMap.get(resourceOneId) == null)
		{
			relationships.add(relationship);
			resOneMap.put(resourceTwoId, relationship);
			resTwoMap.put(resourceOneId, relationship);
		}
		else
			ExUnoLogger.warn("A Relationship between '"+resourceOneId+"' and '"+resourceTwoId+"' is already defined.");
	}
	
	/*
	 * GETTER METHODS
	 */
	
	public boolean hasResourceType(String resourceType)
	{
		ExUnoLogger.trace("Checking for Resources of type: "+resourceType);
		
		ArrayList<IResource> resForType = getResourcesOfType(resourceType);
		// The list may be empty because a replacement moved its only resource to another type.
		return resForType != null && !resForType.isEmpty();
	}
	
	public HashSet<String> getResourceTypes()
	{
		ExUnoLogger.debug("Retrieving list of all Resource types contained in this CollectionResult");
		
		// A copy of the keys, which can include types whose lists are now empty.
		return new HashSet<String>(resourcesByType.keySet());
	}
	
	private String getResourceType(String resourceLabel)
	{
		ExUnoLogger.debug("Parsing Resource type from: "+resourceLabel);
		
		// Returns the trimmed text before the first '|', e.g. "Host | web01" gives "Host"; a label
		// without '|' is returned whole, trimmed.
		return resourceLabel.split("\\|")[0].trim();
	}
	
	
	
	public IResource getResourceById(String resourceId)
	{
		ExUnoLogger.debug("Searching for Resource: "+resourceId);
		
		return resourcesById.get(resourceId);
	}
	
	public boolean hasResource(String resourceId)
	{
		ExUnoLogger.debug("Checking for Resource: "+resourceId);
		
		return getResourceById(resourceId) != null;
	}
	
	public boolean hasResource(IResource resource)
	{
		ExUnoLogger.debug("Checking for Resource: "+resource.getUniqueId());
		
		// The ID alone is not enough; the stored resource must also be equal to the given one.
		IResource match = getResourceById(resource.getUniqueId());
		if (match == null)
			return false;
		else if ( match.equals(resource) )
			return true;
		else
		{
			ExUnoLogger.trace("A Resource with the same ID's exists, but it is a different type.");
			return false;
		}
	}
	
	public ArrayList< IResource > getResources()
	{
		ExUnoLogger.debug("Retrieving all Resources");
		
		// A new list, so callers can change it freely; order follows the HashMap and is not
		// defined.
		return new ArrayList<IResource>(resourcesById.values());
	}
	
	public ArrayList< IResource > getResourcesOfType(String type)
	{
		ExUnoLogger.debug("Retrieving all Resource of type: "+type);
		
		ArrayList<IResource> foundResources = resourcesByType.get(type);
		// A known type returns the internal list itself, so changes made by the caller alter this
		// index; an unknown type gets a fresh empty list.
		return foundResources==null? new ArrayList<IResource>() : foundResources;
	}
	
	public ArrayList< IResource > getResourcesWithMetricType(String targetResourceType, String metricType)
	{
		ExUnoLogger.debug("Retrieving all '"+targetResourceType+"' Resources that contain a '"+metricType+"' Metric");
		ArrayList< IResource > foundResources = new ArrayList< IResource >();
		
		ArrayList<IResource> resOfType = getResourcesOfType(targetResourceType);
		for (IResource resource : resOfType)
		{
			if (resource.hasMetric(metricType))
				foundResources.add(resource);
		}
		
		
		return foundResources;
	}
	
	public ArrayList< IResource > getResourcesWithMetricTypes(String targetResourceType, String... expectedMetricTypes)
	{
		return getResourcesWithMetricTypes(targetResourceType, Arrays.asList(expectedMetricTypes));
	}
	
	/**
	 * A resource matches only if it has every listed metric type; the check stops at the first
	 * missing one, and an empty collection matches every resource of the type.
	 */
	public ArrayList< IResource > getResourcesWithMetricTypes(String targetResourceType, Collection<String> expectedMetricTypes)
	{
		ExUnoLogger.debug("Getting all '"+targetResourceType+"' Resources that contain all specified Metric types");
		
		ArrayList< IResource > foundResources = new ArrayList< IResource >();
		
		ArrayList<IResource> resOfType = getResourcesOfType(targetResourceType);
		for (IResource resource : resOfType)
		{

			boolean hasAllMetrics = true;
			for (String expectedMetricType : expectedMetricTypes)
			{
				if ( !resource.hasMetric(expectedMetricType) )
				{
					hasAllMetrics = false;
					ExUnoLogger.trace("Resource does not contain Metric of type: "+expectedMetricType+"\n"+resource);
					break;
				}
			}
			
			if (hasAllMetrics)
			{
				ExUnoLogger.trace("Resource contains all specified Metric types: "+resource);
				foundResources.add(resource);
			}
		}
		
		return foundResources;
	}
	
	
	public ArrayList< IResource > getResourcesWithMetricValue(String targetResourceType, String metricType, String expectedValue)
	{
		ExUnoLogger.debug("Retrieving all '"+targetResourceType+"' Resources that contain '"+metricType+"' Metric with value: "+expectedValue);
		ArrayList< IResource > foundResources = new ArrayList< IResource >();

		// The candidates already contain the metric, so the value comparison is what filters here.
		ArrayList<IResource> resOfType = getResourcesWithMetricType(targetResourceType, metricType);
		for (IResource resource : resOfType)
		{
			if (resource.hasMetric(metricType))
			{	
				if ( resource.getMetricValue(metricType).equals(expectedValue) )
				{
					ExUnoLogger.trace("Resource contains '"+metricType+"' Metric with value: "+expectedValue);
					foundResources.add(resource);
				}
			}
		}
		
		
		return foundResources;
	}

	
	public ArrayList< IResource > getResourcesWithMetricValues(String targetResourceType, Map<String, String> expectedValues)
	{
		ExUnoLogger.trace("Retrieving all '"+targetResourceType+"' Resources that contain all specified Metric types and their corresponding values");
		
		ArrayList< IResource > foundResources = new ArrayList< IResource >();

		ArrayList<IResource> resOfType = getResourcesOfType(targetResourceType);
		for (IResource resource : resOfType)
		{

			boolean hasAllMetricValues = true;
			for (Map.Entry<String, String> expected : expectedValues.entrySet())
			{
				String expectedMetricType = expected.getKey();
				String expectedValue = expected.getValue();
				// hasMetric is tested first and the || short-circuits, so getMetricValue is only
				// called for metrics the resource has. An empty map matches every resource of the
				// type.
				if ( !resource.hasMetric(expectedMetricType) || !resource.getMetricValue(expectedMetricType).equals(expectedValue) )
				{
					hasAllMetricValues = false;
					ExUnoLogger.trace("Resource does not contain '"+expectedMetricType+"' Metric with value: "+expectedValue+"\n"+resource);
					break;
				}
			}
			
			if (hasAllMetricValues)
			{
				foundResources.add(resource);
				ExUnoLogger.trace("Resource does contains all specified Metric types and their corresponding values: "+resource);
			}
		}
		
		return foundResources;
	}
	

	
	public ArrayList< Relationship > getRelationships()
	{
		ExUnoLogger.debug("Retrieving all Relationships");
		
		// The internal list is returned, not a copy.
		return relationships;
	}
	
	
	public ArrayList< Relationship > getRelationships(String resourceId)
	{
		ExUnoLogger.debug("Retrieving a list of Relationships involving: "+resourceId);
		
		// Because of the two-way storage, this finds every relationship touching the ID, whichever
		// side of it the ID is on.
		HashMap<String, Relationship> map = relationshipsById.get(resourceId);
		if (map == null)
			return new ArrayList<Relationship>();
		return new ArrayList<Relationship>(map.values());
	}
	
	public Relationship getRelationship(String resourceOneId, String resourceTwoId)
	{
		ExUnoLogger.debug("Searching for Relationship between: "+resourceOneId+" and "+resourceTwoId);
		
		// Thanks to the two-way storage, swapping the two IDs gives the same result.
		HashMap<String, Relationship> map = relationshipsById.get(resourceOneId);
		if (map == null)
			return null;
		else
			return map.get(resourceTwoId);
	}
	
	public boolean hasRelationship(String resourceOneId, String resourceTwoId)
	{
		ExUnoLogger.debug("Checking for Relationship between: "+resourceOneId+" and "+resourceTwoId);
		
		HashMap<String, Relationship> map = relationshipsById.get(resourceOneId);
		if (map == null)
			return false;
		else
			return map.get(resourceTwoId) != null;
	}
	
	public boolean hasRelationship(Relationship relationship)
	{
		ExUnoLogger.debug("Checking for Relationship: "+relationship);
		
		// getRelationship matches either direction, so a stored (B,A) is found for (A,B) and then
		// compared with equals.
		Relationship match = getRelationship(relationship.getResourceOneId(), relationship.getResourceTwoId());
		if (match == null)
			return false;
		else if ( match.equals(relationship) )
			return true;
		else
		{
			ExUnoLogger.trace("A Relationship with the same ID's exists, but it is a different type.");
			ExUnoLogger.trace("Found Relationship: "+match);
			return false;
		}
	}
	
	
	// OTHER
	public String toString()
	{
		ExUnoLogger.trace("Stringifying CollectionResult");
		
		String str = "-------------------------";
		str += "\n--- Collection Result ---";
		str += "\n-------------------------";
		
		// getResources builds a copy just for this size check.
		if ( this.getResources().size() > 0 )
			str += "\n\n  --- Resources ---     "+resourcesToString();
			
		if ( this.relationships.size() > 0 )
			str += "\n\n  --- Relationships --- "+relationshipsToString();

		return str;
	}
	
	
	/*
	 * Metric Descriptions
	 */
	public String getMetricDescriptionCsv()
	{
		// Builds CSV text. Each resource type gets a blank-line separated header of type label and
		// type. Then comes one line per distinct metric type seen among that type's resources,
		// giving label, type, units, data type and space-separated tags with a trailing space.
		// Types whose lists are empty produce nothing.
		String fullText = "";
		Character delim = ',';

		HashMap<String, IMetric> uniqueMetrics;
		for( String resourceType : getResourceTypes() )
		{
			uniqueMetrics = new HashMap<String, IMetric>();
			// Recreated for each type, so the header is written once, at that type's first
			// resource.
			HashSet<String> usedResourceTypes = new HashSet<>();
			for ( IResource resource : getResourcesOfType(resourceType))
			{
				if(!usedResourceTypes.contains(resourceType))
				{
					usedResourceTypes.add(resourceType);
					fullText += "\n\n" + resource.getTypeLabel() + delim + resource.getType();

				}
				for ( IMetric metric : resource.getMetrics() )
				{
					// The first metric seen for a metric type describes it; later instances are
					// skipped.
					if ( ! uniqueMetrics.containsKey(metric.getType()))
					{
						uniqueMetrics.put(metric.getType(), metric);
					}
				}
			}
			for (IMetric datapoint : uniqueMetrics.values())
			{
				String metricTags = "";
				for (String tag : datapoint.getTags())
				{
					metricTags += tag + " ";
				}
				
				fullText += "\n" + datapoint.getTypeLabel() + delim + datapoint.getType() + delim + datapoint.getUnits() + delim + datapoint.getDataType() + delim + metricTags;
			}
		}
		return fullText;
	}
	
	// PRIVATE
	
	private String resourcesToString()
	{
		String str = "";
		
		// Resources are grouped by type; type order and order within the output follow HashSet
		// iteration.
		for (String type : getResourceTypes() )
		{
			ArrayList<IResource> resOfType = getResourcesOfType(type);
			for ( IResource resource : resOfType )
			{
				str += "\n\n" + resource.toString(4);
			}
		}
			
		return str;
	}
	
	private String relationshipsToString()
	{
		String str = "";
		
		for (Relationship relationship : relationships)
		{
			str += "\n\n" + relationship.toString(4);
		}
	
		return str;
	}
	
	
	// As a CollectionResult
	public CollectionResult toCollectionResult()
	{
		ExUnoLogger.trace("Converting to CollectionResult");
		
		// The new result gets its own maps and lists but shares the same resource and relationship
		// objects.
		return new CollectionResult( getResources(), getRelationships() );
	}
	
	
	
	// EQUALITY
	public boolean equals( ICollectionResult other )
	{
		// This overloads rather than overrides Object.equals, so it only runs when the argument's
		// static type is ICollectionResult.
		ExUnoLogger.trace("Comparing CollectionResults");
		
		// If sizes are not the same, this obj does not contain all of Other
		if ( this.getResourceTypes().size() != other.getResourceTypes().size() )
		{
			// The count compared is of resource types; differences in the number of resources are
			// caught by the two loops below.
			ExUnoLogger.trace("Other CollectionResult has a different number of Resources");
			return false;
		}
		
		// Check if Resources are the same
		for ( IResource ourResource : getResources() )
		{
			// Each of our resources must exist in the other by ID and be equal to it; the next
			// loop checks the reverse, so extra resources on either side give false.
			if ( other.hasResource( ourResource.getUniqueId() ) )
			{
				if ( !ourResource.equals( other.getResourceById(ourResource.getUniqueId()) ) )
				{
					ExUnoLogger.trace("Resource is different in other CollectionResult: "+ourResource.getUniqueId());
					return false;
				}
			}
			else
			{
				ExUnoLogger.trace("Other CollectionResult does not have Resource: "+ourResource.getUniqueId());
				return false;
			}
		}
		
		// Check other's Resources to look for additional Resources
		for ( IResource theirResource : other.getResources() )
		{
			if ( hasResource( theirResource.getUniqueId() ) )
			{
				if ( !theirResource.equals( getResourceById(theirResource.getUniqueId()) ) )
				{
					ExUnoLogger.trace("Resource is different in other CollectionResult: "+theirResource.getUniqueId());
					return false;
				}
			}
			else
			{
				ExUnoLogger.trace("Other CollectionResult has additional Resource: "+theirResource.getUniqueId());
				return false;
			}
		}
		
		// If sizes are not the same, this obj does not contain all of Other
		if ( this.relationships.size() != other.getRelationships().size() )
		{
			// Relationships are compared by count and then containment both ways; hasRelationship
			// also matches a reversed pair, as long as equals accepts it.
			ExUnoLogger.trace("Other CollectionResult has a different number of Relationships");
			return false;
		}
		
		// Check if Relationships are the same
		for ( Relationship ourRelationship : getRelationships() )
		{
			if ( !other.hasRelationship(ourRelationship) )
			{
				ExUnoLogger.trace("Other CollectionResult does not contain Relationship: "+ourRelationship);
				return false;
			}
		}
		
		// Check other's Relationships to look for additional Relationships
		for ( Relationship theirRelationship : other.getRelationships() )
		{
			if ( !hasRelationship(theirRelationship) )
			{
				ExUnoLogger.trace("Other CollectionResult has additional Relationship: "+theirRelationship);
				return false;
			}
		}
		
		// If all the tests have passed, it's a match!
		ExUnoLogger.trace("Other CollectionResult is the same!");
		return true;
	}
}
