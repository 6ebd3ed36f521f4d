/*
 * Keeps the values of a categorical attribute in the order they were first added, with each
 * value's property in a parallel vector. Adding an existing value replaces only its property, so
 * values stay unique and their indexes stay stable.
 */
package oracle.dmt.jdm.data;

import java.util.Vector;

import javax.datamining.JDMException;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.CategoryProperty;
import javax.datamining.data.CategorySet;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * The values of a categorical attribute, in the order added, each with its property.
 */
public class OraCategorySet extends OraDMObject implements CategorySet
{
    private AttributeDataType m_dataType   = null;
    /**
     * Entries at the same index in m_values and m_properties describe one category, and
     * addCategory grows both vectors together.
     */
    private Vector            m_values     = new Vector();
    private Vector            m_properties = new Vector();

    public OraCategorySet(OraConnection dmeConn, AttributeDataType dataType)
    {
        this(dmeConn, null, dataType);
    }

    public OraCategorySet(OraConnection dmeConn, OraFactory factory, AttributeDataType dataType)
    {
        super(dmeConn, factory);
        m_dataType = dataType;
    }

    public AttributeDataType getDataType()
    {
        return m_dataType;
    }

    /**
     * Adds a value; a value already in the set only gets the new property.
     */
    public void addCategory(Object value, CategoryProperty property) throws JDMException
    {
        // indexOf compares with equals, so Integer 1 and Long 1 count as different values.
        int index = m_values.indexOf(value);
        if (index != -1)
        {
            m_properties.setElementAt(property, index);
            return;
        }
        m_values.add(value);
        m_properties.add(property);
    }

    public Object[] getValues()
    {
        // toArray returns a new array, so changing that array leaves the set as it was.
        return m_values.toArray();
    }

    public Object getValue(int index) throws JDMException
    {
        // An index outside the set, such as 3 in a set of size 3, is reported through
        // createException.
        if (index < 0 || index >= m_values.size())
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{"index", Integer.toString(index)}, null);
        return m_values.elementAt(index);
    }

    public int getSize()
    {
        return m_values.size();
    }
}
