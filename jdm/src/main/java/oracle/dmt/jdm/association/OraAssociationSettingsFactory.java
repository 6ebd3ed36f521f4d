/*
 * Each call to create builds a new association build settings object on this factory's connection,
 * passing the factory itself along.
 */
package oracle.dmt.jdm.association;

import javax.datamining.JDMException;
import javax.datamining.association.AssociationSettings;
import javax.datamining.association.AssociationSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of association rules build settings, loaded by OraConnection.getFactory.
 */
public class OraAssociationSettingsFactory extends OraFactory implements AssociationSettingsFactory
{
    public AssociationSettings create() throws JDMException
    {
        return new OraAssociationSettings(getConnection(), this);
    }
}
