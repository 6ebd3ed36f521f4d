/*
 * Creates classification build settings bound to this factory's connection, passing the factory
 * itself in as their creator.
 */
package oracle.dmt.jdm.supervised.classification;

import javax.datamining.JDMException;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of classification build settings, loaded by OraConnection.getFactory.
 */
public class OraClassificationSettingsFactory extends OraFactory implements ClassificationSettingsFactory
{
    public ClassificationSettings create() throws JDMException
    {
        // Each call returns a new settings object with no target set.
        return new OraClassificationSettings(getConnection(), this);
    }
}
