package oracle.dmt.jdm.algorithm.nmf;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of non-negative matrix factorization settings; OraConnection.getFactory hands out
 * OraNMFAlgorithmSettingsFactoryImpl for it.
 */
public interface OraNMFAlgorithmSettingsFactory extends Factory
{
    /**
     * OraNMFAlgorithmSettingsFactoryImpl returns an OraNMFAlgorithmSettingsImpl, which also has
     * the setters.
     */
    public OraNMFAlgorithmSettings create() throws JDMException;
}
