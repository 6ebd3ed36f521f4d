/*
 * Creates regression build settings bound to the factory's connection, passing the factory itself
 * along. Each create call returns a new settings object.
 */
package oracle.dmt.jdm.supervised.regression;

import javax.datamining.JDMException;
import javax.datamining.supervised.regression.RegressionSettings;
import javax.datamining.supervised.regression.RegressionSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of regression build settings, loaded by OraConnection.getFactory.
 */
public class OraRegressionSettingsFactory extends OraFactory implements RegressionSettingsFactory
{
    /**
     * Builds settings for the factory's current connection.
     */
    public RegressionSettings create() throws JDMException
    {
        return new OraRegressionSettings(getConnection(), this);
    }
}
