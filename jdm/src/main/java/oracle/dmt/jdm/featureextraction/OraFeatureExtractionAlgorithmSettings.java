package oracle.dmt.jdm.featureextraction;

import javax.datamining.base.AlgorithmSettings;

/**
 * Algorithm settings of a feature extraction build.
 */
public interface OraFeatureExtractionAlgorithmSettings extends AlgorithmSettings
{
}
