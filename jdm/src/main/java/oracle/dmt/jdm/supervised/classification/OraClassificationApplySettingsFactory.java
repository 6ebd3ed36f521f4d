/*
 * Creates classification apply settings bound to this factory's connection, passing the factory
 * itself in as their creator.
 */
package oracle.dmt.jdm.supervised.classification;

import javax.datamining.JDMException;
import javax.datamining.supervised.classification.ClassificationApplySettings;
import javax.datamining.supervised.classification.ClassificationApplySettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of classification apply settings, loaded by OraConnection.getFactory.
 */
public class OraClassificationApplySettingsFactory extends OraFactory implements ClassificationApplySettingsFactory
{
    public ClassificationApplySettings create() throws JDMException
    {
        // Each call returns a new settings object with no mappings.
        return new OraClassificationApplySettings(getConnection(), this);
    }
}
