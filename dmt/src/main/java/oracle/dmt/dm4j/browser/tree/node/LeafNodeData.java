package oracle.dmt.dm4j.browser.tree.node;

import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.resource.Connection;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.browser.viewer.association.ODMrOraAssociationModel;
import oracle.dmt.dm4j.browser.viewer.clustering.ODMrOraClusteringModel;
import oracle.dmt.dm4j.browser.viewer.table.TableViewer;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.integrator.disco.DiscoODMrGateway;
import oracle.dmt.jdm.clustering.OraClusteringModel;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;
import oracle.dmt.jdm.jdmresult.OraMiningBuildResult;
import oracle.dmt.jdm.jdmresult.OraMiningExplainResult;
import oracle.dmt.jdm.jdmresult.OraMiningPredictResult;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * An object of the navigator tree: a table or view, a mining model, a mining result, an
 * activity, the tasks node or a gateway object. A model or result node keeps the mining object
 * once it has been loaded (loadOdmObject); the static methods remove or drop the objects of
 * nodes.
 */
public class LeafNodeData extends NodeData
{
  /**
   * This is set only by setOdmObject and loadOdmObject. It stays null until loaded, or after a
   * load that found nothing.
   */
  private MiningObject m_odmObject = null;

  public LeafNodeData(String name, String nodeType) throws Exception
  {
    super(name, nodeType);
    m_icon = getIconResource(nodeType);
    m_expandedIcon = m_icon;
  }

  /**
   * @return the mining object of the node, once loaded, or null
   */
  public MiningObject getOdmObject()
  {
    return m_odmObject;
  }

  public void setOdmObject(MiningObject odmObject)
  {
    m_odmObject = odmObject;
  }

  public boolean isObjectType(String type)
  {
    return getNodeType().equals(type);
  }

  /**
   * @return true for a table or a view
   */
  public boolean isSchemaObject()
  {
    return isObjectType("TABLE") || isObjectType("VIEW");
  }

  /**
   * @return true for an activity of any kind
   */
  public boolean isActivityObject()
  {
    // The folder types also contain "_ACTIVITY", hence the second test. For example
    // "CLUSTERING_ACTIVITIES" is not an activity.
    return getNodeType().indexOf("_ACTIVITY") > 0 && !getNodeType().endsWith("_ACTIVITIES");
  }

  /**
   * @return true for an activity that builds a model, not one that applies or tests one
   */
  public boolean isBuildActivityObject()
  {
    // Build activity types end in "_ACTIVITY"; the other activity types have more text after it.
    return isActivityObject() && getNodeType().endsWith("_ACTIVITY");
  }

  /**
   * @return true for a mining model or a mining result
   */
  public boolean isMiningObject()
  {
    return isModel() || isResult();
  }

  /**
   * @return true for a mining model
   */
  public boolean isModel()
  {
    return getNodeType().endsWith("_MODEL");
  }

  /**
   * @return true for a mining result
   */
  public boolean isResult()
  {
    return getNodeType().endsWith("_RESULT");
  }

  //===========================
  // Loading
  //===========================

  /**
   * Reads the mining object of a model or result node through the mining connection and keeps
   * it in the node.
   *
   * @param connection the mining connection
   * @param treeNode the tree node whose user object is a LeafNodeData
   * @return the mining object, or null when the node is not a model or result or the object no
   *         longer exists
   */
  public static MiningObject loadOdmObject(Connection connection, DefaultMutableTreeNode treeNode)
    throws Exception
  {
    // The user object must be a LeafNodeData, or the cast throws. The cache is overwritten even
    // with null, so an object that no longer exists clears it.
    LeafNodeData nd = (LeafNodeData)treeNode.getUserObject();
    MiningObject mo = retrieveOdmObject(connection, nd.getName(), nd.getNodeType());
    nd.setOdmObject(mo);
    return mo;
  }

  private static MiningObject retrieveOdmObject(Connection connection, String name, String type)
    throws Exception
  {
    // the clustering and association viewers read their models through the workbench's own classes
    if (type.startsWith("CLUSTERING_") && type.endsWith("_MODEL"))
      return new ODMrOraClusteringModel(connection, (OraClusteringModel)connection.retrieveObject(name, NamedObject.model));
    if (type.equals("ASSOCIATION_RULES_MODEL"))
      return new ODMrOraAssociationModel((OraConnection)connection, name);
    if (type.endsWith("_MODEL"))
      return connection.retrieveObject(name, NamedObject.model);
    if (type.equals("TEST_METRIC_RESULT") || type.equals("TEST_RESULT"))
      return connection.retrieveObject(name, NamedObject.testMetrics);
    // Residual plot results are stored as apply results.
    if (type.equals("APPLY_RESULT") || type.equals("RESIDUAL_PLOT_RESULT"))
      return OraMiningApplyResult.restore(connection, name);
    if (type.equals("PREDICT_RESULT"))
      return OraMiningPredictResult.restore(connection, name);
    if (type.equals("EXPLAIN_RESULT"))
      return OraMiningExplainResult.restore(connection, name);
    if (type.equals("BUILD_RESULT"))
      return OraMiningBuildResult.restore(connection, name);
    if (type.endsWith("_SETTING"))
      return connection.retrieveObject(name, NamedObject.buildSettings);
    return null;
  }

  /**
   * Builds the viewer of a table or view node.
   *
   * @param treeNode the tree node whose user object is a TABLE or VIEW LeafNodeData
   * @return the viewer
   */
  public static TableViewer loadSchemaObject(DefaultMutableTreeNode treeNode) throws Exception
  {
    LeafNodeData nd = (LeafNodeData)treeNode.getUserObject();
    // A table or view with no schema belongs to the connected user. The default is written into
    // the node.
    if (nd.getSchemaName() == null)
      nd.setSchemaName(DM4JConnectionManager.getUser());
    return new TableViewer(nd);
  }

  //===========================
  // Removing
  //===========================

  /**
   * Removes the models and results of the given tree nodes.
   *
   * @param nodes the DefaultMutableTreeNodes of the objects
   * @param cascadeDelete whether the results of a removed model are removed too
   * @param deleteOutput whether the output tables of removed results are dropped too
   * @return the tree nodes whose objects were removed
   */
  public static Vector removeOdmObjectsFromDMS(Vector nodes, boolean cascadeDelete,
                                               boolean deleteOutput) throws Exception
  {
    Vector removed = new Vector();
    // One connection serves every node. A failure on one node is printed and that node is skipped,
    // so the returned list holds only the nodes whose objects are really gone.
    Connection connection = DM4JConnectionManager.getConnection();
    try
    {
      for (int i = 0; i < nodes.size(); i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.get(i);
        LeafNodeData nd = (LeafNodeData)node.getUserObject();
        try
        {
          removeMiningObject(connection, nd.getName(), nd.getNodeType(), cascadeDelete,
                             deleteOutput);
          removed.add(node);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    finally
    {
      connection.close();
    }
    return removed;
  }

  private static void removeMiningObject(Connection connection, String name, String type,
                                         boolean cascadeDelete, boolean deleteOutput)
    throws Exception
  {
    // Types not listed, BUILD_RESULT among them, throw. The node is then left out of the removed
    // list.
    if (type.endsWith("_MODEL"))
      removeModel(connection, name, cascadeDelete, deleteOutput);
    else if (type.equals("TEST_METRIC_RESULT") || type.equals("TEST_RESULT"))
      removeTestResult(connection, name, cascadeDelete, deleteOutput);
    else if (type.equals("APPLY_RESULT"))
      removeApplyResult(connection, name, cascadeDelete, deleteOutput);
    else if (type.equals("RESIDUAL_PLOT_RESULT"))
      removeROCPlotResult(connection, name, cascadeDelete, deleteOutput);
    else if (type.equals("PREDICT_RESULT"))
      removePredictResult(connection, name, deleteOutput);
    else if (type.equals("EXPLAIN_RESULT"))
      removeExplainResult(connection, name, deleteOutput);
    else
      throw new Exception("Objects of type " + type + " cannot be removed");
  }

  /**
   * Removes a model and its build record.
   *
   * @param connection the mining connection
   * @param modelName the model
   * @param cascadeDelete whether the test, apply and residual plot results of the model are
   *        removed too
   * @param deleteOutput whether the output tables of those results are dropped
   */
  public static void removeModel(Connection connection, String modelName, boolean cascadeDelete,
                                 boolean deleteOutput) throws Exception
  {
    java.sql.Connection db = getDatabaseConnection(connection);
    // The results are removed before the model. If one of them fails, the exception stops the
    // method and the model stays.
    if (cascadeDelete)
    {
      Vector results = DMEMetadata.getResultList(db, DMEMetadata.ALL_TYPE, modelName);
      for (int i = 0; i < results.size(); i++)
      {
        Object[] row = (Object[])results.get(i);
        NodeData nd = ((JLabelNode)row[0]).getNodeData();
        // Build results are left to deleteBuildRec below.
        if (nd.getNodeType() != null && !nd.getNodeType().equals("BUILD_RESULT"))
          removeMiningObject(connection, nd.getName(), nd.getNodeType(), false, deleteOutput);
      }
    }
    // A model that is already gone still has its build record deleted.
    if (connection.doesObjectExist(modelName, NamedObject.model))
      connection.removeObject(modelName, NamedObject.model);
    DMEMetadata.getInstance().deleteBuildRec(db, null, modelName);
    // The database connection belongs to the mining connection, so it is committed but not closed
    // here.
    commit(db);
  }

  /**
   * Removes a test result and its record.
   */
  public static void removeTestResult(Connection connection, String resultName,
                                      boolean cascadeDelete, boolean deleteOutput) throws Exception
  {
    java.sql.Connection db = getDatabaseConnection(connection);
    // A missing test result still has its record deleted.
    if (connection.doesObjectExist(resultName, NamedObject.testMetrics))
      connection.removeObject(resultName, NamedObject.testMetrics);
    DMEMetadata.getInstance().deleteTestRec(db, null, resultName);
    commit(db);
  }

  /**
   * Removes an apply result: its record and, if asked, its output table.
   */
  public static void removeApplyResult(Connection connection, String resultName,
                                       boolean cascadeDelete, boolean deleteOutput) throws Exception
  {
    java.sql.Connection db = getDatabaseConnection(connection);
    if (deleteOutput)
    {
      // The stored result supplies the output table and its schema. A null result means no table
      // is dropped, but the record is still deleted.
      OraMiningApplyResult result = (OraMiningApplyResult)OraMiningApplyResult.restore(connection, resultName);
      if (result != null)
        dropOutputTable(db, result.getSchemaName(), result.getApplyOutputTableName());
    }
    DMEMetadata.getInstance().deleteApplyRec(db, null, resultName);
    commit(db);
  }

  /**
   * Removes a residual plot result: its record and, if asked, its output table.
   */
  public static void removeROCPlotResult(Connection connection, String resultName,
                                         boolean cascadeDelete, boolean deleteOutput) throws Exception
  {
    java.sql.Connection db = getDatabaseConnection(connection);
    if (deleteOutput)
    {
      OraMiningApplyResult result = (OraMiningApplyResult)OraMiningApplyResult.restore(connection, resultName);
      if (result != null)
        dropOutputTable(db, result.getSchemaName(), result.getApplyOutputTableName());
    }
    DMEMetadata.getInstance().deletePlotsRec(db, null, resultName);
    commit(db);
  }

  private static void removePredictResult(Connection connection, String resultName,
                                          boolean deleteOutput) throws Exception
  {
    java.sql.Connection db = getDatabaseConnection(connection);
    if (deleteOutput)
    {
      OraMiningPredictResult result = (OraMiningPredictResult)OraMiningPredictResult.restore(connection, resultName);
      if (result != null)
        dropOutputTable(db, result.getSchemaName(), result.getPredictOutputTableName());
    }
    DMEMetadata.getInstance().deletePredictRec(db, null, resultName);
    commit(db);
  }

  private static void removeExplainResult(Connection connection, String resultName,
                                          boolean deleteOutput) throws Exception
  {
    java.sql.Connection db = getDatabaseConnection(connection);
    if (deleteOutput)
    {
      OraMiningExplainResult result = (OraMiningExplainResult)OraMiningExplainResult.restore(connection, resultName);
      if (result != null)
        dropOutputTable(db, result.getSchemaName(), result.getExplainOutputTableName());
    }
    DMEMetadata.getInstance().deleteExplainRec(db, null, resultName);
    commit(db);
  }

  private static void dropOutputTable(java.sql.Connection db, String schema, String table)
  {
    // A result without an output table drops nothing.
    if (table == null)
      return;
    try
    {
      // A null schema means the connected user's schema.
      DatabaseMetadata.dropTable(db, (schema == null) ? DM4JConnectionManager.getUser() : schema,
                                 table);
    }
    catch (Exception e)
    {
      // the table may already be gone; the result is removed all the same
      e.printStackTrace();
    }
  }

  /**
   * Drops the tables and views of the given tree nodes, with their registrations in the report
   * gateway.
   *
   * @param nodes the DefaultMutableTreeNodes of TABLE, VIEW and gateway object nodes
   * @return the tree nodes whose objects were dropped
   */
  public static Vector dropSchemaObjects(Vector nodes) throws Exception
  {
    Vector dropped = new Vector();
    java.sql.Connection db = DM4JConnectionManager.getDbConnection();
    try
    {
      for (int i = 0; i < nodes.size(); i++)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.get(i);
        LeafNodeData nd = (LeafNodeData)node.getUserObject();
        // A table or view with no schema is taken to belong to the connected user.
        String schema = (nd.getSchemaName() == null) ? DM4JConnectionManager.getUser() : nd.getSchemaName();
        try
        {
          boolean gw = nd.isObjectType(DiscoODMrGateway.GW_OBJECT_NODE_TYPE);
          // A gateway object is dropped as a view unless the database reports it as a table.
          if (nd.isObjectType("VIEW") || (gw && !DatabaseMetadata.isTable(db, schema, nd.getName())))
            DatabaseMetadata.dropView(db, schema, nd.getName());
          else if (nd.isObjectType("TABLE") || gw)
            DatabaseMetadata.dropTable(db, schema, nd.getName());
          else
            continue;
          dropped.add(node);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      // the gateway's registrations of objects now gone, read once for all the dropped objects
      if (!dropped.isEmpty())
        DiscoODMrGateway.cleanMetaData(db);
    }
    catch (java.sql.SQLException e)
    {
      // A failure of the metadata clean-up is only printed; the list of dropped nodes is still
      // returned.
      e.printStackTrace();
    }
    finally
    {
      db.close();
    }
    return dropped;
  }

  /**
   * Deletes the activities of the given tree nodes, with the tables and views their steps made.
   *
   * @param nodes the DefaultMutableTreeNodes of activity nodes
   * @param deleteOutput whether the model an activity built is removed too
   * @return the tree nodes whose activities were deleted
   */
  public static Vector dropActivityObjects(Vector nodes, boolean deleteOutput) throws Exception
  {
    // Each activity is deleted on its own. A failure is printed and that node is left out of the
    // result.
    Vector dropped = new Vector();
    for (int i = 0; i < nodes.size(); i++)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.get(i);
      LeafNodeData nd = (LeafNodeData)node.getUserObject();
      try
      {
        AbstractActivity.delete(nd.getName(), deleteOutput);
        dropped.add(node);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return dropped;
  }

  private static java.sql.Connection getDatabaseConnection(Connection connection)
  {
    // The mining connection must be an OraConnection, or the cast throws.
    return ((OraConnection)connection).getDatabaseConnection();
  }

  private static void commit(java.sql.Connection db) throws Exception
  {
    // JDBC forbids commit while auto-commit is on, so commit is called only when auto-commit is
    // off.
    if (!db.getAutoCommit())
      db.commit();
  }
}
