/*
 * Creates feature extraction apply settings bound to this factory's connection, with this factory
 * recorded as their creator.
 */
package oracle.dmt.jdm.featureextraction;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;

public class OraFeatureExtractionApplySettingsFactoryImpl extends OraFactory
    implements OraFeatureExtractionApplySettingsFactory
{
    public OraFeatureExtractionApplySettings create() throws JDMException
    {
        return new OraFeatureExtractionApplySettings(getConnection(), this);
    }
}
