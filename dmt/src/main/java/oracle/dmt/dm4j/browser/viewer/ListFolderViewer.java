/*
 * Shows a folder's child objects as table rows and lets the user open, pop up a menu for, or
 * delete them. Every row keeps a JLabelNode in column 0, and each action reads its NodeData from
 * there. Double-click and Enter open the selected object, a popup trigger shows a context menu for
 * leaf rows, and Delete passes the row to the main frame's delete action. doDelete records the
 * nodes it queues in m_selectedRows and starts a remove worker; that worker later calls
 * objectsRemoved, which reads m_selectedRows to count failures, refreshes the table and clears the
 * deleting state. Subclasses supply loadViewer and refreshViewer.
 */
package oracle.dmt.dm4j.browser.viewer;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JVersion;
import oracle.dmt.dm4j.activity.task.ActivityTask;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.JLabelAndIconRenderer;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.tree.ContextMenuHelper;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.tree.node.JLabelNode;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.browser.worker.RemoveObjectsWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsRemovedListener;

public abstract class ListFolderViewer extends JTable implements ObjectsRemovedListener {
  /**
   * The JLabel renderer class is looked up once and cached in jLabelClass. The fields are set
   * before loadViewer so a subclass can read them while loading. Any exception is printed and the
   * table is still built; if loadViewer throws, no mouse or key listeners are added.
   */
  public ListFolderViewer(FolderNodeData node) {
    super();
    try {
      setDefaultRenderer(
        (jLabelClass == null) ? (jLabelClass = classForName("javax.swing.JLabel")) : jLabelClass,
        new JLabelAndIconRenderer());
      m_node = node;
      m_folder_type = node.getNodeType();
      m_schema = node.getSchemaName();
      loadViewer(node);
      ListFolderViewer thistable = this;
      
      class MenuListener extends MouseAdapter {
        public void mouseClicked(java.awt.event.MouseEvent e) {
          if (e.getClickCount() == 2)
            view_actionPerformed();
        }

        /**
         * A popup is checked on both press and release because platforms differ on which mouse
         * event is the popup trigger.
         */
        public void mousePressed(MouseEvent e) {
          if (e.isPopupTrigger()) {
            doPopup(e);
          }
        }

        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger()) {
            doPopup(e);
          }
        }

        /**
         * Uses the selected row, not the row under the pointer, and does nothing while the UI is
         * busy or nothing is selected. Only leaf rows get a menu; the node is wrapped in a
         * DefaultMutableTreeNode because ContextMenuHelper builds menus from tree nodes.
         */
        private void doPopup(MouseEvent e) {
          if (!BrowserFrame.getMainFrame().checkUIState(BrowserFrame.UI_READY))
            return;
          int row = ListFolderViewer.this.getSelectedRow();
          if (row < 0)
            return;
          JLabelNode jlabelNode = (JLabelNode)getValueAt(row , 0);
          Object nodeObj = jlabelNode.getNodeData();
          if ((nodeObj instanceof LeafNodeData)) {
            DefaultMutableTreeNode clickedNode = new DefaultMutableTreeNode(nodeObj);
            JPopupMenu cmPopup = ContextMenuHelper.createContextMenu(clickedNode, thistable);
            cmPopup.show(thistable, e.getX(), e.getY());
          }
        }
      }

      addMouseListener(new MenuListener());
      addKeyListener(new java.awt.event.KeyAdapter() {

        public void keyPressed(java.awt.event.KeyEvent e) {

          if (!BrowserFrame.getMainFrame().checkUIState(BrowserFrame.UI_READY))
            return;
          
          // An event already consumed by another listener is left alone.
          if ( e.isConsumed() ) {

            return;

          }

          else if (e.getKeyCode() == KeyEvent.VK_DELETE ) {

             int row = getSelectedRow();
             if (row < 0)
               return;
             JLabelNode jlabelNode = (JLabelNode) getValueAt(row , 0);
             NodeData nodeObj = jlabelNode.getNodeData();
             // The delete is routed as if it came from the context menu, so it goes through the
             // main frame's usual delete path.
             BrowserContext m_context = new BrowserContext( nodeObj, LaunchPoint.CONTEXT_MENU );
             BrowserFrame.getMainFrame().fileDelete_ActionPerformed(m_context, thistable);
             e.consume();

           }

           else if (e.getKeyCode() == KeyEvent.VK_ENTER) {

              view_actionPerformed();
              // Consuming Enter stops JTable's own Enter binding, which would otherwise move the
              // selection to the next row.
              e.consume();

            }

        }

      });

    } catch (Exception ex) {

      ex.printStackTrace();

    }
 
  }

  protected abstract void loadViewer(FolderNodeData node) throws Exception;

  public abstract void refreshViewer() throws Exception;

  /**
   * Acts only when exactly one row is selected. Tables and views folders of a schema open through
   * findTableViewComponent with this viewer's schema; a single TABLE or VIEW opens through
   * findSchemaObject; any other type is found by type and name.
   */
  private void view_actionPerformed() {
    if (!BrowserFrame.getMainFrame().checkUIState(BrowserFrame.UI_READY)) {
      return;
    }
    int[] rows = getSelectedRows();
    if (rows.length != 1) {
      return;
    }
    int row = getSelectedRow();
    JLabelNode jlabelNode = (JLabelNode)getValueAt(row , 0);
    NodeData node = jlabelNode.getNodeData();
    if ((node.getNodeType().equals("TABLES_SCHEMA")) || (node.getNodeType().equals("VIEWS_SCHEMA"))) {
      BrowserFrame.getMainFrame().findTableViewComponent(node.getNodeType(), m_schema, true);
    }
    else if ((node.getNodeType().equals("TABLE")) || (node.getNodeType().equals("VIEW"))) {
      BrowserFrame.getMainFrame().findSchemaObject(m_schema, node.getName(), node.getNodeType());
    }
    else
    {
      BrowserFrame.getMainFrame().findComponent(node.getNodeType(), node.getName(), true);
    }
  }

  /**
   * Casts column 0 to JLabelNode, so every row model must put one there.
   */
  public NodeData getNode(int rownumber) {
    JLabelNode jlabelNode = (JLabelNode)getValueAt(rownumber , 0);
    return jlabelNode.getNodeData();
  }

  public void removeNotify() {
    super.removeNotify();
  }

  protected FolderNodeData getNode() {
    return m_node;
  }
  
  /**
   * Running activity tasks are left out and the warning is shown at most once per call. For
   * example, with 3 rows selected and 2 of them running, one dialog says some will not be deleted
   * and only 1 node is queued. If nothing is left, it returns before any UI state changes.
   */
  public void doDelete(boolean cascade, boolean isCancelSafe, ListFolderViewer jTable) {

    int[] rows = getSelectedRows();
    Vector v_nodes = new Vector();

    ActivityTask task = null;
    boolean isTaskRunning = false;
    ActivityTaskManager taskManager = ActivityTaskManager.getInstance();

    for (int i = 0, n = rows.length; i < n; i++) {

      DefaultMutableTreeNode theNode = new DefaultMutableTreeNode(getNode(rows[i]));
      LeafNodeData nodeData = (LeafNodeData) theNode.getUserObject();

      if ( nodeData.isActivityObject() ) {

        task = taskManager.getTask(nodeData.getName());

        if ( task != null && task.getIsRunning() ) {

          if ( !isTaskRunning ) {

            String msg = "Selected activity is running.";
            isTaskRunning = true;
          
            if (rows.length > 1) {

              msg = "Some selected activities are running and will not be deleted.";

            }

            JOptionPane.showMessageDialog( BrowserFrame.getMainFrame(), msg, DM4JVersion.getFullBrowserName(), JOptionPane.WARNING_MESSAGE);

          }

        }

        else

          v_nodes.add(theNode);

      }

      else

        v_nodes.add(theNode);

    }

    if ( v_nodes.size() == 0 ) {

      return;
 
    }

    // A shallow copy kept apart from the list given to the worker, so objectsRemoved can compare
    // against the original selection.
    m_selectedRows = (Vector)v_nodes.clone();
    RemoveObjectsWorker worker = (RemoveObjectsWorker)WorkerThreadManager.getInstance().getRemoveObjectsWorker(v_nodes, cascade, isCancelSafe);
    worker.addRemovedListener(this);
    // The navigator tree is registered as well, so it is notified of the same removals.
    worker.addRemovedListener(BrowserFrame.getMainFrame().getNavigatorTree());
    // UI_DELETING and the wait cursor stay set until objectsRemoved clears them.
    BrowserFrame.getMainFrame().setUIState(BrowserFrame.UI_DELETING);
    BrowserFrame.getMainFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));
    worker.start();
    worker.get();
  }

  /**
   * Selected nodes missing from the event's vector are counted as failures. With 5 selected and 2
   * missing, the message gets "3" and "2". No dialog is shown for a single selection.
   */
  public void objectsRemoved(EventObject e)
  {
    Vector v_nodes = (Vector)e.getSource();
    
    Vector v_selectedItems = new Vector(20);
    DefaultMutableTreeNode selectedNode = null;
    for (int i = 0; i < m_selectedRows.size(); i++) {

      selectedNode = (DefaultMutableTreeNode)m_selectedRows.get(i);
      if (!v_nodes.contains(selectedNode)) {

        v_selectedItems.add(selectedNode);

      }

    }

    int okErrors = v_selectedItems.size();
    int total = m_selectedRows.size();

    if ((okErrors > 0) && (total > 1)) {

      String[] tmp = { "" + (total - okErrors), "" + okErrors };
      String msg = MessageFormat.format(DM4JResourceUtilities.getUIString("ERROR_DELETE_NOT_ALL"), tmp);
      JOptionPane.showMessageDialog( BrowserFrame.getMainFrame(), msg, DM4JVersion.getFullBrowserName(), JOptionPane.ERROR_MESSAGE);

    }

    clearSelection();
    try {

      refreshViewer();

    }

    catch (Exception ee) {

      ee.printStackTrace();

    }

    BrowserFrame.getMainFrame().removeUIState(BrowserFrame.UI_DELETING);
    // The wait cursor is reset only when no other busy state remains.
    if ( BrowserFrame.getMainFrame().checkUIState(BrowserFrame.UI_READY) ){

       BrowserFrame.getMainFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

     }
    clearSelection();

  }

  public String getHelpId()
  {
     return "BROWSER_FOLDER_VIEWERS";
  }

  /**
   * Turns the checked ClassNotFoundException into an error, so the lookup can be used inside an
   * expression.
   */
  static Class classForName(String className) {

    try {

      return Class.forName(className);

    }

    catch (ClassNotFoundException cnfe) {

      throw new NoClassDefFoundError(cnfe.getMessage());

    }

  }

  protected FolderNodeData m_node;

  protected String m_folder_type;

  /**
   * Nodes submitted by the last doDelete, read by objectsRemoved; null until a delete has been
   * started.
   */
  protected Vector m_selectedRows;

  protected String m_schema;

  static Class jLabelClass = null;
}
