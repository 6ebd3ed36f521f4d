/*
 * Creates physical attributes after checking the column name through the connection's validation
 * handler, so a name that fails the check throws before any attribute is built.
 */
package oracle.dmt.jdm.data;

import javax.datamining.JDMException;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.PhysicalAttribute;
import javax.datamining.data.PhysicalAttributeFactory;
import javax.datamining.data.PhysicalAttributeRole;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of physical attributes, loaded by OraConnection.getFactory.
 */
public class OraPhysicalAttributeFactory extends OraFactory implements PhysicalAttributeFactory
{
    public PhysicalAttribute create(String name, AttributeDataType dataType, PhysicalAttributeRole role)
        throws JDMException
    {
        // Only the name is checked here; data type and role are passed to the attribute as given,
        // null included.
        getConnection().getValidationHandler().validateTableColumnName(name, "name");
        return new OraPhysicalAttribute(getConnection(), this, name, dataType, role);
    }
}
