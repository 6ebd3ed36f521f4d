/*
 * Loads the feature ids of a named feature extraction model through a SQL query on the database
 * connection instead of through the mining API. The selection state comes from the superclass, and
 * the three public methods only rename inherited calls.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.datamining.resource.Connection;

/**
 * The feature ids of a feature extraction model, read from the model's feature table, for
 * choosing the features whose values an apply writes out.
 */
public class FeatureIdSource extends PredictionValueSource
{
  public FeatureIdSource(Connection conn, String modelName)
  {
    this(conn, modelName, null, null);
  }

  public FeatureIdSource(Connection conn, String modelName,
    HashMap predictionColumns, Vector predictions)
  {
    super(conn, modelName, predictionColumns, predictions);
  }

  protected String getValueTitle()
  {
    return "Feature Id";
  }

  protected Vector loadValues()
    throws Exception
  {
    Vector values = new Vector();
    // Doubling each quote keeps the name inside the quoted identifier, e.g. a"b becomes a""b; a
    // null name turns into the text null through String.valueOf.
    String sql = "select distinct feature_id from \"DM$PZ" +
      String.valueOf(m_modelName).replace("\"", "\"\"") + "\" order by feature_id";
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = m_conn.createStatement();
      // Exposing the statement lets cancel() stop the running query; the finally block clears it
      // before closing.
      m_statement = stmt;
      rs = stmt.executeQuery(sql);
      while (rs.next())
      {
        String id = rs.getString(1);
        // Null ids are skipped; a non-numeric one makes new Integer throw NumberFormatException.
        if (id != null)
          values.add(new Integer(id));
      }
    }
    finally
    {
      m_statement = null;
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }
    return values;
  }

  public Vector getIncludedFeatureIDs(boolean onlyIncluded)
  {
    return getIncludedValues(onlyIncluded);
  }

  public HashMap getFeaturePredictionColumns(boolean onlyIncluded)
  {
    return getPredictionColumns(onlyIncluded);
  }

  public Object setFeaturePredictionAtIndex(int column, String alias)
  {
    return setPredictionAtIndex(column, alias);
  }
}
