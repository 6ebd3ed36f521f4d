/*
 * Shows a classification model's decision tree as a hierarchical grid of nodes, with controls for
 * leaves only, expand all, collapse all, depth limit and export. Construction lays out the panel
 * around a one-cell loading table, then loadNodes starts a background worker on the model's root
 * node. When the worker calls nodesLoaded, the panel installs the returned TreeNodeTableModel,
 * headers, painters and widths, and enables the controls. A selection change makes vetoableChange
 * look the node up by id and ask the parent splitter to rebuild its detail pane, and a
 * double-click opens the node in its own window. m_tableModel stays null until the first load
 * succeeds, so the level spinner and double-click handlers return early until then, and the
 * buttons start disabled.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Locale;

import javax.datamining.modeldetail.tree.TreeModelDetail;
import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.grid.hGrid.HCellHandler;
import oracle.bali.ewt.grid.hGrid.HDataObject;
import oracle.bali.ewt.grid.hGrid.HGridKeyHandler;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.ArrayTwoDModel;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.TruncatingTextPainter;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.util.WindowUtils;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.DefaultDm4jSpreadTable;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dss.graph.Graph;
import oracle.dss.util.DefaultErrorHandler;

/**
 * Listens both to the loader, through nodesLoaded, and to grid selection changes, through
 * vetoableChange, which it never vetoes.
 */
public class DecisionTreePanel extends GriddedPanel 
  implements TreeNodesLoadedListener, VetoableChangeListener {

  private JCheckBox m_leavesOnly = new JCheckBox();
  private JButton m_expand = null;
  private JButton m_collapse = null;
  private JButton m_exportButton = null;
  private JSpinner m_levels = null;
  private JLabel m_levelsLabel = null;
  private JScrollPane m_nodesPane = new JScrollPane();

  private ClassificationModel m_miningModel = null;
  /**
   * Set only by nodesLoaded and replaced on every reload, so the handlers always use the newest
   * model.
   */
  private TreeNodeTableModel m_tableModel = null;
  private DefaultDm4jSpreadTable m_nodesTable = null;
  /**
   * Receives a loadDetailPane call whenever the selected row changes to another row.
   */
  private DecisionTreeSplitterPanel m_parent = null;

  public DecisionTreePanel( DecisionTreeSplitterPanel parent, 
                            ClassificationModel miningModel ){
    // Both fields are set before jbInit and runTimePanelLoad because loadNodes reads the model.
    m_miningModel = miningModel;
    m_parent = parent;
    try {
      // Any exception during setup is printed and not rethrown, so construction always returns.
      jbInit();
      runTimePanelLoad();
    }catch( Exception e ) {
      e.printStackTrace();
    }
  }

  public String getHelpId(){
    return( "TREE_MODEL" );
  }

  /**
   * Builds row 0 as a label, the leaves-only checkbox, a spacer, then the levels label, spinner,
   * expand, collapse and export from column 5 on; row 1 holds the scrolling node table across all
   * columns. The checkbox and the three buttons start disabled.
   */
  private void jbInit() throws Exception {
    int row = 0;
    JLabel nodesLabel = new JLabel();
    nodesLabel.setText(DM4JResourceUtilities.getUIString( "TREE_NODES" ));
    nodesLabel.setDisplayedMnemonic( DM4JResourceUtilities.getUIMnemonic( "CLUST_CLUSTERS" ) );
    addAnchoredComponent( nodesLabel, GriddedPanel.TOPLABELITEMINSETS, row, 0, 1, 1, GridBagConstraints.SOUTHWEST );
    m_leavesOnly.setText(DM4JResourceUtilities.getUIString( "TREE_LEAVES_ONLY" ));
    m_leavesOnly.setMnemonic( DM4JResourceUtilities.getUIMnemonic( "TREE_LEAVES_ONLY" ) );
    m_leavesOnly.setSelected( false );
    m_leavesOnly.setEnabled( false );
    addAnchoredComponent( m_leavesOnly, GriddedPanel.TOPLABELITEMINSETS, row, 1, 1, 1, GridBagConstraints.SOUTHWEST );
    SpinnerNumberModel spinModel = new SpinnerNumberModel();
    m_levels = new JSpinner( spinModel );
    m_levelsLabel = new JLabel( DM4JResourceUtilities.getUIString( "TREE_SHOW_LEVELS" ) );
    // An empty label across columns 3 and 4 stretches horizontally and pushes the following
    // controls to the right edge.
    addComponent( new JLabel(""), GriddedPanel.TOPLABELITEMINSETS, row, 3, 2, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL );
    int col = 5;
    addComponent( m_levelsLabel, GriddedPanel.TOPLABELITEMINSETS, row, col++, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL );
    addComponent( m_levels, new Insets(0,1,0,1), row, col++, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE );
    m_expand = new JButton( IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/expandall.gif" ) );
    m_expand.setToolTipText( DM4JResourceUtilities.getUIString( "TREE_EXPAND_ALL" ) );
    m_expand.setMnemonic( DM4JResourceUtilities.getUIMnemonic( "TREE_EXPAND_ALL" ) );
    m_expand.setEnabled( false );
    addComponent( m_expand, new Insets(0,1,0,1), row, col++, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL );
    m_collapse = new JButton( IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/collapseall.gif" ) );
    m_collapse.setToolTipText( DM4JResourceUtilities.getUIString( "TREE_COLLAPSE_ALL" ) );
    m_collapse.setMnemonic( DM4JResourceUtilities.getUIMnemonic( "TREE_COLLAPSE_ALL" ) );
    m_collapse.setEnabled( false );
    addComponent( m_collapse, new Insets(0,1,0,1), row, col++, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE );
    m_exportButton = new JButton( IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/save.gif" ) );
    m_exportButton.setToolTipText(  DM4JResourceUtilities.getUIString( "COMMON_EXPORT" )  );
    m_exportButton.setEnabled( false );
    // row++ moves the table to row 1, and col ends at 10 after the five controls placed at columns
    // 5 to 9.
    addComponent( m_exportButton, new Insets(0,1,0,10), row++, col++, 1, 1, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE );
    m_exportButton.addActionListener( 
      new ActionListener() {
        public void actionPerformed( ActionEvent ae ){
          try {
            ExportDialog export = new ExportDialog( BrowserFrame.getMainFrame(),  DM4JResourceUtilities.getUIString( "EXPORT_TITLE" )  );
            // Before exporting, each row is expanded; the row count is read once, before any row
            // is expanded.
            if ( false == export.isCancelled() ) {
              int nodes = m_tableModel.getExpandedRowCount();
              for ( int j = 0; j < nodes; j++ ){
                m_tableModel.expandExpandedRow( j );
              }
              export.export( m_nodesTable );
            }
          }
          catch( Exception e ){
            e.printStackTrace();
          }
        }
      } 
    );
    m_nodesTable = createTable();
    m_nodesPane.getViewport().add( m_nodesTable );
    // col++ passes 10 as the width, so the scroll pane spans columns 0 to 9.
    addFilledComponent( m_nodesPane, GriddedPanel.MIDLABELITEMINSETS, row, 0, col++, 5, 1 );
    // Links the label to the table so the label's mnemonic moves focus to the grid.
    nodesLabel.setLabelFor( m_nodesTable );
  }

  /**
   * Attaches the control listeners after jbInit has created the components, then starts the first
   * load.
   */
  private void runTimePanelLoad() throws Exception {
    m_leavesOnly.addActionListener( 
      new ActionListener(){
        public void actionPerformed( ActionEvent ae ){
          chkLeavesOnly_actionPerformed( ae );
        }
      } 
    );
    m_expand.addActionListener( 
      new ActionListener() {
        public void actionPerformed( ActionEvent ae ){
          // Like the collapse handler, reads the expanded-row count once and walks indexes 0 up to
          // that count.
          int nodes = m_tableModel.getExpandedRowCount();
          for ( int j = 0; j < nodes; j++ ){
            m_tableModel.expandExpandedRow( j );
          }
        }
      }
    );
    m_collapse.addActionListener( 
      new ActionListener(){
        public void actionPerformed( ActionEvent ae ) {
          int nodes = m_tableModel.getExpandedRowCount();
          for ( int j = 0; j < nodes; j++ ) {
            m_tableModel.collapseExpandedRow( j );
          }
        }
      }
    );
    m_levels.addChangeListener( 
      new ChangeListener() {
        public void stateChanged( ChangeEvent ce ){
          // The spinner can fire before any nodes have arrived, when there is nothing to expand or
          // collapse.
          if ( m_tableModel == null ) {
            return;
          }
          BrowserFrame frame = BrowserFrame.getMainFrame();
          frame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
          // A node at or below the chosen depth is collapsed, and a shallower one is expanded;
          // with the value 2, a level 1 node is expanded and a level 2 or deeper node is
          // collapsed. The list index i is passed as the row index.
          int level = ((Integer)m_levels.getValue()).intValue();
          ArrayList nodes = m_tableModel.getNodes();
          for( int i = 0; i < nodes.size(); i ++ ) {
            TreeNode node = (TreeNode)nodes.get(i);
            if ((node.getLevel()) >= level) {
              m_tableModel.collapseExpandedRow( i );
            }
            else {
              m_tableModel.expandExpandedRow( i );
            }
          }
          frame.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
        }
      }
    );

    // Returns right after the worker starts; the table keeps its loading cell until nodesLoaded
    // runs.
    loadNodes();

    // single placeholder column until the nodes have been loaded
    int[] columnWidths = new int[1];
    columnWidths[0] = 100;
    m_nodesTable.setColumnWidths( columnWidths, true );
  } 

  /**
   * Reads the root node from the model's tree detail and requests a worker from the shared manager
   * with the current leaves-only choice. It registers this panel on that worker before starting
   * it, so the callback cannot be missed.
   */
  private void loadNodes() throws Exception {
    TreeModelDetail modelDetail = (TreeModelDetail)m_miningModel.getModelDetail();
    TreeNode rootNode = modelDetail.getRootNode();
    LoadTreeNodesWorker worker =(LoadTreeNodesWorker)WorkerThreadManager.getInstance().getLoadTreeNodesWorker( rootNode, m_miningModel, m_leavesOnly.isSelected() );
    worker.addTreeNodesLoadedListener( this );
    worker.start();
  }

  /**
   * The event's source is the TreeNodeTableModel that the worker loaded.
   */
  public void nodesLoaded( java.util.EventObject event ) {
    // A failed load gives no model; the loading status stays.
    if ( event.getSource() == null ) {
      return;
    }
    m_tableModel = (TreeNodeTableModel)event.getSource();
    int nodeColumns = m_tableModel.getColumnCount();
    ArrayOneDModel headerModel = null;

    // Copies the first nodeColumns labels, in the order node id, predicate, predicted value,
    // confidence, cases and support.
    String[] headers = new String[nodeColumns];
    String[] numericHeaders = {
      DM4JResourceUtilities.getUIString( "TREE_HEADER_NODE_ID" ),
      DM4JResourceUtilities.getUIString( "TREE_HEADER_PREDICATE" ),
      DM4JResourceUtilities.getUIString( "TREE_HEADER_PREDICTED_VALUE" ),
      DM4JResourceUtilities.getUIString( "TREE_HEADER_CONFIDENCE" ),
      DM4JResourceUtilities.getUIString( "TREE_HEADER_CASES" ),
      DM4JResourceUtilities.getUIString( "TREE_HEADER_SUPPORT" )
    };

    for ( int i = 0; i < nodeColumns; i++ ){
      headers[i] = numericHeaders[i];
    }
    headerModel = new ArrayOneDModel( headers );
    // Replaces the placeholder data and header models with the loaded ones.
    m_nodesTable.setModels( m_tableModel, headerModel,      null );
    Grid grid = m_nodesTable.getGrid();
    // Two truncating number painters are built: one from a format with 0, for the cases column,
    // and one from a format with 4, 4, for the confidence and support columns.
    NumberFormat dashZeroFormat = DM4JNumericFormat.getInstance( true, 0 );
    DM4JTruncatingNumberFormatPainter dashZeroPainter = new DM4JTruncatingNumberFormatPainter( dashZeroFormat );
    NumberFormat dashFormat = DM4JNumericFormat.getInstance(  true, 4, 4   );
    DM4JTruncatingNumberFormatPainter dashPainter = new DM4JTruncatingNumberFormatPainter( dashFormat );
    TruncatingTextPainter textPainter = new TruncatingTextPainter();
    // Predicate and predicted value are text, so they get a truncating text painter.
    grid.setColumnPainter( 1, textPainter );
    grid.setColumnPainter( 2, textPainter );
    grid.setColumnPainter( 3, dashPainter );
    grid.setColumnPainter( 4, dashZeroPainter  );
    grid.setColumnPainter( 5, dashPainter  );
    // Column 0 keeps its current painter wrapped in one HCellHandler, which serves as both painter
    // and input handler for the node-id column; vetoableChange reads that column's HDataObject
    // values.
    Painter columnPainter = grid.getColumnPainter( 0 );
    HCellHandler cellHandler = new HCellHandler( columnPainter );
    grid.setColumnPainter( 0, cellHandler );
    grid.setColumnCellInputHandler( 0, cellHandler );

    // Row 0 is selected only when the model has rows, so an empty result leaves nothing selected.
    if ( m_tableModel.getRowCount() != 0 ) {
      TwoDSelection selection = new TwoDSelection( 0, true  );
      try {
        m_nodesTable.setSelection( selection );
      } catch( Exception e ) {
        e.printStackTrace();
      }
    }

    Object buffer = null;

    //set the column widths now that the nodes are loaded
    int[] columnWidths = {20, 30, 13, 13, 11, 11};    
    try {
      m_nodesTable.setColumnWidths( columnWidths, true );  
    } catch( Exception e ) {
      e.printStackTrace();
    }
    //set buttons enabled and spinner model
    m_leavesOnly.setEnabled( true );
    m_expand.setEnabled( true );
    m_collapse.setEnabled( true );
    m_exportButton.setEnabled( true );
    int nodeLevels = m_tableModel.getLevels();
    // Allows depths from 0 to the tree's level count in steps of 1; a tree that reports 4 levels
    // allows 0 to 4.
    m_levels.setModel( new SpinnerNumberModel( 0, 0, nodeLevels, 1 ) );
    // Setting the value to the maximum fires the change listener, which expands every node
    // shallower than that depth. When the level count is 0 the value does not change and no event
    // fires.
    m_levels.setValue( new Integer( nodeLevels  ) );

  }

  /**
   * Builds a one-column table holding a loading message. It gives the grid hierarchical key
   * handling, a double-click listener and a single-row selection manager that reports changes to
   * this panel.
   */
  private DefaultDm4jSpreadTable createTable() throws Exception {
    BrowserUtils.getBundleInstance();
    String[] headers = new String[1];
      headers[0] = DM4JResourceUtilities.getUIString("TREE_NODES");
      ArrayOneDModel headerModel = new ArrayOneDModel( headers );
      ArrayTwoDModel dataModel = new ArrayTwoDModel( 1, 1 );
      dataModel.setData( 0, 0, DM4JResourceUtilities.getUIString("COMMON_LOADING"));
      DefaultDm4jSpreadTable  table = new DefaultDm4jSpreadTable( null  );
      table.setModels( dataModel, headerModel, null );

      Grid grid = table.getGrid();
      grid.setGridKeyHandler( new HGridKeyHandler( grid ) );
      // This manager is replaced below by the one that this panel listens to.
      grid.setGridSelectionManager(    GeneralGridSelectionManager.createSingleRowSelectionManager() );
      grid.addMouseListener( 
        new MouseListener() {
          public void mouseClicked( MouseEvent me ) {
            // Only a double-click opens the detail window; single clicks reach the panel through
            // the selection manager.
            if ( me.getClickCount() == 2 ) {
              btnDetails_actionPerformed( null );
            }
          }

          public void mouseEntered(  MouseEvent  e  ) {  }

          public void mouseExited( MouseEvent e ) { }

          public void mousePressed(  MouseEvent e) { }

          public void mouseReleased(  MouseEvent e ) { }
        }
      );
      GeneralGridSelectionManager selectionManager = new GeneralGridSelectionManager(    0, 1,    0    );

      grid.setGridSelectionManager(  selectionManager  );
      // Selection changes on this manager reach vetoableChange.
      selectionManager.addVetoableChangeListener( this );

      Dm4jSpreadTableExcelAdapter adaptor = new  Dm4jSpreadTableExcelAdapter( table );
      return ( table );
  }

  /**
   * Leaves-only mode hides the depth and expand/collapse controls. Every control is disabled until
   * nodesLoaded re-enables it, and a new load starts with the new checkbox state. The wait cursor
   * is cleared as soon as the worker has started, not when loading ends.
   */
  private void chkLeavesOnly_actionPerformed( ActionEvent ae ) {
    BrowserFrame frame = BrowserFrame.getMainFrame();
    frame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    
    // Load nodes
    boolean enabled = !m_leavesOnly.isSelected();
    m_levels.setVisible( enabled );
    m_levelsLabel.setVisible( enabled );
    m_expand.setVisible( enabled );
    m_collapse.setVisible( enabled );
    m_leavesOnly.setEnabled( false );
    m_expand.setEnabled( false );
    m_collapse.setEnabled( false );
    m_exportButton.setEnabled( false );

    try {
      loadNodes();
    } catch( Exception e ) {
      e.printStackTrace();
    }
    frame.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
  }
  /**
   * Maps the selected grid row to its index in the full node list through getExpandedIndex. It
   * then opens a centered 600 by 250 window with a detail pane and a graph set up the same way as
   * in DecisionTreeSplitterPanel. The title joins the model name and the node id.
   */
  private void btnDetails_actionPerformed( ActionEvent ae ) {
    if ( m_tableModel == null ) {
      return;
    }
    BrowserFrame frame = BrowserFrame.getMainFrame();
    frame.setCursor( new Cursor( Cursor.WAIT_CURSOR ) );
    
    TwoDSelection twosel = m_nodesTable.getSelection();
    int rows = twosel.getSingleRow();
    int expRow = m_tableModel.getExpandedIndex( rows );
    TreeNode node = (TreeNode)m_tableModel.getNodes().get(  expRow );
	DefaultErrorHandler errorHandler = new DefaultErrorHandler();
	errorHandler.setDebugMode(0);
	Graph graph = new Graph( errorHandler );
    graph.setLocale( Locale.getDefault() );
    graph.setGraphType( 17 );
    graph.setAutoLayout( 2 );
    graph.getPFJ().setDisplay( graph.getPFJ().getLegendArea(), false );
    
    TreeNodeDetailPane pane = new TreeNodeDetailPane( m_miningModel, node, graph );

    JFrame detailFrame = new JFrame();
    detailFrame.getContentPane().add( pane ); 
    detailFrame.setSize( 600, 250 );
    detailFrame.setTitle( new StringBuffer().append(DM4JResourceUtilities.getUIString("TREE_MODEL2")).append(m_miningModel.getName()).append(" : ").append(DM4JResourceUtilities.getUIString("TREE_NODE_ID")).append(node.getIdentifier()).toString() );
    detailFrame.setIconImage(((ImageIcon)IconManager.createIcon( "oracle/dmt/dm4j/browser/resource/images/client.gif" )).getImage());
    WindowUtils.centerWindow( detailFrame );
    detailFrame.setVisible( true );
    frame.setCursor( new Cursor( Cursor.DEFAULT_CURSOR ) );
  }
  
   /**
    * Never vetoes. When the row changes, it reads the node id from the column 0 HDataObject of
    * that row, fetches that node from the model's tree detail and has the parent show it. Lookup
    * errors are printed and leave the old detail pane in place.
    */
   public void vetoableChange( PropertyChangeEvent evt ) {
    TwoDSelection oldsel = ( TwoDSelection )evt.getOldValue();
    int newrow = (( TwoDSelection )evt.getNewValue()).getSingleRow();
    int oldrow = oldsel.getSingleRow();

    if (newrow == -1) {
       //model updating ignore it
       return;
     }
    //check to see if the id has changed
    int expRow = m_tableModel.getExpandedIndex( newrow );
    // The id is read before the rows are compared, so it is read on every event with a row that is
    // not -1, even when the row has not changed.
    HDataObject dobj = (HDataObject) m_tableModel.getExpandedData( 0, expRow  );
    Integer nodeID = (Integer)dobj.getData();
    if(newrow != oldrow) {
      //selection has changed update the tree model detail
      TreeNode node = null;
      try {
        TreeModelDetail mDetail = (TreeModelDetail)m_miningModel.getModelDetail();
        node = mDetail.getNode( nodeID );
        m_parent.loadDetailPane( node );
      }catch ( Exception e ) {
        e.printStackTrace();
      }
    }
  }
}
