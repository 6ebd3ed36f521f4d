package oracle.dmt.jdm.algorithm.abn;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of adaptive Bayes network settings; OraConnection.getFactory hands out
 * OraABNSettingsFactoryImpl for it.
 */
public interface OraABNSettingsFactory extends Factory
{
    /**
     * Each call gives new settings with the model type and predictor counts unset.
     */
    public OraABNSettings create() throws JDMException;
}
