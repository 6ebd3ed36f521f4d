package oracle.dmt.jdm.featureextraction;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

/**
 * The class OraConnection.getFactory hands out for the build settings factory interface.
 */
public class OraFeatureExtractionSettingsFactoryImpl extends OraFactory implements OraFeatureExtractionSettingsFactory
{
    public OraFeatureExtractionSettings create() throws JDMException
    {
        return new OraFeatureExtractionSettings(getConnection(), this);
    }
}
