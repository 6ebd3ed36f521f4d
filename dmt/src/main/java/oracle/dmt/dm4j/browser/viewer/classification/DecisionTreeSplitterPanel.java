/*
 * Stacks a DecisionTreePanel above a TreeNodeDetailPane in a vertical split. The tree panel calls
 * loadDetailPane when its selected row changes, which puts a new detail pane for that node at the
 * bottom. Every detail pane uses the one Graph built in jbInit, and the divider keeps its position
 * across the swap.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.Locale;

import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.JSplitPane;

import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

public class DecisionTreeSplitterPanel extends JSplitPane
{
  private DecisionTreePanel m_treePanel = null;
  private TreeNodeDetailPane m_detailPane = null;
  private ClassificationModel m_model = null;
  private TreeNode m_treeNode = null;
  private Graph m_graph = null;
  /**
   * Cleared by the first doLayout so the initial divider ratio is applied only once.
   */
  private boolean firstTimeLoad = true;
  
  public DecisionTreeSplitterPanel(ClassificationModel model, TreeNode treeNode) 
  {
      try {
	  // The fields are set before jbInit, which passes them to both child panels.
	  m_model = model;
	  m_treeNode = treeNode;
          jbInit();
      }
      catch(Exception e) {
          e.printStackTrace();
      }
  }

  public String getHelpId()
  {
    return( "TREE_MODEL" );
  }
  
  private void jbInit() throws Exception 
  {
      setOrientation( JSplitPane.VERTICAL_SPLIT );
      // The graph is built once and shared with every detail pane this splitter creates.
      if (null == m_graph)
      {
      	  DefaultErrorHandler errorHandler = new DefaultErrorHandler();
	  errorHandler.setDebugMode(0);
	  m_graph = new Graph( errorHandler );
          m_graph.setLocale( Locale.getDefault() );
          m_graph.setGraphType( 17 );
          m_graph.setAutoLayout( 2 );
          m_graph.getPFJ().setDisplay( m_graph.getPFJ().getLegendArea(), false );
      }
      
      // Passing this lets the tree panel call loadDetailPane when its selection changes.
      m_treePanel = new DecisionTreePanel( this, m_model );
      m_detailPane = new TreeNodeDetailPane( m_model, m_treeNode, m_graph );     
      setTopComponent( m_treePanel );
      setBottomComponent( m_detailPane );      

  }
  
  /**
   * A proportional divider location has no effect before the split pane has a size, so it is
   * applied once during the first layout; later layouts keep the divider where the user left it.
   */
  public void doLayout()
  {
      super.doLayout();
      if ( firstTimeLoad ){
        firstTimeLoad = false;
        setDividerLocation( 0.6 );
      }
  }
  
    //a new selection has occurred in the tree panel, reload the tree node detail panel
  public void loadDetailPane( TreeNode treeNode ){
    // The divider's pixel position is read before the bottom component is replaced and restored
    // afterward.
    int size = getDividerLocation();
    m_detailPane = new TreeNodeDetailPane( m_model, treeNode, m_graph );
    setBottomComponent( m_detailPane );
    setDividerLocation( size ); 

  }
  
}
