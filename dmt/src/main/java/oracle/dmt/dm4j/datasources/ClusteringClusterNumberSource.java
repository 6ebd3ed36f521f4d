/*
 * Loads the leaf cluster ids of a named clustering model, sorted ascending, as the values of a
 * prediction value source. The selection state comes from the superclass, and the three public
 * methods only rename inherited calls.
 */
package oracle.dmt.dm4j.datasources;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.resource.Connection;

/**
 * The leaf cluster ids of a clustering model, for choosing the clusters whose probabilities an
 * apply writes out.
 */
public class ClusteringClusterNumberSource extends PredictionValueSource
{
  public ClusteringClusterNumberSource(Connection conn, String modelName)
  {
    this(conn, modelName, null, null);
  }

  public ClusteringClusterNumberSource(Connection conn, String modelName,
    HashMap predictionColumns, Vector predictions)
  {
    super(conn, modelName, predictionColumns, predictions);
  }

  protected String getValueTitle()
  {
    return "Cluster Id";
  }

  protected Vector loadValues()
    throws Exception
  {
    Vector values = new Vector();
    ClusteringModel model =
      (ClusteringModel) m_dmConn.retrieveObject(m_modelName, NamedObject.model);
    // Only leaf clusters are offered, so inner clusters of the hierarchy never become choices.
    Collection leaves = model.getLeafClusters();
    // Ids are boxed as Integer so the sort below orders them numerically.
    for (Iterator it = leaves.iterator(); it.hasNext(); )
      values.add(new Integer(((Cluster) it.next()).getClusterId()));
    // Leaves returned as 5, 2, 9 end up as 2, 5, 9, whatever order the model gives them in.
    java.util.Collections.sort(values);
    return values;
  }

  public Vector getIncludedClusterIDs(boolean onlyIncluded)
  {
    return getIncludedValues(onlyIncluded);
  }

  public HashMap getClusterPredictionColumns(boolean onlyIncluded)
  {
    return getPredictionColumns(onlyIncluded);
  }

  public Object setClusterPredictionAtIndex(int column, String alias)
  {
    return setPredictionAtIndex(column, alias);
  }
}
