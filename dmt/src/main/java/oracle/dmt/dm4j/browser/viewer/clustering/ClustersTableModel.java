/*
 * Fills a hierarchical grid model with one row per cluster of a clustering model, showing each
 * cluster's id, case count and, when enabled, its split rule. load must be called first: it
 * records the model, decides whether split rules are shown and picks one of two fill paths. The
 * all-clusters path starts at cluster 1 and walks the tree recursively, inserting each child under
 * or beside its relative. The leaves-only path makes one flat root row per leaf cluster. Every
 * filled row also inserts its cluster into the visible list at the same index.
 */
package oracle.dmt.dm4j.browser.viewer.clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.datamining.ComparisonOperator;
import javax.datamining.clustering.Cluster;
import javax.datamining.clustering.ClusteringModel;
import javax.datamining.clustering.ClusteringSettings;
import javax.datamining.rule.Predicate;
import javax.datamining.rule.SimplePredicate;

import oracle.bali.ewt.grid.hGrid.HArrayTwoDModel;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings;

public class ClustersTableModel extends HArrayTwoDModel
{
  // format: Cluster ID, Cluster Size, Split Rule
  private ArrayList m_visibleClusters = new ArrayList();

  private Vector  m_allClusters = null;
  private ClusteringModel m_miningModel = null;
  private long    m_recordCount = 0L;
  /**
   * True only for O-Cluster algorithm settings with the full tree shown, so the leaves-only path
   * never fills the split rule column.
   */
  private boolean m_displaySplitRules = false;

  private ResourceBundle m_res =
    oracle.dmt.dm4j.browser.BrowserUtils.getBundleInstance();

  /**
   * Relation codes telling addRow whether to insert a top-level row, a row after an existing one,
   * or a row nested under one.
   */
  final static int ROOT    = 0;
  final static int SIBLING = 1;
  final static int CHILD   = 2;

  public ClustersTableModel(int initRowCount, int initColCount)
  {
    super (initRowCount, initColCount);
  }

  public ArrayList getClusters()
  {
    return m_visibleClusters;
  }

  /**
   * Case count of cluster 1, which both fill paths treat as the whole model's record count.
   */
  public long getCaseCount()
  {
    return m_recordCount;
  }

  /**
   * Populates model with cluster node data
   * @param   clusters - cluster data
   * @param   model    - mining model
   * @param   leavesOnly - show only leaf clusters or all
   * @throws  Exception
   */
  public void load( Vector clusters, ClusteringModel model,
                      boolean leavesOnly)
    throws Exception
  {
    m_allClusters = clusters;
    m_miningModel = model;

    ClusteringSettings settings =
      (ClusteringSettings)m_miningModel.getBuildSettings();
    // Both conditions are needed: the split predicate is read only from O-Cluster settings, and
    // only when the tree is shown.
    m_displaySplitRules = ( settings.getAlgorithmSettings() instanceof
                              OraOClusterSettings )
                          && !leavesOnly;

    // A fresh list per load keeps rows from an earlier load from shifting the indexes used below.
    m_visibleClusters = new ArrayList();
    if ( leavesOnly )
      populateLeavesOnly();
    else
      populateAll();
  }

  private void populateAll()
    throws Exception  
  {
    try
    {
      ODMrOraClusteringModel odmrModel = null;
      odmrModel = (ODMrOraClusteringModel)m_miningModel;

      // Cluster id 1 is fetched as the root of the tree.
      ODMrCluster cluster = odmrModel.getODMrCluster( 1 );
      m_recordCount = cluster.getCaseCount();

      if ( null != cluster )
        addRow( cluster, ROOT, ROOT );
    }
    catch ( Exception exception )
    {
      throw exception;
    }
  }

  private void populateLeavesOnly()
    throws Exception
  {
    int index = 0;
    try
    {
      m_recordCount = ((ODMrOraClusteringModel)m_miningModel).
          getODMrCluster(1).getCaseCount();

      Collection leafCollection = m_miningModel.getLeafClusters();    
      Iterator iterator = leafCollection.iterator();
      // All leaf rows are created up front, so setRowData can then fill indexes 0 to size-1 in
      // iterator order.
      addRootRows( 0, leafCollection.size() ); 

      while ( iterator.hasNext() )
        setRowData( (ODMrCluster)iterator.next(),
                    index++, m_displaySplitRules );
    }
    catch ( Exception exception )
    {
      throw exception;
    }
  }

  /**
   * Add cluster data to table model starting at index
   * @param    cluster - cluster data
   * @param    index   - index to add to
   * @param    relation - 0 root, 1 sibling or 2 child
   */
  private void addRow( ODMrCluster cluster, int index, int relation )
  {
    // insert the row according to its relation
    if ( CHILD == relation )
      addChildrenRows( index++, 1 ); // branches out
    else if ( ROOT == relation )
      addRootRows( index, 1 );
    else if ( SIBLING == relation )
      index = addSiblingRows( index, 1 );

    // add cluster data
    setRowData( cluster, index, m_displaySplitRules );

    // take care of children recursively
    try
    {
      Cluster[] children = null;
      if ( !cluster.isLeaf() )
        children = cluster.getJDmCluster().getChildren();

      if ( null != children && 0 != children.length )
      {
        // The first child is nested under this cluster and each later child is placed relative to
        // the previous one.
        int relIndex = index;
        for ( int i=0; i<children.length; i++ )
        {          
          ODMrCluster child = ((ODMrOraClusteringModel)m_miningModel).
            getODMrCluster( children[i].getClusterId() );
          if ( 0 == i )
            addRow( child, relIndex++, CHILD );
          else
            addRow( child, relIndex++, SIBLING );
          // Resetting to the child's own list position lets the next sibling be placed relative to
          // that child rather than to a counter.
          relIndex = m_visibleClusters.indexOf( child );
        }
      }
    }
    catch ( Exception e )
    {
      // A failure here is printed and not rethrown: rows already added stay, and the rest of this
      // cluster's children are skipped.
      System.out.println( e );
    }
  }

  private void setRowData( ODMrCluster cluster, int index,
                              boolean showSplitRule )
  {
    setExpandedData( 0, index,
                     new Integer(cluster.getJDmCluster().getClusterId()) );
    setExpandedData( 1, index, new Long(cluster.getCaseCount()) );

    // Column 2 shows an empty string when there is no predicate, and the bundle's unknown text
    // when formatting fails.
    if ( showSplitRule )
    {
      Predicate predicate  = cluster.getSplitPredicate();
      String stringVal = null;

      if ( null != predicate )
      {
        try
        {
          stringVal = BrowserUtils.getPredicateString( predicate, 0, null );
        }
        catch ( Exception e )
        {
          stringVal = m_res.getString( "COMMON_UNKNOWN" );
        }
      }
      else
        stringVal = "";
      
      setExpandedData( 2, index, stringVal );
    }

    expandExpandedRow( index );
    // Inserting at the row's index keeps the list in the same order as the rows.
    m_visibleClusters.add( index, cluster );
  }

  private String getPredicateString( SimplePredicate predicate )
    throws Exception
  {
    String valueString;
    String stringAttributeName;
    ComparisonOperator operator;
    operator = predicate.getComparisonOperator();
    stringAttributeName = predicate.getAttributeName();
    if ( null == stringAttributeName )
        throw new Exception( "Null attribute name encountered" );
    // Builds attribute, operator name and value, for example attribute AGE with categories a and b
    // gives AGE, the operator name, then (a, b); without categories the numeric value is used.
    StringBuffer stringBuffer = new StringBuffer();
    Object[] categoricalValues = predicate.getCategoryValues();
    if ( categoricalValues == null || categoricalValues.length == 0 )
      stringBuffer.append( predicate.getNumericalValue().toString() );
    else
    {
      stringBuffer.append( "(" );
      for ( int index = 0; index < categoricalValues.length; ++index )
      {
        stringBuffer.append( categoricalValues[index].toString() );
        if ( index < categoricalValues.length - 1 )
          stringBuffer.append( ", " );
      }
      stringBuffer.append( ")" );
    }
    valueString = new StringBuffer().append( stringAttributeName ).
                    append( " " ).append( operator.name() ).append( " " ).
                    append( stringBuffer.toString() ).toString();

    return valueString;
  }
}
