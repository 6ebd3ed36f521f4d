/*
 * Keeps the decision tree build settings and turns them into settings map entries and back. Each
 * setting stays unset until a setter or readSettings gives it a value. While a setting is unset,
 * its getter falls back to a fixed value, but addSettings passes the fields themselves and never
 * the fallbacks. Node sizes are kept twice, as a count of cases and as a percentage, and the
 * SizeUnit argument chooses between them.
 */
package oracle.dmt.jdm.algorithm.tree;

import java.util.Map;

import javax.datamining.MiningAlgorithm;
import javax.datamining.SizeUnit;
import javax.datamining.algorithm.tree.TreeHomogeneityMetric;
import javax.datamining.algorithm.tree.TreeSettings;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.base.OraAlgorithmSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Decision tree settings: the homogeneity metric, the largest depth, and the smallest node sizes,
 * each as a count of cases and as a percentage of them.
 */
public class OraTreeSettings extends OraAlgorithmSettings implements TreeSettings
{
    /**
     * Setting names used as keys in the settings map.
     */
    public static final String TREE_IMPURITY_METRIC   = "TREE_IMPURITY_METRIC";
    public static final String TREE_TERM_MAX_DEPTH    = "TREE_TERM_MAX_DEPTH";
    public static final String TREE_TERM_MINREC_NODE  = "TREE_TERM_MINREC_NODE";
    public static final String TREE_TERM_MINPCT_NODE  = "TREE_TERM_MINPCT_NODE";
    public static final String TREE_TERM_MINREC_SPLIT = "TREE_TERM_MINREC_SPLIT";
    public static final String TREE_TERM_MINPCT_SPLIT = "TREE_TERM_MINPCT_SPLIT";

    /**
     * Map values for the metric: entropy is written as TREE_IMPURITY_ENTROPY, and any other metric
     * as TREE_IMPURITY_GINI.
     */
    public static final String TREE_IMPURITY_GINI    = "TREE_IMPURITY_GINI";
    public static final String TREE_IMPURITY_ENTROPY = "TREE_IMPURITY_ENTROPY";

    /** The engine's values when none is set. */
    private static final int    DEFAULT_MAX_DEPTH    = 7;
    private static final double DEFAULT_MINREC_NODE  = 10;
    private static final double DEFAULT_MINPCT_NODE  = 0.05;
    private static final double DEFAULT_MINREC_SPLIT = 20;
    private static final double DEFAULT_MINPCT_SPLIT = 0.1;

    /**
     * Each field stays null until it is set, and a null field makes its getter return the matching
     * DEFAULT value.
     */
    private TreeHomogeneityMetric m_metric         = null;
    private Integer               m_maxDepth       = null;
    private Double                m_minRecNode     = null;
    private Double                m_minPctNode     = null;
    private Double                m_minRecSplit    = null;
    private Double                m_minPctSplit    = null;

    public OraTreeSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, MiningAlgorithm.decisionTree);
    }

    /**
     * Gini is the engine's metric when none is set.
     */
    public TreeHomogeneityMetric getBuildHomogeneityMetric()
    {
        return (m_metric == null) ? TreeHomogeneityMetric.gini : m_metric;
    }

    public void setBuildHomogeneityMetric(TreeHomogeneityMetric metric)
    {
        m_metric = metric;
    }

    public int getMaxDepth()
    {
        // With no depth set this returns 7. A depth set to null through the Integer setter makes
        // the field unset again.
        return (m_maxDepth == null) ? DEFAULT_MAX_DEPTH : m_maxDepth.intValue();
    }

    public void setMaxDepth(Integer maxDepth)
    {
        m_maxDepth = maxDepth;
    }

    /**
     * The smallest number of cases, or percentage of cases, that a node may hold.
     */
    public double getMinNodeSize(SizeUnit unit)
    {
        // Only SizeUnit.percentage selects the percentage. Any other unit, null included, reads
        // the count, so getMinNodeSize(null) returns 10 when nothing is set.
        if (SizeUnit.percentage.equals(unit))
            return (m_minPctNode == null) ? DEFAULT_MINPCT_NODE : m_minPctNode.doubleValue();
        return (m_minRecNode == null) ? DEFAULT_MINREC_NODE : m_minRecNode.doubleValue();
    }

    /**
     * The count and the percentage are kept apart, so both can be set.
     */
    public void setMinNodeSize(double size, SizeUnit unit)
    {
        // Calling equals on the constant keeps a null unit from failing; a null unit stores the
        // value as a count.
        if (SizeUnit.percentage.equals(unit))
            m_minPctNode = Double.valueOf(size);
        else
            m_minRecNode = Double.valueOf(size);
    }

    /**
     * The smallest number of cases, or percentage of cases, that a node must hold to be split.
     */
    public double getMinNodeSizeForSplit(SizeUnit unit)
    {
        // The unit is chosen the same way as in getMinNodeSize. With nothing set, a percentage
        // request gives 0.1 and any other unit gives 20.
        if (SizeUnit.percentage.equals(unit))
            return (m_minPctSplit == null) ? DEFAULT_MINPCT_SPLIT : m_minPctSplit.doubleValue();
        return (m_minRecSplit == null) ? DEFAULT_MINREC_SPLIT : m_minRecSplit.doubleValue();
    }

    public void setMinNodeSizeForSplit(double size, SizeUnit unit)
    {
        if (SizeUnit.percentage.equals(unit))
            m_minPctSplit = Double.valueOf(size);
        else
            m_minRecSplit = Double.valueOf(size);
    }

    public void addSettings(Map settings)
    {
        // The metric is written only when it has been set.
        if (m_metric != null)
            settings.put(TREE_IMPURITY_METRIC, TreeHomogeneityMetric.entropy.equals(m_metric)
                                               ? TREE_IMPURITY_ENTROPY : TREE_IMPURITY_GINI);
        put(settings, TREE_TERM_MAX_DEPTH, m_maxDepth);
        // Counts are rounded to a whole number before they are written, so a count of 10.6 is sent
        // as 11 and 10.4 as 10.
        put(settings, TREE_TERM_MINREC_NODE, (m_minRecNode == null) ? null : Long.valueOf(Math.round(m_minRecNode.doubleValue())));
        put(settings, TREE_TERM_MINPCT_NODE, m_minPctNode);
        put(settings, TREE_TERM_MINREC_SPLIT, (m_minRecSplit == null) ? null : Long.valueOf(Math.round(m_minRecSplit.doubleValue())));
        put(settings, TREE_TERM_MINPCT_SPLIT, m_minPctSplit);
    }

    public void readSettings(Map settings)
    {
        String metric = (String)settings.get(TREE_IMPURITY_METRIC);
        // A stored metric other than the entropy value reads back as gini. A missing entry leaves
        // the metric unset.
        m_metric = (metric == null) ? null :
                   (TREE_IMPURITY_ENTROPY.equals(metric) ? TreeHomogeneityMetric.entropy : TreeHomogeneityMetric.gini);
        // The depth is read as a Long and narrowed to an int.
        Long depth = getLong(settings, TREE_TERM_MAX_DEPTH);
        m_maxDepth = (depth == null) ? null : Integer.valueOf(depth.intValue());
        // Counts come back through getDouble into Double fields, even though addSettings wrote
        // them as rounded Longs.
        m_minRecNode = getDouble(settings, TREE_TERM_MINREC_NODE);
        m_minPctNode = getDouble(settings, TREE_TERM_MINPCT_NODE);
        m_minRecSplit = getDouble(settings, TREE_TERM_MINREC_SPLIT);
        m_minPctSplit = getDouble(settings, TREE_TERM_MINPCT_SPLIT);
    }
}
