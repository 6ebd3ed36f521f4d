/*
 * Builds the right-click popup menu for a navigator tree node or for rows selected in a list
 * viewer, choosing items by the clicked node's object type string. Each item's listener wraps the
 * captured LeafNodeData in a BrowserContext marked as a context-menu launch and passes it to the
 * matching action method on the main BrowserFrame. Code generation is offered only when every
 * selected object is an activity; the selection comes from navigator tree paths when no viewer is
 * given, otherwise from the viewer's selected rows. A package-private listener gathers those
 * activities into a name-keyed table, opens a database connection, and builds the code generation
 * wizard, closing the connection afterwards. A menu with no items is returned as null.
 */
package oracle.dmt.dm4j.browser.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.disco.DGWDialog;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.ListFolderViewer;
import oracle.dmt.dm4j.datasources.CodeGenODMRDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.CodeGenState;
import oracle.dmt.dm4j.wizard.transforms.CodeGenWizard;

/**
 * ContextMenuHelper is responsible for constructing
 * the context menu for items in the tree and viewer.
 */
public class ContextMenuHelper
{
  /**
   * Node types that get a Publish item. It must stay in step with the keys of discoGWNodeObjMap,
   * because the publish listener looks up the type code there; a type listed here but not mapped
   * would get a null code from HashMap.get.
   */
  private static List publishMenuItemParentList =
      Arrays.asList(new String[] {"ATTRIBUTE_IMPORTANCE_MODEL",
                                  "ASSOCIATION_RULES_MODEL",
                                  "CLUSTERING_KMEANS_MODEL",
                                  "CLUSTERING_OCLUSTER_MODEL",
                                  "DT_MODEL",
                                  "APPLY_RESULT",
                                  "TEST_METRIC_RESULT",
                                  "TABLE",
                                  "VIEW"
                                          });

  /**
   * Several types share a code: both clustering model types map to DGW_CLUSTER_RULES, and TABLE
   * and VIEW both map to DGW_TABLE.
   */
  private static Map discoGWNodeObjMap = new HashMap();
  static {
      // object type code passed to publishing for each schema object type
      discoGWNodeObjMap.put("ATTRIBUTE_IMPORTANCE_MODEL", new Integer(DGWDialog.DGW_AI));
      discoGWNodeObjMap.put("ASSOCIATION_RULES_MODEL", new Integer(DGWDialog.DGW_AR));
      discoGWNodeObjMap.put("CLUSTERING_KMEANS_MODEL", new Integer(DGWDialog.DGW_CLUSTER_RULES));
      discoGWNodeObjMap.put("CLUSTERING_OCLUSTER_MODEL", new Integer(DGWDialog.DGW_CLUSTER_RULES));
      discoGWNodeObjMap.put("DT_MODEL", new Integer(DGWDialog.DGW_DT_RULE_PROFILES));
      discoGWNodeObjMap.put("APPLY_RESULT", new Integer(DGWDialog.DGW_SCORE_RESULTS));
      discoGWNodeObjMap.put("TEST_METRIC_RESULT", new Integer(DGWDialog.DGW_CTM));
      discoGWNodeObjMap.put("TABLE", new Integer(DGWDialog.DGW_TABLE));
      discoGWNodeObjMap.put("VIEW", new Integer(DGWDialog.DGW_TABLE));
  }

  /**
   * Tree-only form. The null viewer means the multi-selection is read from the navigator tree
   * paths and the delete action receives no viewer.
   */
  public static JPopupMenu createContextMenu(DefaultMutableTreeNode treenode)
  {
    return createContextMenu(treenode, null);
  }

  /**
   * treenode may be null when the menu is built for viewer rows. In that case every type-specific
   * item is skipped, and only code generation and delete/drop are considered, with the delete
   * target taken from app.getSelectedLeafNode(). Returns null when no item was added, so callers
   * must check before showing the menu.
   */
  public static JPopupMenu createContextMenu(DefaultMutableTreeNode treenode,
                                             final ListFolderViewer viewer)
  {
    // Declared final so the anonymous listeners can capture it. It is assigned only inside the
    // treenode branch, and every listener that reads it is created in that same branch.
    final LeafNodeData lnd;
    // Fetched once while the menu is built and captured by every listener, so clicks reach the
    // frame that was current at build time.
    final BrowserFrame app = BrowserFrame.getMainFrame();

    JPopupMenu pm = new JPopupMenu();

    // if a navigator tree node is clicked
    if (treenode != null) {
      // Precondition: the node's user object must be a LeafNodeData, otherwise the cast throws
      // ClassCastException. A null user object passes the cast but then fails at getNodeType.
      lnd = (LeafNodeData)treenode.getUserObject();

      // add a menu item for Transform Wizard
      if (lnd.getNodeType().equals("VIEW") ||
          lnd.getNodeType().equals("TABLE")) {
        // Tables and views share one set of data items, and each follows the same pattern: a menu
        // item whose listener forwards the node to one BrowserFrame transform or data action.
        JMenuItem menuAgg = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_AGGREGATE"));
        menuAgg.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              // The context is created inside the listener, so each click gets a fresh
              // BrowserContext around the same captured node rather than one shared object built
              // with the menu.
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformAggregate_ActionPerformed(context);
            }
          });
        JMenuItem menuDisc = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_BIN"));
        menuDisc.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformDiscretize_ActionPerformed(context);
            }
          });
        JMenuItem menuFilter2d = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_FILTER_S"));
        menuFilter2d .addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformFilter2d_ActionPerformed(context);
            }
          });
        JMenuItem menuFilterTxn = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_FILTER_M"));
        menuFilterTxn.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformFilterTxn_ActionPerformed(context);
            }
          });
        JMenuItem menuMissing = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_MISSING"));
        menuMissing.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformMissingValues_ActionPerformed(context);
            }
          });
        JMenuItem menuCompute = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_COMPUTE"));
        menuCompute.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformComputeField_ActionPerformed(context);
            }
          });
        JMenuItem menuNorm = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_NORMALIZE"));
        menuNorm.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformNormalize_ActionPerformed(context);
            }
          });
        JMenuItem menuNumeric = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_NUMERIC"));
        menuNumeric.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformNumeric_ActionPerformed(context);
            }
          });
        JMenuItem menuOutlier = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_OUTLIER"));
        menuOutlier.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.outlierTreatment_ActionPerformed(context);
            }
          });
        JMenuItem menuRecode = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_RECODE"));
        menuRecode.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformRecode_ActionPerformed(context);
            }
          });
        JMenuItem menuSample = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_SAMPLE"));
        menuSample.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformSample_ActionPerformed(context);
            }
          });
        JMenuItem menuStrSample = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_STRSAMPLE"));
        menuStrSample .addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformStratified_ActionPerformed(context);
            }
          });
        JMenuItem menuSplit = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_SPLIT"));
        menuSplit.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformSplit_ActionPerformed(context);
            }
          });
        JMenuItem menuText = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM_TEXT"));
        menuText.addActionListener(new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
              app.transformText_ActionPerformed(context);
            }
          });

        // add to a "Transform" sub-menu first.
        JMenu xMenu = new JMenu(DM4JResourceUtilities.getUIString("MENU_DATA_XFORM"));
        // The submenu shows items in add order, which differs from creation order. For example,
        // menuFilterTxn is created fourth but added after menuSplit, and menuCompute is created
        // sixth but added second.
        xMenu.add(menuAgg);
      xMenu.add(menuCompute);
      xMenu.add(menuDisc);
        xMenu.add(menuFilter2d);
      xMenu.add(menuMissing);
      xMenu.add(menuNorm);
      xMenu.add(menuNumeric);
        xMenu.add(menuOutlier);
      xMenu.add(menuRecode);
      xMenu.add(menuSample);
      xMenu.add(menuStrSample);
        xMenu.add(menuSplit);
      xMenu.add(menuFilterTxn);
        xMenu.add(menuText);


      // The Transform submenu is the first entry in the popup. The predict, explain and two
      // summary items follow it, all at the top level.
      pm.add(xMenu);

        JMenuItem menuDataPredict = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_PREDICT"));
        menuDataPredict.addActionListener(new ActionListener()
        {
                public void actionPerformed(ActionEvent e)
                {
                    BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
                    app.dataPredict_ActionPerformed(context);
                }
            });
        pm.add(menuDataPredict);

        JMenuItem menuDataExplain = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_EXPLAIN"));
        menuDataExplain.addActionListener(new ActionListener()
        {
                public void actionPerformed(ActionEvent e)
                {
                    BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
                    app.dataExplain_ActionPerformed(context);
                }
            });
        pm.add(menuDataExplain);

        JMenuItem menuSummary2d = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_SUMMARY_S"));
        menuSummary2d.addActionListener(new ActionListener()
        {
                public void actionPerformed(ActionEvent e)
                {
                    BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
                    app.dataSummary2D_ActionPerformed(context);
                }
            });
        pm.add(menuSummary2d);

        JMenuItem menuSummary = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_SUMMARY_M"));
        menuSummary.addActionListener(new ActionListener()
        {
                public void actionPerformed(ActionEvent e)
                {
                    BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
                    app.dataSummaryTxn_ActionPerformed(context);
                }
            });
        pm.add(menuSummary);
      }

      // if the selected node is view
      if(lnd.isObjectType("VIEW"))
      {
        // Views additionally get create-table, generate-SQL and lineage items, placed after the
        // shared data items. This check uses isObjectType, while the block above compares
        // getNodeType strings.
        JMenuItem menuDataCreateTable = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_CREATE_T"));
        menuDataCreateTable.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
                app.dataCreateTable_ActionPerformed(context);
            }
        });

        pm.add(menuDataCreateTable);

        JMenuItem menuDataGetSQL = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_GEN_SQL"));
        menuDataGetSQL.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
                app.dataGenSQL_ActionPerformed(context);
            }
        });

        pm.add(menuDataGetSQL);

        JMenuItem menuDataLineage = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_LINEAGE"));
        menuDataLineage.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
                app.dataLineage_ActionPerformed(context);
            }
        });

        pm.add(menuDataLineage);

      }


      // if the selected node is table
      if(lnd.isObjectType("TABLE"))
      {
        // Only tables get a copy item. Views do not, so this and the VIEW block above add disjoint
        // items.
        JMenuItem menuDataCopyTable = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_DATA_COPY_T"));

        menuDataCopyTable.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
                app.dataCopyTable_ActionPerformed(context);
            }
        });

        pm.add(menuDataCopyTable);
      }
      // add menu item for Apply wizard
      JMenuItem menuNewApplyActRes = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_NEW_APPLY_ACTIVITY"));
      // add menu item for Test wizard
      JMenuItem menuNewTestRes = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_NEW_TEST_ACTIVITY"));

      // Apply is offered for five activity types, but Test only for classification and regression.
      // Both items are created for every node, yet each is added to the menu only when its type
      // check passes.
      if(lnd.isObjectType("CLASSIFICATION_ACTIVITY") ||
          lnd.isObjectType("CLUSTERING_ACTIVITY") ||
          lnd.isObjectType("REGRESSION_ACTIVITY") ||
          lnd.isObjectType("ANOMALY_DETECTION_ACTIVITY") || lnd.isObjectType("FEATURE_EXTRACTION_ACTIVITY")) {
        // add a listener for menu item "Apply wizard"
          menuNewApplyActRes.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
            try {
              // Any exception from launching the apply action is only printed; the user sees no
              // dialog, and the menu action simply ends.
              app.activityApply_actionPerformed(context);
            }
            catch(Exception sqle) {
              sqle.printStackTrace();
            }

          }
        });

          pm.add(menuNewApplyActRes);
      }

      if (lnd.isObjectType("CLASSIFICATION_ACTIVITY") ||
          lnd.isObjectType("REGRESSION_ACTIVITY") ) {
        // add a listener for menu item "Test wizard"
        menuNewTestRes.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            BrowserContext context = new BrowserContext(lnd,LaunchPoint.CONTEXT_MENU);
            try {
              // As with Apply, a failure here is printed to the stack trace only.
              app.activityTest_actionPerformed(context);
            }
            catch(Exception sqle) {
              sqle.printStackTrace();
            }
          }
        });
        pm.add(menuNewTestRes);
      }


      JMenuItem menuPublish = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_PUBLISH"));
      // A separator is added before Publish, so it sits apart from the preceding data or activity
      // items.
      if (publishMenuItemParentList.contains(lnd.getNodeType())) {
          menuPublish.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  BrowserContext context = new BrowserContext(lnd, LaunchPoint.CONTEXT_MENU);
                  try {
                      // The code is looked up when clicked, using the node's type at that moment.
                      // For a DT_MODEL node the value is DGW_DT_RULE_PROFILES.
                      Integer nodeObjType = (Integer) discoGWNodeObjMap.get(lnd.getNodeType());
                      app.publish_ActionPerformed(context, nodeObjType);
                  } catch (Exception sqle) {
                      sqle.printStackTrace();
                  }
              }
          });


          pm.addSeparator();
          pm.add(menuPublish);
      }

    }

    // Retrieve objects selected in the navigator tree.
     TreePath paths[] = app.getNavigatorTree().getSelectionPaths();
     Vector multipleSelectionNodes = new Vector();
     DefaultMutableTreeNode tempnode;
     Object temp;
     LeafNodeData templnd;
     // Holds all the selected activities, or nothing. It is cleared at the first non-activity, so
     // a mixed selection never gets code generation. Example: [activity A, table T, activity B]
     // adds A, then T clears the list and stops the loop, leaving it empty.
     Vector lnds = new Vector();

     // only look at the selection if something is selected
     if(paths != null && 0 != paths.length)
     {


       // get paths correctly depending on if the call is from viewer or navigator
       // if this call is not from viewer,
       if (null == viewer) {
         // Tree path: each selected path's last component is examined in selection order.
         int i;

         for(i=0;i < paths.length;i++)
         {

           tempnode = (DefaultMutableTreeNode)(paths[i].getLastPathComponent());
           // Nodes whose user object is null or not a LeafNodeData are skipped without clearing
           // lnds, so folder-like nodes in the selection do not cancel code generation.
           if((temp = tempnode.getUserObject()) != null)
           {
             if(temp instanceof LeafNodeData)
             {
               templnd = (LeafNodeData)temp;

               // if the selected object is not an activity
               if(!templnd.isActivityObject())
               {
                 // clear the lnds
                 lnds.clear();
                 // break out of for-loop
                 break;
               }

               // add the LeafNodData of the valid selected object to "lnds".
               lnds.add(templnd);
             }
           }// end-if
         }// end-for
       }
       else { // if the call is from viewer,
         // This branch is reached only when the navigator tree also has a non-empty selection,
         // because it sits inside the paths check. The viewer's own rows then decide the result.
         int[] selectedRows = viewer.getSelectedRows();

         for(int i=0;i < selectedRows.length;i++)
         {
           // Each selected row is mapped to its node by the viewer. A null node here would fail at
           // isActivityObject.
           LeafNodeData lnd2 = (LeafNodeData)viewer.getNode(selectedRows[i]);
           // if the selected object is not an activity
           if(!lnd2.isActivityObject())
           {
             // clear the lnds
             lnds.clear();
             // break out of for-loop
             break;
           }
           // add the LeafNodData of the valid selected object to "lnds".
           lnds.add(lnd2);

         }
       }
     }// end-if

     // offer code generation only when all selected objects are activities
     if(null != lnds && !lnds.isEmpty()) {
            // create a menu item for launching code generation wizard
            JMenuItem menuCodeGen = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_TOOLS_CODEGEN"));

            // The listener keeps the lnds Vector built for this menu, which holds at least one
            // activity here.
            menuCodeGen.addActionListener(new CodeGenActionListener(lnds));

            pm.add(menuCodeGen);

        }

    // Target of the delete/drop item. It is assigned exactly once on each branch, so it is
    // effectively final and can be captured by the listener below.
    LeafNodeData lnd2;
      // if a navigator tree node is clicked
      if (treenode == null)
        lnd2 = app.getSelectedLeafNode();
      else
        lnd2 = (LeafNodeData) treenode.getUserObject();

      // The item is created before deciding whether to show it. For tables and views its text is
      // replaced with MENU_FILE_DROP once it is added.
      JMenuItem menuItem = new JMenuItem(DM4JResourceUtilities.getUIString("MENU_FILE_DELETE"));
      menuItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              BrowserContext context = new BrowserContext(lnd2,LaunchPoint.CONTEXT_MENU);
              // The viewer, which may be null, is passed through so the delete action knows which
              // view started it.
              app.fileDelete_ActionPerformed(context, viewer);
          }
      });

      // Tables and views show the item only when isDeleteAllowed approves. Every other type shows
      // it unless design features are disabled.
      if (lnd2.isObjectType("VIEW") || lnd2.isObjectType("TABLE")) {
          if (BrowserFrame.getMainFrame().isDeleteAllowed(lnd2)){
              // A separator is added only for tree-node menus that already have entries. Viewer
              // menus never get one, even after a code generation item.
              if (treenode != null && pm.getComponentCount() > 0){
                  pm.addSeparator();
              }
              pm.add(menuItem);
              menuItem.setText(DM4JResourceUtilities.getUIString("MENU_FILE_DROP"));
              // The ready check decides whether the item is enabled, but the item is still shown when that
              // check fails.
              menuItem.setEnabled(app.checkUIState(BrowserFrame.UI_READY));
          }
      }
      else if (!(BrowserFrame.isDisableDesignFeatures())) {
          // Same separator rule as the table/view branch.
          if (treenode != null && pm.getComponentCount() > 0)
              pm.addSeparator();
          pm.add(menuItem);
          menuItem.setEnabled(app.checkUIState(BrowserFrame.UI_READY));
      }

      // return no context menu when it has no items

      if (pm.getComponentCount() == 0)
    {
      // Returning null instead of an empty popup tells callers there is nothing to show.
      pm = null;
    }

    return pm;
  }

}

/**
 * CodeGenActionListener is responsible for creating and
 * launching a code generation wizard.
 */
class CodeGenActionListener implements ActionListener
{

  /**
   * The selected activity nodes, shared with the menu that built this listener. The first element
   * supplies the wizard's context.
   */
  Vector lnodes;

  CodeGenActionListener(Vector l)
  {
      lnodes = l;
  }
    public void actionPerformed(ActionEvent e)
    {
      // Unlike the context-menu items, this context is marked LaunchPoint.MENU and wraps only the
      // first selected activity.
      BrowserContext context = new BrowserContext((LeafNodeData)lnodes.elementAt(0),LaunchPoint.MENU);
      Connection conn = null;
      BrowserFrame app =
          BrowserFrame.getMainFrame();
      try {
        // create a hash table for modelInfo
          Hashtable oTable =
        new Hashtable(lnodes.size());

        LeafNodeData lnd;
        int i;

        // iterate the selected object names in "lnodes" and add
        // to "oTable"
        for(i=0;i<lnodes.size();i++)
        {
          lnd = (LeafNodeData)lnodes.elementAt(i);
          // Keyed by name, so two selected activities with the same name keep only the later one.
          // For example, selecting A, B and then another A leaves two entries.
          oTable.put(lnd.getName(), lnd);

        }

        // get the current db connection
        conn = DM4JConnectionManager.getDbConnection();
          // The browser launches the wizard in the Data Miner context.
          CodeGenState state =
              new CodeGenState(context,
                               new CodeGenODMRDataSource(DM4JConnectionManager.getUser(), oTable),
                               CodeGenState.LAUNCHING_CONTEXT.DATA_MINER,
                               conn); // state connection

          // The state holds conn, and the finally block closes conn once this constructor returns,
          // whether or not it succeeded.
          CodeGenWizard wizard =
            new CodeGenWizard(state, BrowserFrame.getMainFrame());
      }
      catch (Exception ex)
      {
        // Any failure, from reading the selection through building the wizard, is shown in a
        // system error dialog as well as printed.
        DialogUtilities.createSystemErrorDialog(app, ex);
            ex.printStackTrace();
      }
      // handle exception if closing connection fails
      finally {
            try {
                // conn stays null when getDbConnection itself failed or an earlier step threw, so
                // close is attempted only for a connection that was actually obtained.
                if (conn != null)
                    conn.close();
        }
            catch(SQLException sqle) {
                // Failures while closing are only printed, so they never replace the original
                // outcome or reach the user.
                sqle.printStackTrace();
            }
            catch(Exception e2) {
                e2.printStackTrace();
            }
      }
    }
}
