package oracle.dmt.dm4j.browser.compatibility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.dmt.dm4j.browser.BrowserUtils;

/**
 * Helpers that work for models of any function and algorithm the server knows, including the
 * functions BrowserUtils does not map; the private constructor prevents instances.
 */
public class CompatibilityUtils
{
  private CompatibilityUtils()
  {
  }

  /**
   * Returns the navigator node type of a model, for example "NB_MODEL" or
   * "ATTRIBUTE_IMPORTANCE_MODEL".
   *
   * @param connection the database connection
   * @param modelName the model name
   * @return the node type
   * @throws Exception if the model does not exist or its type is not known
   */
  public static String getModelType(Connection connection, String modelName) throws Exception
  {
    // A null name is rejected before any statement is prepared.
    if (modelName == null)
      throw new Exception("Cannot determine model type, model name cannot be null.");

    String functionName = null;
    String algorithmName = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // The name is bound as a parameter and compared as given; no case folding is done here.
      stmt = connection.prepareStatement(
        "SELECT FUNCTION_NAME, ALGORITHM_NAME FROM DM_USER_MODELS WHERE NAME = ?");
      stmt.setString(1, modelName);
      rs = stmt.executeQuery();
      // Only the first matching row is read; no row means the model does not exist.
      if (!rs.next())
        throw new Exception("Failed to determine model type because model does not exist.");
      functionName = rs.getString(1);
      algorithmName = rs.getString(2);
    }
    finally
    {
      // Runs on both the normal and the exception path, closing the result set before its
      // statement; the connection belongs to the caller and stays open.
      if (rs != null)
        rs.close();
      if (stmt != null)
        stmt.close();
    }

    if (functionName == null)
      throw new Exception("Failed to determine model type.");
    // Attribute importance is matched ignoring case and answered here, so it never reaches
    // mapJDMToLocalModelType.
    if (functionName.equalsIgnoreCase(BrowserUtils.attribute_importance))
      return "ATTRIBUTE_IMPORTANCE_MODEL";
    // A null algorithm name is passed as an empty string, so the mapping never receives null.
    String type = BrowserUtils.mapJDMToLocalModelType(functionName,
                                                      (algorithmName == null) ? "" : algorithmName);
    if (type == null)
      throw new Exception("Cannot determine model type");
    return type;
  }
}
