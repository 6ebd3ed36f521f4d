package oracle.dmt.dm4j.activity.data;

import java.io.Serializable;

/**
 * Describes one column of a table used by an activity: its name, the alias it gets in the
 * activity's views, its database and mining types and how the activity uses it.
 */
public class Column implements Serializable
{
    private String  _name = null;
    private String  _alias = null;
    private String  _dataType = null;
    private String  _originalDataType = null;
    private String  _miningType = null;
    private int     _dataLength = 0;
    private boolean _isVisible = true;
    private boolean _isInput = true;
    private boolean _isTarget = false;
    private boolean _isSparse = false;
    private boolean _isMissing = false;

    /**
     * The name and alias start out null; the column starts visible and as an input, but not as a
     * target.
     */
    public Column()
    {
    }

    /**
     * A column of the given name; the alias is the name.
     */
    public Column(String name)
    {
        _name = name;
        // The alias starts equal to the name and is not kept in step with it afterwards; setName
        // leaves the alias as it was.
        _alias = name;
    }

    /**
     * Copies every detail of the given column into this one.
     */
    public void update(Column column)
    {
        // The name is copied too, so after the update this column equals the given one. A null
        // column throws a NullPointerException before any field changes.
        _name = column.getName();
        _alias = column.getAlias();
        _dataType = column.getDataType();
        _originalDataType = column.getOriginalDataType();
        _miningType = column.getMiningType();
        _dataLength = column.getDataLength();
        _isVisible = column.getIsVisible();
        _isInput = column.getIsInput();
        _isTarget = column.getIsTarget();
        _isSparse = column.getIsSparse();
        _isMissing = column.getIsMissing();
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String getAlias()
    {
        return _alias;
    }

    public void setAlias(String alias)
    {
        _alias = alias;
    }

    public String getDataType()
    {
        return _dataType;
    }

    public void setDataType(String dataType)
    {
        _dataType = dataType;
    }

    public String getOriginalDataType()
    {
        return _originalDataType;
    }

    public void setOriginalDataType(String originalDataType)
    {
        _originalDataType = originalDataType;
    }

    public String getMiningType()
    {
        return _miningType;
    }

    public void setMiningType(String miningType)
    {
        _miningType = miningType;
    }

    public int getDataLength()
    {
        return _dataLength;
    }

    public void setDataLength(int dataLength)
    {
        _dataLength = dataLength;
    }

    public boolean getIsVisible()
    {
        return _isVisible;
    }

    public void setIsVisible(boolean isVisible)
    {
        _isVisible = isVisible;
    }

    public boolean getIsInput()
    {
        return _isInput;
    }

    public void setIsInput(boolean isInput)
    {
        _isInput = isInput;
    }

    public boolean getIsTarget()
    {
        return _isTarget;
    }

    public void setIsTarget(boolean isTarget)
    {
        _isTarget = isTarget;
    }

    public boolean getIsSparse()
    {
        return _isSparse;
    }

    public void setIsSparse(boolean isSparse)
    {
        _isSparse = isSparse;
    }

    public boolean getIsMissing()
    {
        return _isMissing;
    }

    public void setIsMissing(boolean isMissing)
    {
        _isMissing = isMissing;
    }

    /**
     * Columns are equal when they are of the same kind and have the same name.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // getClass, not instanceof, is compared, so a Mapping never equals a plain Column of the
        // same name.
        if (obj == null || obj.getClass() != getClass())
            return false;
        String name = ((Column)obj).getName();
        // Two columns with null names are equal.
        return (_name == null) ? (name == null) : _name.equals(name);
    }

    public int hashCode()
    {
        // The hash uses only the name, matching equals. Renaming a column while it sits in a
        // hashed set or map key loses it there.
        return (_name == null) ? 0 : _name.hashCode();
    }

    /**
     * The name, as shown in lists and combo boxes.
     */
    public String toString()
    {
        // Returns null for a column that has no name.
        return _name;
    }
}
