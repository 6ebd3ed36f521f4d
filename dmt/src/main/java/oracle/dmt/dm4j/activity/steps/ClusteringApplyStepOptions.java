package oracle.dmt.dm4j.activity.steps;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.ClusteringClusterNumberSource;

/**
 * Apply options of a clustering activity; the predictions are the cluster ids chosen for the
 * apply output.
 */
public class ClusteringApplyStepOptions extends ApplyStepOptions
{
  /**
   * The cluster ids of the model, with the ones chosen in the options marked.
   */
  private transient ClusteringClusterNumberSource clusterNumbersDataSource;

  public ClusteringApplyStepOptions()
  {
    super();
    clusterNumbersDataSource = null;
  }

  /**
   * The transient cluster id source is not copied, so the copy reads its own.
   */
  public ClusteringApplyStepOptions(ClusteringApplyStepOptions other)
  {
    super(other);
  }

  /**
   * Reads the cluster ids of the model again on every call. If that fails the previous result is
   * returned, which is null when no read ever succeeded.
   */
  public ClusteringClusterNumberSource getClusterNumbersDataSource()
  {
    Connection conn = null;
    try
    {
      // A new connection is opened on every call and closed in finally, whether or not the read
      // worked.
      conn = DM4JConnectionManager.getConnection();
      ClusteringClusterNumberSource ds =
        new ClusteringClusterNumberSource(conn, getModelName(), getCurPredictionColumns(), getCurPredictions());
      ds.run();
      clusterNumbersDataSource = ds;
    }
    catch (Exception e)
    {
      // The error is printed and not rethrown, so the previous result is returned.
      e.printStackTrace();
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (Exception e) {}
      }
    }
    return clusterNumbersDataSource;
  }
}
