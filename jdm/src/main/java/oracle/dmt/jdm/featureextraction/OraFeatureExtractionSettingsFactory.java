package oracle.dmt.jdm.featureextraction;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of feature extraction build settings; OraConnection.getFactory hands out
 * OraFeatureExtractionSettingsFactoryImpl for it.
 */
public interface OraFeatureExtractionSettingsFactory extends Factory
{
    /**
     * Implemented by OraFeatureExtractionSettingsFactoryImpl, which builds new settings on each
     * call.
     */
    public OraFeatureExtractionSettings create() throws JDMException;
}
