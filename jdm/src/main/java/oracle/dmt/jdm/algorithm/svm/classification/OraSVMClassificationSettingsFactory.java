/*
 * Each call to create builds a new support vector machine classification settings object on this
 * factory's connection, passing the factory itself along.
 */
package oracle.dmt.jdm.algorithm.svm.classification;

import javax.datamining.JDMException;
import javax.datamining.algorithm.svm.classification.SVMClassificationSettings;
import javax.datamining.algorithm.svm.classification.SVMClassificationSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of support vector machine classification settings, loaded by OraConnection.getFactory.
 */
public class OraSVMClassificationSettingsFactory extends OraFactory implements SVMClassificationSettingsFactory
{
    public SVMClassificationSettings create() throws JDMException
    {
        return new OraSVMClassificationSettings(getConnection(), this);
    }
}
