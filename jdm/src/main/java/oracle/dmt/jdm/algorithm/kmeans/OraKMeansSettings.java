/*
 * Holds the k-means settings a caller sets and converts them to and from the map of engine
 * settings. Every field stays null until it is set or read, and each getter then reports the
 * engine default, such as 3 iterations or a tolerance of 0.01. addSettings writes the distance
 * function and split criterion as setting strings and hands the numbers to the inherited put.
 * readSettings replaces every field from the map and turns the strings back through
 * toDistanceFunction and the split criterion test. toSettingValue and toDistanceFunction are
 * inverses, so a function written out reads back as the same function.
 */
package oracle.dmt.jdm.algorithm.kmeans;

import java.util.Map;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;
import javax.datamining.algorithm.kmeans.KMeansSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraAlgorithmSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * k-means settings: distance function, iterations and error tolerance of each split, split
 * criterion, histogram bins, block growth and the support an attribute needs in a cluster rule.
 */
public class OraKMeansSettings extends OraAlgorithmSettings implements KMeansSettings
{
    public static final String KMNS_DISTANCE             = "KMNS_DISTANCE";
    public static final String KMNS_ITERATIONS           = "KMNS_ITERATIONS";
    public static final String KMNS_CONV_TOLERANCE       = "KMNS_CONV_TOLERANCE";
    public static final String KMNS_SPLIT_CRITERION      = "KMNS_SPLIT_CRITERION";
    public static final String KMNS_NUM_BINS             = "KMNS_NUM_BINS";
    public static final String KMNS_BLOCK_GROWTH         = "KMNS_BLOCK_GROWTH";
    public static final String KMNS_MIN_PCT_ATTR_SUPPORT = "KMNS_MIN_PCT_ATTR_SUPPORT";

    /**
     * Values of the split criterion setting; the distance setting strings are not listed here but
     * are built from the function names.
     */
    public static final String KMNS_EUCLIDEAN = "KMNS_EUCLIDEAN";
    public static final String KMNS_VARIANCE  = "KMNS_VARIANCE";
    public static final String KMNS_SIZE      = "KMNS_SIZE";

    /** The engine's values when none is set. */
    private static final int    DEFAULT_ITERATIONS      = 3;
    private static final double DEFAULT_CONV_TOLERANCE  = 0.01;
    private static final int    DEFAULT_NUM_BINS        = 10;
    private static final int    DEFAULT_BLOCK_GROWTH    = 2;
    private static final double DEFAULT_MIN_PCT_SUPPORT = 0.1;

    /**
     * Null in any of these means not set; readSettings also leaves a field null when the map
     * yields nothing for it.
     */
    private ClusteringDistanceFunction m_distanceFunction = null;
    private Integer           m_maxNumberOfIterations     = null;
    private Double            m_minErrorTolerance         = null;
    private OraSplitCriterion m_splitCriterion            = null;
    private Integer           m_numberOfBins              = null;
    private Integer           m_blockGrowth               = null;
    private Double            m_minPercentageAttrSupport  = null;

    public OraKMeansSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningAlgorithm.kMeans);
    }

    /**
     * Euclidean distance is the engine's function when none is set.
     */
    public ClusteringDistanceFunction getDistanceFunction()
    {
        return (m_distanceFunction == null) ? ClusteringDistanceFunction.euclidean : m_distanceFunction;
    }

    public void setDistanceFunction(ClusteringDistanceFunction distanceFunction)
    {
        m_distanceFunction = distanceFunction;
    }

    public int getMaxNumberOfIterations()
    {
        return (m_maxNumberOfIterations == null) ? DEFAULT_ITERATIONS : m_maxNumberOfIterations.intValue();
    }

    public void setMaxNumberOfIterations(int maxNumberOfIterations)
    {
        // Storing a value makes the field non-null, so the getter stops reporting the default.
        m_maxNumberOfIterations = Integer.valueOf(maxNumberOfIterations);
    }

    public double getMinErrorTolerance()
    {
        return (m_minErrorTolerance == null) ? DEFAULT_CONV_TOLERANCE : m_minErrorTolerance.doubleValue();
    }

    public void setMinErrorTolerance(double minErrorTolerance)
    {
        m_minErrorTolerance = Double.valueOf(minErrorTolerance);
    }

    /**
     * Variance is the engine's criterion when none is set.
     */
    public OraSplitCriterion getSplitCriterion()
    {
        return (m_splitCriterion == null) ? OraSplitCriterion.variance : m_splitCriterion;
    }

    public void setSplitCriterion(OraSplitCriterion splitCriterion)
    {
        m_splitCriterion = splitCriterion;
    }

    public int getNumberOfBins()
    {
        return (m_numberOfBins == null) ? DEFAULT_NUM_BINS : m_numberOfBins.intValue();
    }

    public void setNumberOfBins(int numberOfBins)
    {
        m_numberOfBins = Integer.valueOf(numberOfBins);
    }

    public int getBlockGrowth()
    {
        return (m_blockGrowth == null) ? DEFAULT_BLOCK_GROWTH : m_blockGrowth.intValue();
    }

    public void setBlockGrowth(int blockGrowth)
    {
        m_blockGrowth = Integer.valueOf(blockGrowth);
    }

    /**
     * The smallest share of a cluster's cases in which an attribute must be present for it to
     * appear in the cluster's rule.
     */
    public double getMinPercentageAtrrSupport()
    {
        return (m_minPercentageAttrSupport == null) ? DEFAULT_MIN_PCT_SUPPORT
                                                    : m_minPercentageAttrSupport.doubleValue();
    }

    public void setMinPercentageAtrrSupport(double minPercentageAttrSupport)
    {
        m_minPercentageAttrSupport = Double.valueOf(minPercentageAttrSupport);
    }

    public void addSettings(Map settings)
    {
        // The setting string is derived from the function's name, e.g. euclidean becomes
        // KMNS_EUCLIDEAN; an unset function writes nothing.
        if (m_distanceFunction != null)
            settings.put(KMNS_DISTANCE, toSettingValue(m_distanceFunction.name()));
        put(settings, KMNS_ITERATIONS, m_maxNumberOfIterations);
        put(settings, KMNS_CONV_TOLERANCE, m_minErrorTolerance);
        if (m_splitCriterion != null)
            settings.put(KMNS_SPLIT_CRITERION, OraSplitCriterion.size.equals(m_splitCriterion) ? KMNS_SIZE : KMNS_VARIANCE);
        put(settings, KMNS_NUM_BINS, m_numberOfBins);
        put(settings, KMNS_BLOCK_GROWTH, m_blockGrowth);
        put(settings, KMNS_MIN_PCT_ATTR_SUPPORT, m_minPercentageAttrSupport);
    }

    public void readSettings(Map settings)
    {
        // Always replaced, so a map without KMNS_DISTANCE clears a function set earlier.
        m_distanceFunction = toDistanceFunction((String)settings.get(KMNS_DISTANCE));
        Long value = getLong(settings, KMNS_ITERATIONS);
        // Narrowed from long to int, as are the bin count and block growth below.
        m_maxNumberOfIterations = (value == null) ? null : Integer.valueOf(value.intValue());
        m_minErrorTolerance = getDouble(settings, KMNS_CONV_TOLERANCE);
        String criterion = (String)settings.get(KMNS_SPLIT_CRITERION);
        // A present string other than KMNS_SIZE reads back as variance, while an absent one leaves
        // the criterion unset.
        m_splitCriterion = (criterion == null) ? null :
                           (KMNS_SIZE.equals(criterion) ? OraSplitCriterion.size : OraSplitCriterion.variance);
        value = getLong(settings, KMNS_NUM_BINS);
        m_numberOfBins = (value == null) ? null : Integer.valueOf(value.intValue());
        value = getLong(settings, KMNS_BLOCK_GROWTH);
        m_blockGrowth = (value == null) ? null : Integer.valueOf(value.intValue());
        // The support share comes back as the Double getDouble gives, with no narrowing.
        m_minPercentageAttrSupport = getDouble(settings, KMNS_MIN_PCT_ATTR_SUPPORT);
    }

    /**
     * The setting value of a distance function, e.g. euclidean gives KMNS_EUCLIDEAN and
     * fastCosine gives KMNS_FAST_COSINE.
     */
    private static String toSettingValue(String functionName)
    {
        // Walks the camel-case name, putting an underscore before each uppercase letter and
        // upper-casing every letter: fastCosine gives FAST, then _ before C, so KMNS_FAST_COSINE.
        StringBuffer buf = new StringBuffer("KMNS_");
        for (int i = 0; i < functionName.length(); i++)
        {
            char c = functionName.charAt(i);
            if (Character.isUpperCase(c))
                buf.append('_');
            buf.append(Character.toUpperCase(c));
        }
        return buf.toString();
    }

    /**
     * The distance function of a setting value, the reverse of toSettingValue; a value the mining
     * API has no function for gives null.
     */
    private static ClusteringDistanceFunction toDistanceFunction(String settingValue)
    {
        // A null value, or one without the KMNS_ prefix, has no distance function here and gives
        // null.
        if (settingValue == null || !settingValue.startsWith("KMNS_"))
            return null;
        StringBuffer buf = new StringBuffer();
        // The rest is lower-cased so that each letter after an underscore can be raised again:
        // fast_cosine gives fastCosine.
        String rest = settingValue.substring("KMNS_".length()).toLowerCase();
        boolean upper = false;
        for (int i = 0; i < rest.length(); i++)
        {
            char c = rest.charAt(i);
            // Underscores are dropped and only mark the next letter for upper case; consecutive
            // underscores still raise just one letter.
            if (c == '_')
                upper = true;
            else
            {
                buf.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        // A name the mining API does not know makes valueOf throw JDMException, which is turned
        // into null so that reading settings does not fail.
        try
        {
            return ClusteringDistanceFunction.valueOf(buf.toString());
        }
        catch (JDMException e)
        {
            return null;
        }
    }
}
