/*
 * Creates regression apply settings bound to this factory's connection.
 */
package oracle.dmt.jdm.supervised.regression;

import javax.datamining.JDMException;
import javax.datamining.supervised.regression.RegressionApplySettings;
import javax.datamining.supervised.regression.RegressionApplySettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of regression apply settings, loaded by OraConnection.getFactory.
 */
public class OraRegressionApplySettingsFactory extends OraFactory implements RegressionApplySettingsFactory
{
    public RegressionApplySettings create() throws JDMException
    {
        return new OraRegressionApplySettings(getConnection(), this);
    }
}
