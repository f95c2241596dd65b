package com.garterel.exuno.result;

import com.garterel.exuno.logging.ExUnoLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public final class MutableCollectionResult extends CollectionResult {

    /**
     * Creates an empty MutableCollectionResult (with no Resources or Relationships).
     */
    public MutableCollectionResult() {
        super();
    }

    /**
     * Creates a MutableCollectionResult with the provided Collection of Resources.
     *
     * @param resources Resources to be added to this.
     */
    public MutableCollectionResult(Collection<IResource> resources) {
        super(resources);
    }

    /**
     * Creates a MutableCollectionResult with the provided Collection of Resources and Relationships.
     *
     * @param resources     Resources to be added to this.
     * @param relationships Relationships to be added to this.
     */
    public MutableCollectionResult(Collection<IResource> resources, Collection<Relationship> relationships) {
        super(resources, relationships);
    }

    /**
     * Creates a new MutableCollectionResult from the provided CollectionResult.
     *
     * @param collectionResult CollectionResult to initialize from.
     */
    public MutableCollectionResult(CollectionResult collectionResult) {
        this();
        ExUnoLogger.debug("Initializing MutableCollectionResult");

        for (IResource resource : collectionResult.getResources()) {
            addResource(new MutableResource(resource));
        }

        addRelationships(collectionResult.getRelationships());
    }

    /**
     * Adds a Resource to this Collection. If a Resource with that Unique Id already exists, a warning is logged.
     *
     * @param resource Resource to add.
     */
    public void addResource(IResource resource) {
        ExUnoLogger.debug("Adding Resource: " + resource.getUniqueId());
        if (hasResource(resource.getUniqueId())) {
            ExUnoLogger.warn("Resource cannot be added because a Resource with Unique ID '" + resource.getUniqueId() + "' already exists.");
        }
        putResource(resource);
    }

    /**
     * Adds a Collection of Resources to this Collection. Iterates through the provided Collection and applies
     * addResource(IResource) to each Resource.
     *
     * @param resources Resources to add.
     */
    public void addResources(Collection<? extends IResource> resources) {
        ExUnoLogger.debug("Adding " + resources.size() + " Resources");
        for (IResource resource : resources) {
            addResource(resource);
        }
    }

    /**
     * Adds all of the Resources in the provided CollectionResult to this Collection. Applies
     * addResources(Collection) using the Resources of the provided CollectionResult.
     *
     * @param other CollectionResult with Resources to add.
     */
    public void addResources(ICollectionResult other) {
        ExUnoLogger.debug("Adding Resources from another CollectionResult");
        addResources(other.getResources());
    }

    /**
     * Adds a Relationship to this CollectionResult. If a Relationship between the two Resources of the
     * Relationship already exists, a warning is logged.
     *
     * @param relationship Relationship to Add.
     */
    public void addRelationship(Relationship relationship) {
        ExUnoLogger.debug("Adding Relationship: " + relationship);
        if (hasRelationship(relationship.getResourceOneId(), relationship.getResourceTwoId())) {
            ExUnoLogger.warn("Relationship cannot be added because a Relationships already exists between '" + relationship.getResourceOneId() + "' and '" + relationship.getResourceTwoId() + "'");
        }
        putRelationship(relationship);
    }

    /**
     * Adds a Collection of Relationships to this CollectionResult. Iterates through the Collection and applies
     * addRelationship(Relationship) to all of the Relationships.
     *
     * @param relationships Collection of Relationships to add.
     */
    public void addRelationships(Collection<Relationship> relationships) {
        ExUnoLogger.debug("Adding " + relationships.size() + " Relationships");
        for (Relationship relationship : relationships) {
            addRelationship(relationship);
        }
    }

    /**
     * Adds all of the Relationships in the provided CollectionResult to this Collection. Applies
     * addRelationships(Collection) using the Relationships of the provided CollectionResult.
     *
     * @param other CollectionResult with Relationships to add.
     */
    public void addRelationships(ICollectionResult other) {
        ExUnoLogger.debug("Adding Relationships from another CollectionResult");
        addRelationships(other.getRelationships());
    }

    /**
     * Adds a Parent-Child Relationship between the two provided Resources and their Unique Ids.
     *
     * @param parent Parent Resource of the Relationship.
     * @param child  Child Resource of the Relationship.
     */
    public void addParentChildRelationship(IResource parent, IResource child) {
        ExUnoLogger.debug("Adding Relationship between '" + parent.getUniqueId() + "' (Parent) and '" + child.getUniqueId() + "' (Child)");
        addRelationship(new Relationship(Relationship.Type.PARENT_CHILD, parent, Relationship.Role.PARENT, child, Relationship.Role.CHILD));
    }

    /**
     * Adds Parent-Child Relationships between the provided parent Resource and all of the child Resources in the
     * provided Collection.
     *
     * @param parent   Parent Resource of the Relationship.
     * @param children Collection of child Resources.
     */
    public void addParentChildRelationships(IResource parent, Collection<? extends IResource> children) {
        ExUnoLogger.debug("Adding " + children.size() + " Parent-Child Relationships");
        for (IResource child : children) {
            addParentChildRelationship(parent, child);
        }
    }

    /**
     * Adds a Companion Relationship between the two provided Resources and their Unique Ids.
     *
     * @param one Other Resource of the Relationship.
     * @param two Other Resource of the Relationship.
     */
    public void addCompanionRelationship(IResource one, IResource two) {
        ExUnoLogger.debug("Adding Companion Relationship between '" + one.getUniqueId() + "' and '" + two.getUniqueId() + "'");
        addRelationship(new Relationship(Relationship.Type.COMPANIONS, one, Relationship.Role.COMPANION, two,
                Relationship.Role.COMPANION));
    }

    /**
     * Adds Companion Relationships between all of the Resources in the provided collection.
     *
     * @param companions Collection of Companion Resources.
     */
    public void addCompanionRelationships(Collection<? extends IResource> companions) {
        ExUnoLogger.debug("Adding Companion Relationships for " + companions.size() + " Companions");
        if (companions.size() < 2) {
            return;
        }
        IResource[] resources = companions.toArray(new IResource[0]);
        for (int i = 0; i < companions.size() - 1; i++) {
            for (int j = i + 1; j < companions.size(); j++) {
                addCompanionRelationship(resources[i], resources[j]);
            }
        }
    }

    /**
     * Returns a String representation of this MutableCollectionResult.
     *
     * @return String representation of this MutableCollectionResult.
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return toCollectionResult().toString();
    }

    /**
     * Sets the Timestamps for all Metrics in CollectionResult to the current Date/Time.
     */
    public void setTimestamp() {
        setTimestamp(new Date());
    }

    /**
     * Sets the Timestamps for all Metrics in CollectionResult to the provided Date.
     */
    public void setTimestamp(Date date) {
        ExUnoLogger.trace("Setting Timestamps for all Metrics in Collection to: " + date);
        ArrayList<IResource> resources = getResources();
        resourcesById = new HashMap<>();
        resourcesByType = new HashMap<>();
        for (IResource resource : resources) {
            MutableResource copy = new MutableResource(resource);
            copy.setTimestamp(date);
            addResource(copy);
        }
    }

}
