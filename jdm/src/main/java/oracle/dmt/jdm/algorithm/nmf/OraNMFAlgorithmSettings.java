package oracle.dmt.jdm.algorithm.nmf;

import oracle.dmt.jdm.featureextraction.OraFeatureExtractionAlgorithmSettings;

/**
 * Non-negative matrix factorization settings, as read back from a build; the factory hands out
 * OraNMFAlgorithmSettingsImpl, which also sets them.
 */
public interface OraNMFAlgorithmSettings extends OraFeatureExtractionAlgorithmSettings
{
    /**
     * Only getters here. The setters are on OraNMFAlgorithmSettingsImpl, so setting values needs
     * that class.
     */
    public long getMaxNumberOfIterations();

    public double getMinConvergenceTolerance();

    public long getSeedValue();
}
