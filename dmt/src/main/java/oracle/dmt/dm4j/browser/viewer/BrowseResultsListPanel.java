package oracle.dmt.dm4j.browser.viewer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.base.Model;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.ClassificationTestMetrics;
import javax.datamining.supervised.regression.RegressionTestMetrics;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.util.WindowUtils;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JSimpleDialog;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.DeleteObjectDialogPanel;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.resource.BrowserHelpTopics;
import oracle.dmt.dm4j.browser.tree.NavigatorTree;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.browser.viewer.results.apply.ApplyResultViewer;
import oracle.dmt.dm4j.browser.viewer.results.apply.ResidualPlotResultViewer;
import oracle.dmt.dm4j.browser.viewer.testMetrics.ClassificationTestMetricsViewer;
import oracle.dmt.dm4j.browser.viewer.testMetrics.RegressionTestMetricsViewer;
import oracle.dmt.dm4j.browser.worker.LoadObjectDetailWorker;
import oracle.dmt.dm4j.browser.worker.RemoveObjectsWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ObjectDetailLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;

/**
 * Lists the results of one mining model in a tree and opens one viewer frame per result name,
 * reusing it while it stays visible.
 */
public class BrowseResultsListPanel extends GriddedPanel implements ObjectDetailLoadedListener
{
  private GridBagLayout gridBagLayout = new GridBagLayout();

  private JScrollPane scrollPanel = new JScrollPane();
  private Model m_miningModel = null;

  private static ProgressBar m_progressDlg;

  private JLabel lblResults = new JLabel();
  private NavigatorTree m_resultsTree = null;
  private JButton btnView = new JButton();
  private JButton btnDelete = new JButton();

  private String helpId = null;

  // contains mapping from result name to result viewer frame for the result
  Hashtable m_resultViewers = new Hashtable();
  
  /**
   * Constructor
   */
  public BrowseResultsListPanel(LeafNodeData leafNodeData)
  {
    try
    {
      helpId = BrowserHelpTopics.getHelpTopicForNode(leafNodeData.getNodeType());
      // The leaf node's object must be a Model; any other type throws ClassCastException, which
      // the catch below only prints, leaving the panel empty.
      m_miningModel = (Model)leafNodeData.getOdmObject();
      jbInit();
      runTimePanelLoad();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public String getHelpId()
  {
    return helpId;
  }

  private void jbInit() throws Exception
  {
    DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();
    
    setLayout(gridBagLayout);

    //------------------------------------------------
    // Results Table List Label
    //------------------------------------------------
    lblResults.setText(DM4JResourceUtilities.getUIString("MODEL_RES_TABLE_TITLE"));
    lblResults.setDisplayedMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "MODEL_RES_TABLE_TITLE"));
    addFilledComponent(lblResults, GriddedPanel.TOPLABELITEMINSETS, 0,1,2);
    
    //------------------------------------------------
    // Results List table
    //------------------------------------------------
    // create models refreshing jtree based on model selected 
    m_resultsTree = new NavigatorTree(m_miningModel);
    m_resultsTree.setMainFrame(BrowserFrame.getMainFrame());

    // add mouse listener to handle view on double-click
    MouseAdapter treeMouseListener = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // getRowForLocation returns -1 when the click is not on a row, and selPath is null then,
        // so the row check guards the cast below.
        int selRow = m_resultsTree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = m_resultsTree.getPathForLocation(e.getX(), e.getY());
        if (selRow != -1) {
          if (e.getClickCount() == 2) {
            // get user object
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath.getLastPathComponent();
            if (node.getUserObject() instanceof LeafNodeData) {
              // call action performed method to launch appropriate viewer
              btnView_actionPerformed();
            }
          }
        }
      }
    };
    
    m_resultsTree.addMouseListener(treeMouseListener);
    
    // register the jtree for tooltips
    ToolTipManager.sharedInstance().registerComponent(m_resultsTree);
    scrollPanel.getViewport().add(m_resultsTree);
    
    // reset scroll panel so that it scrolls properly
    scrollPanel.setPreferredSize(null);
    
    addFilledComponent(scrollPanel, GriddedPanel.MIDLABELITEMINSETS,1,1,2,3,1);

    lblResults.setLabelFor(m_resultsTree);
    
    //------------------------------------------------
    // View
    //------------------------------------------------

    btnView.setText(DM4JResourceUtilities.getUIString("MODEL_RES_BTN_VIEW"));
    btnView.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "MODEL_RES_BTN_VIEW"));
    addFilledComponent(btnView, GriddedPanel.TOPLABELITEMINSETS, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL);
    
    //------------------------------------------------
    // Delete
    //------------------------------------------------
    if (!BrowserFrame.isDisableDesignFeatures()) 
    {
      btnDelete.setText(DM4JResourceUtilities.getUIString("MODEL_RES_BTN_DELETE"));
      btnDelete.setMnemonic(DM4JResourceUtilities.getUIMnemonic(bundle, "MODEL_RES_BTN_DELETE"));
      addFilledComponent(btnDelete, GriddedPanel.TOPLABELITEMINSETS, 2, 3, 1, 1, GridBagConstraints.HORIZONTAL);
    }
  }

  private void runTimePanelLoad() throws Exception {
    btnDelete.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnDelete_actionPerformed();
      }
    });
    btnView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnView_actionPerformed();
      }
    });
  }
  
  private void btnDelete_actionPerformed() {
    BrowserFrame mainFrame = BrowserFrame.getMainFrame();

    // make sure the thread and UI are in the correct state
    if (!mainFrame.checkThreadState(3)) 
    {
      return;
    }
    if (!mainFrame.checkUIState(BrowserFrame.UI_READY)) 
    {
      return;
    }

    NodeData     nodeData = null;
    boolean nodeIsLeaf = false;
    DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)m_resultsTree.getLastSelectedPathComponent();
    // check for selected node
    if (selNode != null) {
      // Checks that the selected node is a leaf.
      nodeData = (NodeData)selNode.getUserObject();
      if (nodeData instanceof LeafNodeData) {
        nodeIsLeaf = true;
      }
    }
    // report error if a leaf node is not selected
    if (false == nodeIsLeaf) 
    {
      JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                    DM4JResourceUtilities.getUIString("MODEL_RES_NOSELECT_ERROR"),
                                    DM4JResourceUtilities.getUIString("ERROR"),
                                    JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    // A leaf result always has a parent folder node here, so getParent is not checked for null.
    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selNode.getParent();

    NodeData parentNodeData = ((NodeData) parentNode.getUserObject());
    // if a result table node is selected then, file delete is called
    if(parentNodeData.getNodeType().equals("BUILD_RESULTS"))
    {
      mainFrame.fileDelete_ActionPerformed(new BrowserContext(mainFrame.getSelectedNode(), 
                                                              LaunchPoint.MENU));
      return;
    }
    
    final LeafNodeData lnd = (LeafNodeData)nodeData;
    String objectTypeText = DM4JResourceUtilities.getUIString("COMMON_DELETE_OBJECT_QUESTION");
    if (lnd.getNodeType().equals("VIEW"))
    {
      objectTypeText = DM4JResourceUtilities.getUIString("COMMON_DELETE_VIEW_QUESTION");
    }
    if (lnd.getNodeType().equals("TABLE"))
    {
      objectTypeText = DM4JResourceUtilities.getUIString("COMMON_DELETE_TABLE_QUESTION");
    }

    Boolean cascadeOption = null;  // cascade delete option
    Boolean outputOption = null;   // delete output option
    
    // For apply result enable the delete output option
    if(lnd.isObjectType("APPLY_RESULT"))
    {
      // Only apply results get the delete output option; a null option is passed for every other
      // type and for cascade.
      outputOption = true;
    }

    try 
    {
      // open the delete dialog
      final DeleteObjectDialogPanel dialogPanel1 = new DeleteObjectDialogPanel(objectTypeText, cascadeOption, outputOption);
      DM4JSimpleDialog dialog = 
        new DM4JSimpleDialog(mainFrame, dialogPanel1, 
                               DM4JResourceUtilities.getUIString("DELETE_OBJECT_TITLE"), 
                               "DELETE_OBJECT_DLG");
      dialog.setVisible(true);

      // if ok button was pressed then do the delete
      if (!dialog.isOk())
      {
        return;
      }
      
      final boolean cascadeDel = dialogPanel1.cascadeDelete();
      final boolean delOutput = dialogPanel1.deleteOutput();
      // The task runs under the progress dialog; the finally block must close the dialog and
      // restore the cursor even if the delete or refresh fails.
      Runnable deleteTask = new Runnable() {
        public void run() {
          try
          {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            // do the delete
            doDelete(cascadeDel, delOutput);
            m_progressDlg.updateProgress(DM4JResourceUtilities.getUIString("COMMON_DELETING"),
                                         DM4JResourceUtilities.getUIString("COMMON_REFRESHING_TREE"));
            // refresh the affected folders in the navigator tree
            if (lnd.isObjectType("APPLY_RESULT"))
            {
              // Which folders are refreshed depends on the result type; tables and views are
              // refreshed only when the output was also deleted, since only then can they change.
              FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "APPLY_RESULTS");
              if (delOutput)
              {
                FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "TABLES_SCHEMA");
                FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "VIEWS_SCHEMA");
              }
            }
            else if (lnd.isObjectType("RESIDUAL_PLOT_RESULT"))
            {
              FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "RESIDUAL_PLOT_RESULTS");
              if (delOutput)
              {
                FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "TABLES_SCHEMA");
                FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "VIEWS_SCHEMA");
              }
            }
            else if (lnd.isObjectType("PREDICT_RESULT"))
            {
              FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "PREDICT_RESULTS");
              if (delOutput)
              {
                FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "TABLES_SCHEMA");
                FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "VIEWS_SCHEMA");
              }
            }
            else if (lnd.isObjectType("EXPLAIN_RESULT"))
            {
              FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "EXPLAIN_RESULTS");
              if (delOutput)
              {
                FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "TABLES_SCHEMA");
                FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "VIEWS_SCHEMA");
              }
            }
            else if (lnd.isObjectType("TEST_METRIC_RESULT"))
            {
              FolderNodeData.refresh(mainFrame.getNavigatorTree().getTreeModel(), "TEST_METRICS_RESULTS");
            }
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
          finally
          {
            m_progressDlg.setDoneStatus();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          }
        }
      };
      
      // start the progress dialog
      m_progressDlg = new ProgressBar(mainFrame, DM4JResourceUtilities.getUIString("COMMON_DELETING"), deleteTask, true);
      m_progressDlg.setCancelable(false);
      m_progressDlg.start(DM4JResourceUtilities.getUIString("COMMON_DELETING"), "");

      // Blocks until the task finishes, so the delete is complete when this method returns.
      m_progressDlg.waitUntilDone();

    } 
    catch (Exception E) 
    {
      E.printStackTrace();
    }
  }

  // delete selected the results
  private void doDelete(boolean cascadeDelete, boolean deleteOutput)
  {
    BrowserFrame mainFrame  = BrowserFrame.getMainFrame();
    // save selected tree paths so that they can be reselected later
    m_resultsTree.saveSelectedPaths();
    // Every selected path is deleted, not only the last selected leaf that was checked above; with
    // no selection getSelectionPaths returns null.
    TreePath[] paths = m_resultsTree.getSelectionPaths();
    Vector nodeDatas = new Vector();
    for(int k=0; k < paths.length; k++)
    {
      nodeDatas.add((DefaultMutableTreeNode)paths[k].getLastPathComponent());
    }
    // create a removeobjectsworker thread to delete the result objects
    RemoveObjectsWorker removeObjectsWorker =
      (RemoveObjectsWorker)WorkerThreadManager.getInstance().getRemoveObjectsWorker(nodeDatas, 
                                                                                  cascadeDelete,
                                                                                  deleteOutput);
    // register for remove event listener so that the node can be removed from the jtree
    removeObjectsWorker.addRemovedListener(m_resultsTree);
    // remember the tree paths selected
    mainFrame.getNavigatorTree().saveSelectedPaths();
    // set the ui to busy state
    mainFrame.setUIState(BrowserFrame.UI_DELETING);
    // set the busy cursor
    mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // start the removeobjects worker thread
    removeObjectsWorker.start();
    // wait for the deletion to finish
    removeObjectsWorker.get();
  }
  
 private void btnView_actionPerformed() {
    boolean nodeIsLeaf = false;
    // get selected node
    DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)m_resultsTree.getLastSelectedPathComponent();
    // check for selected node
    if (selNode != null) {
      // Checks that the selected node is a leaf.
      NodeData nd = (NodeData)selNode.getUserObject();
      if (nd instanceof LeafNodeData) {
        nodeIsLeaf = true;
      }
    }
    if (false == nodeIsLeaf) {
      JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                    DM4JResourceUtilities.getUIString("MODEL_RES_NOSELECT_ERROR"),
                                    DM4JResourceUtilities.getUIString("WARNING"),
                                    JOptionPane.ERROR_MESSAGE);
    } else {
      // set busy cursor
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // get selection path and its last component
      DefaultMutableTreeNode userObject = 
        (DefaultMutableTreeNode)(m_resultsTree.getSelectionPath().getLastPathComponent());
      // spawn loadObjectdetailsworker to load the result object that is to be viewed
      LoadObjectDetailWorker m_worker = 
        (LoadObjectDetailWorker)WorkerThreadManager.getInstance().
          getLoadObjectDetailWorker(userObject, 0);
      // register ourself as listeners for object detail loaded notifications
      m_worker.addObjectDetailLoadedListener(this);
      // start the worker thread
      m_worker.start();
    }
  }

  /**
   * Handles result objects loaded from the loadobjectdetailsworker thread.
   * Receives the notification along with the result object. We create the
   * appropriate result viewer for the result object and open it in a frame
   * @param ev event containing the mining result details 
   */
  public void objectDetailLoaded(EventObject ev) 
  {
    // get the tree node for the result that was loaded
    ArrayList objectList = (ArrayList)ev.getSource();
    // The event source is a list whose first element is the loaded tree node.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)objectList.get(0);
    if (node != null) {
      // get the leaf node object (odmobjectdetails object)
      LeafNodeData nodeObject = (LeafNodeData)node.getUserObject();
      // get underlying mining object associated with leaf node object
      MiningObject modelObject = nodeObject.getOdmObject();
      // check to see if viewer for the object has already been opened
      String modelName = modelObject.getName();
      // Viewers are keyed by result name; a hidden or closed frame is replaced by a new one under
      // the same key.
      JFrame existingViewerFrame = (JFrame)m_resultViewers.get(modelName);
      // if the viewer frame exists and is visible then return
      // and bring the frame to the front
      if (null != existingViewerFrame && existingViewerFrame.isVisible()) 
      {
        existingViewerFrame.toFront();
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return;
      }
      JComponent viewer = null;
      String topic = null;
      Object detailObject = null;
      try
      {
        Connection con = DM4JConnectionManager.getConnection();
        if (modelObject instanceof ClassificationTestMetrics) 
        {
          viewer = 
            new ClassificationTestMetricsViewer(nodeObject, con, 0);
          topic = "TEST_RESULT";
        }
        else if (modelObject instanceof RegressionTestMetrics)
        {
          viewer = new RegressionTestMetricsViewer(nodeObject);
          topic = "TEST_RESULT";
        }
        else if(modelObject instanceof OraMiningApplyResult)
        {
          // Apply results share one class, so residual plot results are told apart only by a node
          // type ending in RESIDUAL_PLOT_RESULT.
          if(nodeObject.getNodeType().endsWith("RESIDUAL_PLOT_RESULT"))
          {
            viewer = new ResidualPlotResultViewer(nodeObject);
            topic = "REGRESS_RESIDUAL_PLOT_VIEWER";
          }
          else
          {
            viewer = new ApplyResultViewer(nodeObject);
            topic = "APPLY_RESULT";
          }
        }
        else
        {
          // cannot view other types of results
          JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                        DM4JResourceUtilities.getUIString("MODEL_RES_CANNOT_VIEW"),
                                        DM4JResourceUtilities.getUIString("ERROR"),
                                        JOptionPane.ERROR_MESSAGE);
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          return;
        }
       
      }
      catch (Exception e)
      {
        // If viewer creation throws, the error is reported and no frame is built.
        e.printStackTrace();
        JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                      e.getMessage(),
                                      DM4JResourceUtilities.getUIString("ERROR"),
                                      JOptionPane.ERROR_MESSAGE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return;
      }
      // assign to a final variable so that it can be accessed 
      // from inner classes
      final String helpId = topic;
      // frame to display the result viewer panel
      final JFrame frame;
      // create the frame to display the viewer panel
      frame = new JFrame(DM4JResourceUtilities.getUIString("MODEL_RES_FRAME_TITLE"));
      frame.setIconImage(((ImageIcon)IconManager.createIcon("oracle/dmt/dm4j/browser/resource/images/client.gif")).getImage());
      frame.getContentPane().setLayout(new BorderLayout());
      frame.setSize(500, 500);
      frame.getContentPane().add(viewer, BorderLayout.CENTER);
      WindowUtils.centerWindow(frame);
      // show the viewer frame
      frame.setVisible(true);
      // add handler for the the close event
      frame.addWindowListener(new WindowAdapter() { 
        public void windowClosing(WindowEvent e) { 
          // Closing disposes the frame; its table entry stays, but isVisible is then false, so the
          // next view builds a new frame.
          Window w = e.getWindow();
          // Close the window
          w.setVisible(false);
          w.dispose();
        }
      });
      // add keylistener to show help on F1
      frame.addKeyListener(new KeyAdapter() {
        public void keyPressed(KeyEvent e)
        {
          if (!e.isConsumed())
          {
            if (e.getKeyCode() == KeyEvent.VK_F1)
            {
              // F1 shows the help topic chosen for the viewer type; errors from the help system
              // show an error dialog instead of propagating.
              if (helpId != null)
              {
                try
                {
                  BrowserFrame.getCSHManager().showTopic(helpId);
                }
                catch (Exception ex)
                {
                  BrowserFrame.showHelpError(frame);
                }
              }
              e.consume();
            }
          }
        }
      });
      
      // register the viewer frame in the m_resultViewers hashtable
      // so that it can be re-shown when particular result is selected again
      m_resultViewers.put(modelName, frame);
      // set back the cursor
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
  }
}
