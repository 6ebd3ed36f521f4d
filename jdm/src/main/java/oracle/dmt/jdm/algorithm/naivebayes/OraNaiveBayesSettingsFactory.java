/*
 * Creates a new naive Bayes settings object on each call, bound to this factory's connection and
 * returned under the mining API's NaiveBayesSettings interface.
 */
package oracle.dmt.jdm.algorithm.naivebayes;

import javax.datamining.JDMException;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettings;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettingsFactory;

import oracle.dmt.jdm.OraFactory;

/**
 * Factory of naive Bayes settings, loaded by OraConnection.getFactory.
 */
public class OraNaiveBayesSettingsFactory extends OraFactory implements NaiveBayesSettingsFactory
{
    public NaiveBayesSettings create() throws JDMException
    {
        return new OraNaiveBayesSettings(getConnection(), this);
    }
}
