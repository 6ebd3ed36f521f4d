/*
 * Defines the two kinds of output that a feature extraction apply can map to a column, as shared
 * constants that can be listed or looked up by name.
 */
package oracle.dmt.jdm.featureextraction;

import javax.datamining.Enum;
import javax.datamining.JDMException;

/**
 * What a feature extraction apply writes for a feature: its identifier or how well the case
 * matches it.
 */
public class OraFeatureExtractionApplyContent extends Enum
{
    public static final OraFeatureExtractionApplyContent featureIdentifier =
        new OraFeatureExtractionApplyContent("featureIdentifier");
    public static final OraFeatureExtractionApplyContent matchQuality =
        new OraFeatureExtractionApplyContent("matchQuality");

    /**
     * Both listing and lookup use this array, so a new constant must be added here for valueOf to
     * find it; values hands out a clone, so callers cannot alter the shared array.
     */
    private static final OraFeatureExtractionApplyContent[] s_values = { featureIdentifier, matchQuality };

    protected OraFeatureExtractionApplyContent(String name)
    {
        super(name);
    }

    public static OraFeatureExtractionApplyContent[] values()
    {
        return s_values.clone();
    }

    public static OraFeatureExtractionApplyContent valueOf(String name) throws JDMException
    {
        return (OraFeatureExtractionApplyContent)find(s_values, name);
    }
}
