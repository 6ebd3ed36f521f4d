package oracle.dmt.jdm.clustering;

import javax.datamining.JDMException;
import javax.datamining.clustering.Cluster;
import javax.datamining.rule.Rule;

/**
 * A cluster of a clustering model: its place in the hierarchy, its number of cases and its rule.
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
}
