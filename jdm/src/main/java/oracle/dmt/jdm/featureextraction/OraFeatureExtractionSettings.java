/*
 * Carries the feature count of a feature extraction build and moves it into and out of the mining
 * engine's settings map under the FEAT_NUM_FEATURES key.
 */
package oracle.dmt.jdm.featureextraction;

import java.util.Map;

import javax.datamining.JDMException;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningFunction;
import oracle.dmt.jdm.base.OraBuildSettings;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Feature extraction build settings: the number of features to extract; -1 leaves it to the
 * mining engine.
 */
public class OraFeatureExtractionSettings extends OraBuildSettings
{
    public static final String FEAT_NUM_FEATURES = "FEAT_NUM_FEATURES";

    private int m_numberOfFeatures = -1;

    public OraFeatureExtractionSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, OraMiningFunction.featureExtraction);
    }

    public int getNumberOfFeatures()
    {
        return m_numberOfFeatures;
    }

    public void setNumberOfFeatures(int numberOfFeatures) throws JDMException
    {
        // Accepts -1 or any value of 1 or more; 0 and other negatives go to createException, so -1
        // and 5 pass while 0 and -2 do not.
        if (numberOfFeatures < 1 && numberOfFeatures != -1)
            createException(OraJDMBundleKeys.JDM_INVALID_ARGUMENT,
                            new Object[]{"numberOfFeatures", Integer.toString(numberOfFeatures)}, null);
        m_numberOfFeatures = numberOfFeatures;
    }

    protected void addFunctionSettings(Map settings)
    {
        // An unset count of -1 writes no entry, which leaves the key absent from the settings.
        if (m_numberOfFeatures > 0)
            settings.put(FEAT_NUM_FEATURES, Integer.toString(m_numberOfFeatures));
    }

    protected void readFunctionSettings(Map settings)
    {
        String value = (String)settings.get(FEAT_NUM_FEATURES);
        // The value is parsed as a double and truncated, so a stored "5.0" reads back as 5; a
        // missing key resets the count to -1.
        m_numberOfFeatures = (value == null) ? -1 : (int)Double.parseDouble(value);
    }
}
