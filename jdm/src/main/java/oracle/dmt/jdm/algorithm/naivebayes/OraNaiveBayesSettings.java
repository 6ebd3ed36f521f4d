/*
 * Holds the two naive Bayes thresholds and converts them to and from the map of engine settings.
 * Each stays null until it is set or read, and its getter then reports 0.01. The setters check the
 * range 0 to 1 through the validation handler before storing, and readSettings replaces both
 * thresholds from the map.
 */
package oracle.dmt.jdm.algorithm.naivebayes;

import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraAlgorithmSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Naive Bayes settings: the fractions of cases under which single values and pairs of values are
 * ignored.
 */
public class OraNaiveBayesSettings extends OraAlgorithmSettings implements NaiveBayesSettings
{
    public static final String NABS_SINGLETON_THRESHOLD = "NABS_SINGLETON_THRESHOLD";
    public static final String NABS_PAIRWISE_THRESHOLD  = "NABS_PAIRWISE_THRESHOLD";

    /** The engine's thresholds when none is set. */
    private static final float DEFAULT_THRESHOLD = 0.01f;

    /**
     * Null means not set, so the getter reports the engine's 0.01 instead.
     */
    private Float m_singletonThreshold = null;
    private Float m_pairwiseThreshold  = null;

    public OraNaiveBayesSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningAlgorithm.naiveBayes);
    }

    public float getSingletonThreshold()
    {
        return (m_singletonThreshold == null) ? DEFAULT_THRESHOLD : m_singletonThreshold.floatValue();
    }

    public void setSingletonThreshold(float threshold) throws JDMException
    {
        // Checked before the assignment, so a value such as 1.5 that makes validateRange throw
        // leaves the old threshold in place.
        getValidationHandler().validateRange(threshold, 0, 1, "singletonThreshold");
        m_singletonThreshold = Float.valueOf(threshold);
    }

    public float getPairwiseThreshold()
    {
        return (m_pairwiseThreshold == null) ? DEFAULT_THRESHOLD : m_pairwiseThreshold.floatValue();
    }

    public void setPairwiseThreshold(float threshold) throws JDMException
    {
        getValidationHandler().validateRange(threshold, 0, 1, "pairwiseThreshold");
        m_pairwiseThreshold = Float.valueOf(threshold);
    }

    public void addSettings(Map settings)
    {
        put(settings, NABS_SINGLETON_THRESHOLD, m_singletonThreshold);
        put(settings, NABS_PAIRWISE_THRESHOLD, m_pairwiseThreshold);
    }

    public void readSettings(Map settings)
    {
        Double value = getDouble(settings, NABS_SINGLETON_THRESHOLD);
        // The setting comes back as a Double and is narrowed to float, so 0.01 reads back as the
        // nearest float to it; where getDouble gives null, the threshold is cleared.
        m_singletonThreshold = (value == null) ? null : Float.valueOf(value.floatValue());
        value = getDouble(settings, NABS_PAIRWISE_THRESHOLD);
        m_pairwiseThreshold = (value == null) ? null : Float.valueOf(value.floatValue());
    }
}
