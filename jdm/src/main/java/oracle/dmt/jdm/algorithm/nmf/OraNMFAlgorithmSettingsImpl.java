/*
 * Holds the non-negative matrix factorization settings and converts them to and from the map of
 * engine settings. Each field stays null until it is set or read, and its getter then reports the
 * engine default: 50 iterations, a tolerance of 0.05 and a seed of -1. addSettings passes the
 * three fields to the inherited put, and readSettings replaces all three from the map.
 */
package oracle.dmt.jdm.algorithm.nmf;

import java.util.Map;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.base.OraAlgorithmSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Non-negative matrix factorization settings: the largest number of iterations, the convergence
 * tolerance and the seed of the random start.
 */
public class OraNMFAlgorithmSettingsImpl extends OraAlgorithmSettings implements OraNMFAlgorithmSettings
{
    public static final String NMFS_NUM_ITERATIONS = "NMFS_NUM_ITERATIONS";
    public static final String NMFS_CONV_TOLERANCE = "NMFS_CONV_TOLERANCE";
    public static final String NMFS_RANDOM_SEED    = "NMFS_RANDOM_SEED";

    /** The engine's values when none is set. */
    private static final long   DEFAULT_NUM_ITERATIONS = 50;
    private static final double DEFAULT_CONV_TOLERANCE = 0.05;
    private static final long   DEFAULT_RANDOM_SEED    = -1;

    /**
     * Kept as Long, so the counts and seeds read back need no narrowing.
     */
    private Long   m_maxNumberOfIterations   = null;
    private Double m_minConvergenceTolerance = null;
    private Long   m_seedValue               = null;

    public OraNMFAlgorithmSettingsImpl(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, OraMiningAlgorithm.nonNegativeMatrixFactorization);
    }

    public long getMaxNumberOfIterations()
    {
        // The getters never return null: an unset iteration count reports 50.
        return (m_maxNumberOfIterations == null) ? DEFAULT_NUM_ITERATIONS : m_maxNumberOfIterations.longValue();
    }

    public void setMaxNumberOfIterations(long maxNumberOfIterations)
    {
        m_maxNumberOfIterations = Long.valueOf(maxNumberOfIterations);
    }

    public double getMinConvergenceTolerance()
    {
        return (m_minConvergenceTolerance == null) ? DEFAULT_CONV_TOLERANCE : m_minConvergenceTolerance.doubleValue();
    }

    public void setMinConvergenceTolerance(double minConvergenceTolerance)
    {
        m_minConvergenceTolerance = Double.valueOf(minConvergenceTolerance);
    }

    public long getSeedValue()
    {
        return (m_seedValue == null) ? DEFAULT_RANDOM_SEED : m_seedValue.longValue();
    }

    public void setSeedValue(long seedValue)
    {
        m_seedValue = Long.valueOf(seedValue);
    }

    public void addSettings(Map settings)
    {
        put(settings, NMFS_NUM_ITERATIONS, m_maxNumberOfIterations);
        put(settings, NMFS_CONV_TOLERANCE, m_minConvergenceTolerance);
        put(settings, NMFS_RANDOM_SEED, m_seedValue);
    }

    public void readSettings(Map settings)
    {
        // Each field is replaced by what the map yields; where getLong or getDouble gives null, a
        // value set earlier is cleared and the getter falls back to its default.
        m_maxNumberOfIterations = getLong(settings, NMFS_NUM_ITERATIONS);
        m_minConvergenceTolerance = getDouble(settings, NMFS_CONV_TOLERANCE);
        m_seedValue = getLong(settings, NMFS_RANDOM_SEED);
    }
}
