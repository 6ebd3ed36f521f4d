package oracle.dmt.jdm.clustering;

import javax.datamining.JDMException;
import javax.datamining.clustering.Cluster;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.Rule;
import javax.datamining.statistics.AttributeStatisticsSet;

/**
 * A cluster of a clustering model: its place in the hierarchy, its number of cases, its rule, the
 * split predicate that separates it from its sibling and the histograms of its attributes.
 */
public class OraCluster implements Cluster
{
    private OraClusteringModel m_model;
    private int                m_clusterId;
    private int                m_parentId;
    private int                m_level;
    private long               m_caseCount;
    private double             m_ruleSupport;
    private double             m_ruleConfidence;
    /**
     * The predicate is marked as read by the flag, not by a null check, because null is a valid
     * result for the root. This way it is read at most once.
     */
    private Predicate          m_splitPredicate = null;
    private boolean            m_splitLoaded    = false;
    /**
     * Null until first asked for; a null result is fetched again on the next call.
     */
    private AttributeStatisticsSet m_statistics = null;

    /**
     * Package-private: only code in the clustering package makes clusters.
     */
    OraCluster(OraClusteringModel model, int clusterId, int parentId, int level, long caseCount,
               double ruleSupport, double ruleConfidence)
    {
        m_model = model;
        m_clusterId = clusterId;
        m_parentId = parentId;
        m_level = level;
        m_caseCount = caseCount;
        m_ruleSupport = ruleSupport;
        m_ruleConfidence = ruleConfidence;
    }

    public int getClusterId()
    {
        return m_clusterId;
    }

    /**
     * The id of the parent cluster, or -1 for the root.
     */
    public int getParentId()
    {
        return m_parentId;
    }

    public long getCaseCount()
    {
        return m_caseCount;
    }

    public int getLevel()
    {
        return m_level;
    }

    public Rule getRule() throws JDMException
    {
        return m_model.createRule(m_clusterId, m_ruleSupport, m_ruleConfidence);
    }

    /**
     * The parent cluster, or null for the root.
     */
    public Cluster getParent() throws JDMException
    {
        // -1 marks the root, which has no parent to fetch.
        if (m_parentId == -1)
            return null;
        return m_model.getCluster(m_parentId);
    }

    /**
     * The clusters one level below this one, ordered by id; none for a leaf.
     */
    public Cluster[] getChildren()
    {
        return m_model.getChildClusters(m_clusterId);
    }

    public boolean isLeaf()
    {
        // getChildren asks the model on every call, so the leaf test is not cached.
        return getChildren().length == 0;
    }

    /**
     * The condition on the attributes that separates this cluster from its sibling, or null for
     * the root. Read once from the model details.
     */
    public Predicate getSplitPredicate() throws JDMException
    {
        if (!m_splitLoaded)
        {
            m_splitPredicate = m_model.createSplitPredicate(m_clusterId);
            m_splitLoaded = true;
        }
        return m_splitPredicate;
    }

    /**
     * The histograms of the model's attributes within this cluster; each attribute's statistics
     * are read from the model details when first asked for.
     */
    public AttributeStatisticsSet getStatistics() throws JDMException
    {
        if (m_statistics == null)
            m_statistics = m_model.createStatistics(m_clusterId);
        return m_statistics;
    }
}
