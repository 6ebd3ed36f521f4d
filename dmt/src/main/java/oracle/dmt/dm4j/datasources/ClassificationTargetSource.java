/*
 * Loads the target categories of a named classification model as the values of a prediction value
 * source. The selection state comes from the superclass, and the three public methods only rename
 * inherited calls.
 */
package oracle.dmt.dm4j.datasources;

import java.util.HashMap;
import java.util.Vector;

import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationModel;

/**
 * The target values of a classification model, for choosing the values whose probabilities an
 * apply writes out.
 */
public class ClassificationTargetSource extends PredictionValueSource
{
  public ClassificationTargetSource(Connection conn, String modelName)
  {
    this(conn, modelName, null, null);
  }

  public ClassificationTargetSource(Connection conn, String modelName,
    HashMap predictionColumns, Vector predictions)
  {
    super(conn, modelName, predictionColumns, predictions);
  }

  protected String getValueTitle()
  {
    return "Target Value";
  }

  protected Vector loadValues()
    throws Exception
  {
    Vector values = new Vector();
    // The model is fetched by name through the mining connection on each load; a model of another
    // kind fails this cast with a ClassCastException.
    ClassificationModel model =
      (ClassificationModel) m_dmConn.retrieveObject(m_modelName, NamedObject.model);
    // Values keep the order the category set gives them in; unlike cluster ids, they are not
    // sorted.
    Object[] targets = model.getTargetCategorySet().getValues();
    for (int i = 0; i < targets.length; i++)
      values.add(targets[i]);
    return values;
  }

  public Vector getIncludedTargetValues(boolean onlyIncluded)
  {
    return getIncludedValues(onlyIncluded);
  }

  public HashMap getTargetPredictionColumns(boolean onlyIncluded)
  {
    return getPredictionColumns(onlyIncluded);
  }

  public Object setTargetPredictionAtIndex(int column, String alias)
  {
    return setPredictionAtIndex(column, alias);
  }
}
