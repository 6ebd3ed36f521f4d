/*
 * Each call to create builds a new support vector machine regression settings object on this
 * factory's connection, passing the factory itself along.
 */
package oracle.dmt.jdm.algorithm.svm.regression;

import javax.datamining.JDMException;
import javax.datamining.algorithm.svm.regression.SVMRegressionSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of support vector machine regression settings, loaded by OraConnection.getFactory.
 */
public class OraSVMRegressionSettingsFactory extends OraFactory implements SVMRegressionSettingsFactory
{
    public OraSVMRegressionSettings create() throws JDMException
    {
        return new OraSVMRegressionSettings(getConnection(), this);
    }
}
