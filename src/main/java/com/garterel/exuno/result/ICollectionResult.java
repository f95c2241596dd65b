package com.garterel.exuno.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * An ICollectionResult is output from a MonitorTask consisting of Resources and Relationships among those Resources.
 * ICollectionResults are Immutable views of a CollectionResult, and may be converted to a CollectionResult through
 * {@link #toCollectionResult()}.
 */
public interface ICollectionResult {

    /**
     * Returns true if this contains at least one Resource of the specified type.
     *
     * @param type Type of Resource.
     * @return True if this contains at least one Resource of the specified type.
     */
    boolean hasResourceType(String type);

    /**
     * Returns the HashSet of all types of Resources in this.
     *
     * @return HashSet of all types of Resources in this.
     */
    HashSet<String> getResourceTypes();

    /**
     * Retrieves a Resource by its Unique Id. Returns null if a Resource with that Id does not exist in this
     * Collection.
     *
     * @param id Unique Id of the Resource.
     * @return Resource with the provided Id.
     */
    IResource getResourceById(String id);

    /**
     * Returns true if this contains a Resource with the specified Id.
     *
     * @param resourceId Unique Id of a Resource
     * @return True if this contains a Resource with the specified Id.
     */
    boolean hasResource(String resourceId);

    /**
     * Returns a new ArrayList of the Resources of the specified type. If there are no Resources of that type it will return
     * an empty ArrayList.
     *
     * @param type Type of Resources to return.
     * @return New ArrayList of Resources of the specified type
     */
    ArrayList<IResource> getResourcesOfType(String type);

    /**
     * Returns a new ArrayList of the Resources in this Collection.
     *
     * @return New ArrayList of Resources
     */
    ArrayList<IResource> getResources();

    /**
     * Returns a new ArrayList of the Resources with the specified type that has a Metric of the specified type.
     *
     * @param resourceType Type of the Resources
     * @param metricType   Type of the Metrics
     * @return New ArrayList of the Resources with the specified type that has a Metric of the specified type.
     */
    ArrayList<IResource> getResourcesWithMetricType(String resourceType, String metricType);

    /**
     * Returns a new ArrayList of the Resources with the specified type that has any of the specified Metric types.
     *
     * @param resourceType Type of the Resources
     * @param metricTypes  Types of the Metrics as varargs
     * @return New ArrayList of the Resources with the specified type that has any of the specified Metric types.
     */
    ArrayList<IResource> getResourcesWithMetricTypes(String resourceType, String... metricTypes);

    /**
     * Returns a new ArrayList of the Resources with the specified type that has any of the specified Metric types.
     *
     * @param resourceType Type of the Resources
     * @param metricTypes  Types of the Metrics as a Collection
     * @return New ArrayList of the Resources with the specified type that has any of the specified Metric types.
     */
    ArrayList<IResource> getResourcesWithMetricTypes(String resourceType, Collection<String> metricTypes);

    /**
     * Returns a new ArrayList of the Resources with the specified type that have a Metric with the specified type and
     * value.
     *
     * @param resourceType Type of the Resources
     * @param metricType   Type of the Metrics
     * @param metricValue  Value of the Metrics
     * @return New ArrayList of the Resources with the specified type that have a Metric with the specified type and
     * value.
     */
    ArrayList<IResource> getResourcesWithMetricValue(String resourceType, String metricType, String metricValue);

    /**
     * Returns a new ArrayList of the Resources with the specified Type and that have a Metric with all of the specified
     * Metric types and values.
     *
     * @param resourceType Type of the Resources
     * @param metricValues A map of Metric types and Metric values.
     * @return New ArrayList of the Resources with the specified Type and that have a Metric with all of the specified
     * Metric types and values.
     */
    ArrayList<IResource> getResourcesWithMetricValues(String resourceType, Map<String, String> metricValues);

    /**
     * Returns a new ArrayList of the Relationships in this.
     *
     * @return New ArrayList of the Relationships in this.
     */
    ArrayList<Relationship> getRelationships();

    /**
     * Returns a new ArrayList of the Relationships with a Resource Id matching the specified Id.
     *
     * @param resourceId Unique Id of a Resource
     * @return New ArrayList of the Relationships with a Resource Id matching the specified Id.
     */
    ArrayList<Relationship> getRelationships(String resourceId);

    /**
     * Returns the Relationship between the two Resources with the specified Ids.
     *
     * @param resourceOneId Unique Id of a Resource in the Relationship
     * @param resourceTwoId Unique Id of a Resource in the Relationship
     * @return Relationship between the two Resources with the specified Ids.
     */
    Relationship getRelationship(String resourceOneId, String resourceTwoId);

    /**
     * Returns true if a Relationship exists between the two Resources with the specified Ids.
     *
     * @param resourceOneId Unique Id of a Resource in the Relationship
     * @param resourceTwoId Unique Id of a Resource in the Relationship
     * @return True if a Relationship exists between the two Resources with the specified Ids.
     */
    boolean hasRelationship(String resourceOneId, String resourceTwoId);

    /**
     * Returns true if a matching Relationship exists in this using the Resource Unique Ids of the provided Relationship.
     *
     * @param relationship Other Relationship to compare against.
     * @return True if a matching Relationship exists in this.
     */
    boolean hasRelationship(Relationship relationship);

    /**
     * Returns a String representation of this.
     *
     * @return String representation of this.
     * @see Object#toString()
     */
    @Override
    String toString();

    /**
     * Returns a String CSV with a description of the Metrics in this.
     *
     * @return String CSV with the Metric type, label, and keys of all Resources in this.
     */
    String getMetricDescriptionCsv();

    /**
     * Returns a CollectionResult constructed from the Resources and Relationships of this.
     *
     * @return New CollectionResult constructed from the Resources and Relationships of this.
     * @see #equals(ICollectionResult)
     */
    CollectionResult toCollectionResult();

    /**
     * Returns true if the Resources and Relationships of this match the Resources and Relationships of the provided
     * CollectionResult.
     *
     * @param other CollectionResult to compare against.
     * @return True if the Resources and Relationships of this match the Resources and Relationships of the provided
     * CollectionResult.
     */
    boolean equals(ICollectionResult other);

}
