package com.garterel.exuno.result;

import java.util.Objects;

/**
 * Represents an ExUno Relationship between two Resources.
 *
 * @see IResource
 */
public class Relationship {

    /**
     * ENUM Relationship Type.
     */
    public enum Type {

        /**
         * Relates the Parent and Child
         */
        PARENT_CHILD {

            // This label, not the constant name, appears in toString(int). For example, the header
            // reads "Parent-Child Relationship".
            @Override
            public String toString() {
                return "Parent-Child";
            }
        },

        /**
         * Relates an equal-level of Companions
         */
        COMPANIONS {

            @Override
            public String toString() {
                return "Companions";
            }
        }
    }

    /**
     * ENUM Relationship Resource Role.
     */
    public enum Role {

        /**
         * The Resource that is the parent of the relationship.
         */
        PARENT {

            @Override
            public String toString() {
                return "Parent";
            }
        },

        /**
         * The Resource that is the child of the relationship.
         */
        CHILD {

            @Override
            public String toString() {
                return "Child";
            }
        },

        /**
         * Resources which share a level of relation.
         */
        COMPANION {

            @Override
            public String toString() {
                return "Companion";
            }
        }
    }

    /**
     * All fields are set only in the constructor, and no setters exist, so a Relationship does not
     * change once built.
     */
    private Type type;

    private String resourceOneId;
    private Role resourceOneRole;
    private String resourceTwoId;
    private Role resourceTwoRole;

    /**
     * Creates an ExUno Relationship between two Resources.
     * @param type Type of Relationship
     * @param resourceOne First Resource in relation
     * @param resourceOneRole Resource Role of first Resource
     * @param resourceTwo Second Resource in relation
     * @param resourceTwoRole Resource Role of second Resource
     */
    public Relationship(Type type, IResource resourceOne, Role resourceOneRole,
                        IResource resourceTwo, Role resourceTwoRole) {

        // Both resources and both roles are required. Only the resources are null-checked, not the
        // IDs that getUniqueId returns, and equals later calls equals on those IDs.
        if (   type == null
            || resourceOne == null
            || resourceTwo == null
            || resourceOneRole == null
            || resourceTwoRole == null) {

            throw new IllegalArgumentException("Constructor must not include any null parameters.");
        }

        this.type = type;

        // Only each resource's unique ID is kept, so equality, hashing and output depend on the
        // IDs alone, not on the resource objects.
        resourceOneId = resourceOne.getUniqueId();
        this.resourceOneRole = resourceOneRole;

        resourceTwoId = resourceTwo.getUniqueId();
        this.resourceTwoRole = resourceTwoRole;
    }

    /**
     * Returns the Relationship Type.
     * @return Relationship Type
     */
    public Relationship.Type getType() {
        return type;
    }

    /**
     * Gets the ID of the relation's first Resource.
     * @return ID of the relation's first Resource
     */
    public String getResourceOneId() {
        return resourceOneId;
    }

    /**
     * Gets the role of the relation's first Resource.
     * @return Role of the relation's first Resource
     */
    public Role getResourceOneRole() {
        return resourceOneRole;
    }

    /**
     * Gets the ID of the relation's second Resource.
     * @return ID of the relation's second Resource
     */
    public String getResourceTwoId() {
        return resourceTwoId;
    }

    /**
     * Gets the role of the relation's second Resource.
     * @return role of the relation's second Resource
     */
    public Role getResourceTwoRole() {
        return resourceTwoRole;
    }

    /**
     * Compares two Relationships.
     * @return True if both Relationships are the same, false otherwise
     */
    @Override
    public boolean equals(Object other) {

        if (!(other instanceof Relationship relationship)) {
            return false;
        }

        // Position matters: swapping resource one and two gives an unequal Relationship, even for
        // COMPANIONS. Enum fields compare by identity.
        return    type == relationship.getType()
               && resourceOneId.equals(relationship.getResourceOneId())
               && resourceOneRole == relationship.getResourceOneRole()
               && resourceTwoId.equals(relationship.getResourceTwoId())
               && resourceTwoRole == relationship.getResourceTwoRole();
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields that equals compares, so equal Relationships always get
        // equal hash codes.
        return Objects.hash(type, resourceOneId, resourceOneRole, resourceTwoId, resourceTwoRole);
    }

    /**
     * Outputs a text-formatted representation of this Relationship.
     * @return String representation of this Relationship
     */
    public String toString() {
        return toString(0);
    }

    /**
     * Outputs a text-formatted representation of this Relationship with indentation.
     * @param indent Level of indentation (i.e. 2)
     * @return String representation of this Relationship
     */
    public String toString(int indent) {

        String padding = "";
        for (int j=0; j<indent; j++) {
            padding += " ";
        }

        String returnString = padding + type + " Relationship";
        // Role lines get two spaces, then the padding, then two more spaces. With indent 2, each
        // role line starts with six spaces, as in "Parent: id".
        returnString += "\n  " + padding + "  " + resourceOneRole + ": " + resourceOneId;
        returnString += "\n  " + padding + "  " + resourceTwoRole + ": " + resourceTwoId;

        return returnString;
    }
}
