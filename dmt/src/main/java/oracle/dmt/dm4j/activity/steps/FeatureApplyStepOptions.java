package oracle.dmt.dm4j.activity.steps;

import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.FeatureIdSource;

/**
 * Apply options of a feature extraction activity; the predictions are the feature ids chosen for
 * the apply output.
 */
public class FeatureApplyStepOptions extends ApplyStepOptions
{
  /**
   * The feature ids of the model, with the ones chosen in the options marked.
   */
  private transient FeatureIdSource featureIdDataSource;

  public FeatureApplyStepOptions()
  {
    super();
    featureIdDataSource = null;
  }

  /**
   * The cached feature ids are not copied; the copy starts with null until getFeatureIdDataSource
   * runs.
   */
  public FeatureApplyStepOptions(FeatureApplyStepOptions other)
  {
    super(other);
  }

  /**
   * Reads the feature ids of the model again on every call. If that fails the previous result is
   * returned, which is null when no read ever succeeded.
   */
  public FeatureIdSource getFeatureIdDataSource()
  {
    Connection conn = null;
    try
    {
      // A fresh connection is opened on each call and closed in the finally block.
      conn = DM4JConnectionManager.getConnection();
      FeatureIdSource ds =
        new FeatureIdSource(conn, getModelName(), getCurPredictionColumns(), getCurPredictions());
      ds.run();
      // Replaced only after run succeeds, so a failed read never leaves a half-read source.
      featureIdDataSource = ds;
    }
    catch (Exception e)
    {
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
    return featureIdDataSource;
  }
}
