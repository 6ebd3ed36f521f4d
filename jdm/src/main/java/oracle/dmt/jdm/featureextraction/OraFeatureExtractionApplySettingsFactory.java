package oracle.dmt.jdm.featureextraction;

import javax.datamining.Factory;
import javax.datamining.JDMException;

/**
 * Factory of feature extraction apply settings; OraConnection.getFactory hands out
 * OraFeatureExtractionApplySettingsFactoryImpl for it.
 */
public interface OraFeatureExtractionApplySettingsFactory extends Factory
{
    /**
     * Implemented by OraFeatureExtractionApplySettingsFactoryImpl, which builds new settings on
     * each call.
     */
    public OraFeatureExtractionApplySettings create() throws JDMException;
}
