package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.DataSourceState;
import oracle.dmt.dm4j.activity.wizard.state.RelatedDataSourceState;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.TableColumnsDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

/**
 * Select data related to the case wizard step. 
 */
public class RelatedDataSourcePanel extends DM4JStep implements ComponentListener {
    private RelatedDataSourceState m_state;
    
    private String m_panelDescriptionResourceKey;
    
    private MultiLineLabel mlblStepDescription = new MultiLineLabel();
    
    // Tree describing database content
    private DataSourceTree _dsTree = null;
    
    // Move selected items
    private JButton _select = new JButton();
    
    // Remove selected relations
    private JButton _deselect = new JButton();
    
    // Table component
    private RelatedSourceTable _table;

    // Table model
    private RelatedSourceModel _model;
    
    //Table view
    private JScrollPane _tableScroller = new JScrollPane();
    
    // Splitter pane between tree and table
    private JSplitPane _splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    
    // An estimate of the progress (loading tables and fields)
    private ProgressBar _progress = null;
    
    private JLabel lblFiller = new JLabel();
    
    /**
     * The resource key picks the description text, so the same panel can show different
     * instructions.
     */
    public RelatedDataSourcePanel(RelatedDataSourceState state, String panelDescriptionResourceKey) throws Exception {
        super(state);
        
        m_state = state;
        m_panelDescriptionResourceKey = panelDescriptionResourceKey;
        
        try {
            jbInit();
        } catch (Exception e) {
            throw e;
        }
    }

    private void jbInit() throws Exception {
        int cnt = 0;
        
        // Create table model
        _model = new RelatedSourceModel();               
        
        // Wrap the model with the sorter and set as table model
        TableSorter sortModel = new TableSorter(_model);
        
        // Create table
        _table = new RelatedSourceTable(sortModel, (BuildActivityWizardState)getparentWizardState());
        
        // Setup the sorter model
        sortModel.setTableHeader(_table.getTableHeader());
        
        // Map to parent state
        m_state.setDataSource(_model);

        // Add a mouse listener that will allow the removal of a table
        // by double clicking on it in the table
        MouseAdapter tableListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int row = _table.rowAtPoint(e.getPoint());
                // A press outside any row is ignored; a double click on a row removes the selected
                // rows, not only the row clicked.
                if (row == -1) {
                    return ;
                } else {
                   if (e.getClickCount() == 2) {
                      btnDeselect_actionPerformed();
                   }
                }
            }
        };
        _table.addMouseListener(tableListener);
        
        // Step description
        mlblStepDescription.setText(DM4JResourceUtilities.getActivityUIString(m_panelDescriptionResourceKey));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 
                           cnt++, 0, 2, 1, GridBagConstraints.BOTH);
        
        // Left panel consisting of a tree describing the model
        GriddedPanel leftPanel = new GriddedPanel();
        GriddedPanel rightPanel = new GriddedPanel();
        
        _dsTree = new DataSourceTree();
        
        // Add a mouse listener that will allow the select of a table
        // by double clicking on it in the tree
        final JTree tree = _dsTree.getTreeComponent();
        MouseAdapter treeListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int row = tree.getRowForLocation(e.getX(), e.getY());
                TreePath path = tree.getPathForLocation(e.getX(), e.getY());
                // Only a double click on an existing row counts; path is non-null whenever row is
                // not -1.
                if (row == -1 || e.getClickCount() != 2) {
                    return ;
                } else {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                    
                    // Check if the user double clicked on a table node
                    if (node.getUserObject () instanceof DataSourceTree.TableNode)
                        btnAdd_actionPerformed();
                }
            }
        };
        tree.addMouseListener(treeListener);

        // Add data explorer to the split panel
        JLabel lblDsTree = new JLabel();
        lblDsTree.setText("Available Tables:");
        leftPanel.addComponent(lblDsTree, 
            GriddedPanel.MIDLABELITEMINSETS, 0, 1);        
        
        leftPanel.addFilledComponent(_dsTree, new Insets(1,1,1,1), 1, 
            1, 2, 2, GridBagConstraints.BOTH);
        
        _splitter.setLeftComponent(leftPanel);

        // Right panel contains two buttons add and remove pushed on top of each other
        // separated with an empty filler; also includes a scrollable table to the right
        _select.setIcon(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/ShuttleRight.gif"));
        
        _select.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                btnAdd_actionPerformed();
            }
        });
        
        _deselect.setIcon(IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/ShuttleLeft.gif"));
        _deselect.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
               btnDeselect_actionPerformed();
            }
        });
        rightPanel.addFilledComponent(new JLabel(), new Insets(0,0,0,0), 0, 
            0, 1, 9, GridBagConstraints.VERTICAL);
        
        // Rows 0-8 and 11-19 hold vertical fillers, so the two shuttle buttons stay centred
        // between them.
        rightPanel.addComponent(_select, new Insets(0,5,0,5), 9, 0, 1, 1, GridBagConstraints.EAST, 
            GridBagConstraints.HORIZONTAL);
        
        rightPanel.addComponent(_deselect, new Insets(4,5,0,5), 10, 0, 1, 1, GridBagConstraints.EAST, 
            GridBagConstraints.HORIZONTAL);
        
        rightPanel.addFilledComponent(new JLabel(), new Insets(0,0,0,0), 11, 0, 1, 9, 
            GridBagConstraints.VERTICAL);
        
        _tableScroller.getViewport().add(_table);

        JLabel lblDsTable = new JLabel();
        lblDsTable.setText("Selected Tables:");
        rightPanel.addComponent(lblDsTable, GriddedPanel.MIDLABELITEMINSETS, 0, 1);        
        rightPanel.addFilledComponent(_tableScroller, new Insets(1,1,1,1), 1, 
            1, 2, 20, GridBagConstraints.BOTH);
        
        _splitter.setRightComponent(rightPanel);
        
        // Add the splitter to the panel
        addFilledComponent(_splitter, new Insets(0,0,0,0), cnt++, 
            0, 5, 5, GridBagConstraints.BOTH);
        
        // Listen to resize events, thus reposition the divider at the right time
        addComponentListener(this);
    }

    public void componentResized(ComponentEvent e) {
        // Reposition the divider whenever the panel is resized
        _splitter.setDividerLocation(0.45);
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }
    
    public void init() throws Exception {
        loadDefaultValues();
    }
    
    public void reinit() throws Exception {
        init();
    }
    
    /**
     * Rebuilds the tree and starts with an empty related table list each time the step is entered,
     * so earlier selections are dropped.
     */
    private void loadDefaultValues() {
        // Update the excluded table by taking the one from the data usage step
        Table table = ((DataSourceState)((BuildActivityWizardState)getparentWizardState())
                          .getStep(ActivityStepType.DATA_STEP)).getCaseTable();
        // The case table chosen in the data step is kept out of the tree, so it cannot be picked
        // as a related table.
        _dsTree.setExcludeCaseTable(table.getSchema(), table.getName());
        
        // Redo init on the datasource tree
        try {
            _dsTree.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Recreate the model and the sorter of the table
        _model = new RelatedSourceModel();               
        
        // Wrap the model with the sorter and set as table model
        TableSorter sortModel = new TableSorter(_model);
        // A new sorter needs the table header again, or header clicks would still sort the old
        // model.
        _table.setModel(sortModel);
        
        // Setup the sorter model
        sortModel.setTableHeader(_table.getTableHeader());
        
        // Map to parent state
        m_state.setDataSource(_model);
    }
    
    /**
     * Action performed invoked when the add tables from the tree to
     * the relation list is pressed.
     */
    public void btnAdd_actionPerformed() { 
        JTree tree = _dsTree.getTreeComponent();

        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
        RelatedSourceModel srcModel = m_state.getDataSource();
        DefaultMutableTreeNode currentNode;
        
        // Get selection path
        TreePath path = tree.getSelectionPath();
        // Returns with nothing selected, or when the lead selection is not a table node.
        if (path == null)
            return;
        currentNode = (DefaultMutableTreeNode)path.getLastPathComponent();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)currentNode.getParent();
        if (!(currentNode.getUserObject () instanceof DataSourceTree.TableNode))
        	return;

        // Support multi select action
        final TreePath[] selectionPaths = tree.getSelectionPaths();

        // Add the selected tables
        final Vector tables = new Vector();
        final Vector nodes = new Vector();
        // Only selected paths that end in a table node are added; any other selected node is
        // skipped.
        for (TreePath selectionPath:selectionPaths) {
            currentNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
            if (!(currentNode.getUserObject () instanceof DataSourceTree.TableNode))
                continue;
            tables.add(((DataSourceTree.TableNode)currentNode.getUserObject()).getTable());
            nodes.add(currentNode);
        }

        // Do the progressbar
        Runnable update = new Runnable() {
            // Runs under the progress bar; it loads columns only for tables that have none yet,
            // and stops between tables on cancel.
            public void run() {
                Table table = null;
                Connection dmtConn = null;
                
                try {
                    // Check if user has cancelled
                    if (_progress.hasUserCancelled())
                        return;

                    dmtConn = DM4JConnectionManager.getDbConnection();
                    
                    // Look for table details
                    for (int i=0; i<tables.size() && !_progress.hasUserCancelled(); i++) {
                        table = (Table)tables.get(i);

                        // Update progress bar
                        _progress.updateProgress("Geting Table Details", "Table: " +
                            table.getFullName() + " (" + (i+1) + " of " + tables.size() + ")");
                        
                        // Get the column definition (load only if not set)
                        if (table.getColumns().size() == 0) {
                            // Extract the columns within the current table
                            Table caseTable = ((DataSourceState)((BuildActivityWizardState)getparentWizardState())
                                                .getStep(ActivityStepType.DATA_STEP)).getCaseTable();
                            // Autoclose is off so the shared connection stays open across tables;
                            // the finally block closes it once.
                            TableColumnsDataSource getColumns = new TableColumnsDataSource(dmtConn, table, caseTable);
                            getColumns.setAutoclose(false);
                            getColumns.run();
                        
                            // Now set a default relationship
                            table.setRelationship(RelationshipType.getRelationship(RelationshipType.ONE_TO_ONE));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Close all opened connections
                    if (dmtConn != null)
                        try {
                            dmtConn.close();
                        } catch (Exception e) {}
                }
                
                // Signals completion even after an exception, so the progress dialog always ends.
                _progress.setDoneStatus();
            }
        };        
        
        _progress = new ProgressBar(_table, "Getting Table Details", update, true);
        _progress.start("Getting Table Details", "");

        // Don't add if user cancelled
        if (!_progress.hasUserCancelled()) { 
            // Add to model
        	srcModel.addTables(tables);

            // Remove node from tree
            for (DefaultMutableTreeNode node:(Vector<DefaultMutableTreeNode>)nodes)
               model.removeNodeFromParent(node);

            // Clean the field usage step
            m_state.invalidateDataUsageState();
            
            // Mark the state as dirty
            if (m_state.getState() == StepStateType.VALIDATED)
                m_state.setState(StepStateType.DIRTY);
        }
    }
    
    /**
     * Action performed invoked when the remove tables from the relation
     * list is pressed.
     */
    public void btnDeselect_actionPerformed() { 
      Vector rows = _table.getSelectedIndexes();
      
      // Get the model for data source and selected items
      RelatedSourceModel srcModel = m_state.getDataSource();

      // Nothing selected means no change and no invalidation.
      if (rows.isEmpty()) {
          return ;
      } else {
          Vector tables = new Vector();
          for (Integer index:(Vector<Integer>)rows)
              tables.add(srcModel.getTable(index.intValue()));
          
          // Continue to tree model
          try {
              // The tables go back to the tree before rows are removed, because srcModel.getTable
              // needs the row indexes to still be valid.
              _dsTree.addItems(tables);
          } catch (Exception e) {
              e.printStackTrace();
          }        

          // Remove the selected item from the table model
          srcModel.removeTables(rows);
          tables.clear();
          rows.clear();

          // Clean the field usage step
          m_state.invalidateDataUsageState();
          
          // Mark the state as dirty
          if (m_state.getState() == StepStateType.VALIDATED)
              m_state.setState(StepStateType.DIRTY);
      }
  }
}
