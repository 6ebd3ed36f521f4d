/*
 * Holds one column of a physical data set as a name, data type and role, tied to a connection and
 * the factory that made it; the constructor sets all three, and nothing here changes them
 * afterwards.
 */
package oracle.dmt.jdm.data;

import javax.datamining.data.AttributeDataType;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalAttributeRole;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * A column of a physical data set, with its data type and its role (for example the case id).
 */
public class OraPhysicalAttribute extends OraDMObject implements PhysicalAttribute
{
    private String                m_name;
    private AttributeDataType     m_dataType;
    private PhysicalAttributeRole m_role;

    /**
     * Factory and role may be null: columns imported from the data dictionary by
     * OraPhysicalDataSet are built with neither.
     */
    public OraPhysicalAttribute(OraConnection dmeConn, OraFactory factory, String name,
                                AttributeDataType dataType, PhysicalAttributeRole role)
    {
        super(dmeConn, factory);
        m_name = name;
        m_dataType = dataType;
        m_role = role;
    }

    public String getName()
    {
        return m_name;
    }

    public AttributeDataType getDataType()
    {
        return m_dataType;
    }

    public PhysicalAttributeRole getRole()
    {
        return m_role;
    }
}
