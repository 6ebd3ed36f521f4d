package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.browser.tree.node.JLabelNode;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;

/**
 * Lists the mining objects (models and results) of one navigator folder type, such as
 * CLASSIFICATION_MODELS or APPLY_RESULTS, as navigator leaves.
 */
public class MiningObjects
{
  public MiningObjects()
  {
  }

  /**
   * The leaves of the mining objects of a folder type, in the order the metadata lists them; an
   * unknown type gives none.
   */
  public LeafNodeData[] getMiningNodes(Connection conn, String miningObjectType)
    throws Exception
  {
    Vector rows = null;
    // Types are matched exactly, including case. Calling equals on the literal means a null type
    // matches nothing and gives an empty array instead of throwing.
    if ("ASSOCIATION_RULES_MODELS".equals(miningObjectType))
      rows = DMEMetadata.getModelList(conn, DMEMetadata.ASSOCIATION_RULES);
    else if ("ATTRIBUTE_IMPORTANCE_MODELS".equals(miningObjectType))
      rows = DMEMetadata.getModelList(conn, DMEMetadata.ATTRIBUTE_IMPORTANCE);
    else if ("CLASSIFICATION_MODELS".equals(miningObjectType))
      rows = DMEMetadata.getModelList(conn, DMEMetadata.CLASSIFICATION);
    else if ("CLUSTERING_MODELS".equals(miningObjectType))
      rows = DMEMetadata.getModelList(conn, DMEMetadata.CLUSTERING);
    else if ("FEATURE_EXTRACTION_MODELS".equals(miningObjectType))
      rows = DMEMetadata.getModelList(conn, DMEMetadata.FEATURE_EXTRACTION);
    else if ("REGRESSION_MODELS".equals(miningObjectType))
      rows = DMEMetadata.getModelList(conn, DMEMetadata.REGRESSION);
    else if ("ANOMALY_DETECTION_MODELS".equals(miningObjectType))
      rows = DMEMetadata.getModelList(conn, DMEMetadata.ANOMALY_DETECTION);
    else if ("TEST_RESULTS".equals(miningObjectType))
      rows = DMEMetadata.getResultList(conn, DMEMetadata.TEST_TYPE, null);
    else if ("APPLY_RESULTS".equals(miningObjectType))
      rows = DMEMetadata.getResultList(conn, DMEMetadata.APPLY_TYPE, null);
    else if ("RESIDUAL_PLOT_RESULTS".equals(miningObjectType))
      rows = DMEMetadata.getResultList(conn, DMEMetadata.RESIDUAL_PLOT_TYPE, null);
    else if ("PREDICT_RESULTS".equals(miningObjectType))
      rows = DMEMetadata.getResultList(conn, DMEMetadata.PREDICT_TYPE, null);
    else if ("EXPLAIN_RESULTS".equals(miningObjectType))
      rows = DMEMetadata.getResultList(conn, DMEMetadata.EXPLAIN_TYPE, null);

    Vector leaves = new Vector();
    if (rows != null)
    {
      // each row's first cell is the navigator label of the object
      for (int i = 0; i < rows.size(); i++)
      {
        // Each row must be an Object[]; any other element type makes this cast throw
        // ClassCastException out of the method.
        Object[] row = (Object[])rows.elementAt(i);
        // A null row, a first cell that is not a JLabelNode, or node data that is not a
        // LeafNodeData is skipped, so the result can be shorter than the row list.
        if (row != null && row[0] instanceof JLabelNode)
        {
          Object node = ((JLabelNode)row[0]).getNodeData();
          if (node instanceof LeafNodeData)
            leaves.add(node);
        }
      }
    }
    // The array passed in has the exact size and type, so the cast holds. An empty vector gives a
    // zero-length array, never null.
    return (LeafNodeData[])leaves.toArray(new LeafNodeData[leaves.size()]);
  }
}
