package oracle.dmt.dm4j.browser.viewer.clustering;

import java.util.TreeMap;

import javax.datamining.JDMException;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.rule.Predicate;
import javax.datamining.statistics.AttributeStatisticsSet;

/**
 * A cluster of a clustering model as the viewers show it: the model's cluster with its centroid
 * and attribute statistics, which the workbench's clustering model reads from the database.
 */
public class ODMrCluster
{
  private ClusteringModel m_model;
  private Cluster m_cluster;

  public ODMrCluster(ClusteringModel model, Cluster cluster)
  {
    m_model = model;
    m_cluster = cluster;
  }

  /**
   * The cluster of the mining model.
   */
  public Cluster getJDmCluster()
  {
    return m_cluster;
  }

  public ClusteringModel getModel()
  {
    return m_model;
  }

  public int getClusterId()
  {
    return m_cluster.getClusterId();
  }

  public long getCaseCount()
  {
    return m_cluster.getCaseCount();
  }

  public boolean isLeaf()
  {
    return m_cluster.isLeaf();
  }

  /**
   * The condition that separates this cluster from its siblings, or null for the root.
   */
  public Predicate getSplitPredicate()
  {
    try
    {
      // The workbench's model answers by cluster id. Any other model answers from the cluster
      // object itself.
      if (m_model instanceof ODMrOraClusteringModel)
        return ((ODMrOraClusteringModel)m_model).getSplitPredicate(getClusterId());
      return m_cluster.getSplitPredicate();
    }
    catch (Exception e)
    {
      // A failure from either source reads as no split condition, the same as for the root.
      return null;
    }
  }

  /**
   * The statistics of the model's attributes within this cluster.
   */
  public AttributeStatisticsSet getStatistics() throws JDMException
  {
    if (m_model instanceof ODMrOraClusteringModel)
      return ((ODMrOraClusteringModel)m_model).getAttributeStatisticsSet(getClusterId());
    return m_cluster.getStatistics();
  }

  /**
   * The centroid of this cluster, attribute name to value; null when the model cannot tell.
   */
  public TreeMap getCentroids() throws JDMException
  {
    // Only the workbench's model can supply centroids, so callers must handle null for any other
    // model.
    if (m_model instanceof ODMrOraClusteringModel)
      return ((ODMrOraClusteringModel)m_model).getCentroids(getClusterId());
    return null;
  }

  public String toString()
  {
    // The display text is the id alone; for example, cluster 7 shows as "7".
    return String.valueOf(getClusterId());
  }
}
