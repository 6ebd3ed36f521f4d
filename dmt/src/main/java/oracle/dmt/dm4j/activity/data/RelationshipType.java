package oracle.dmt.dm4j.activity.data;

import java.io.Serializable;

/**
 * The relationship of a table to the case table of an activity: 0 for the case table itself,
 * 1 for a one-to-one (two-dimensional) table joined to it, and 2 for a one-to-many
 * (transactional) table whose rows are mapped to nested attributes.
 */
public class RelationshipType implements Serializable
{
    public static final int CASE_TABLE = 0;
    public static final int ONE_TO_ONE = 1;
    public static final int ONE_TO_MANY = 2;

    private int _typeValue = CASE_TABLE;

    public RelationshipType()
    {
    }

    /**
     * The value is not checked against 0 to 2.
     */
    public RelationshipType(int typeValue)
    {
        _typeValue = typeValue;
    }

    /**
     * Returns the relationship of the given type value.
     */
    public static RelationshipType getRelationship(int typeValue)
    {
        // Every call returns a new instance, so compare relationships with equals, not ==.
        return new RelationshipType(typeValue);
    }

    public int getTypeValue()
    {
        return _typeValue;
    }

    public void setTypeValue(int typeValue)
    {
        _typeValue = typeValue;
    }

    /**
     * Two relationships are equal when their type values are; an Integer is compared with the
     * type value directly.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof RelationshipType)
        {
            return ((RelationshipType)obj).getTypeValue() == _typeValue;
        }
        // The comparison runs one way only: an Integer's equals never accepts a RelationshipType,
        // so keep the relationship on the left.
        if (obj instanceof Integer)
        {
            return ((Integer)obj).intValue() == _typeValue;
        }
        return false;
    }

    public int hashCode()
    {
        // Equal type values give equal hashes, as equals requires.
        return _typeValue;
    }

    public String toString()
    {
        return String.valueOf(_typeValue);
    }
}
