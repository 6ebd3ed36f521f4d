package oracle.dmt.dm4j.browser.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.datamining.base.Model;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.browser.worker.LoadObjectsWorker;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsLoadedListener;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsRemovedListener;

/**
 * The navigator tree: the folders and objects of a connection (see FolderNodeData), or the
 * results of one model. A folder reads its objects in the background the first time it is
 * expanded. Several nodes may be selected if they share a parent. The tree of the main window
 * shows the context menu of an object on a right click.
 */
public class NavigatorTree extends JTree
  implements ObjectsRemovedListener, ObjectsLoadedListener
{
  private DefaultTreeModel m_treeModel;
  private NavigatorSelectionModel m_selectionModel = new NavigatorSelectionModel();
  private BrowserFrame m_mainFrame = null;
  private boolean m_contextMenus;
  private TreePath[] m_savedPaths = null;

  /**
   * Creates the navigator tree of the main window, empty until setConnection is called.
   */
  public NavigatorTree()
  {
    // Until a root is set, getTop returns this empty node, and the get...Root methods return null.
    super(new DefaultTreeModel(new DefaultMutableTreeNode(null)));
    m_contextMenus = true;
    init();
  }

  /**
   * Creates the tree of the results of a model.
   *
   * @param model the model
   */
  public NavigatorTree(Model model)
  {
    super(new DefaultTreeModel(new DefaultMutableTreeNode(null)));
    // Trees of model results never show context menus; showContextMenu checks this flag first.
    m_contextMenus = false;
    init();
    try
    {
      // A failure is only printed, and the tree keeps its empty root.
      setRoot(FolderNodeData.createModelResultsTree(model.getName()));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void init()
  {
    m_treeModel = (DefaultTreeModel)getModel();
    m_selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    // The selection model gets the static main frame now, but m_mainFrame stays null until
    // setMainFrame, so context menus wait for that call.
    m_selectionModel.setMainFrame(BrowserFrame.getMainFrame());
    setSelectionModel(m_selectionModel);
    setCellRenderer(new NavigatorCellRenderer());
    setRootVisible(true);
    setShowsRootHandles(true);
    putClientProperty("JTree.lineStyle", "Angled");

    addTreeWillExpandListener(new TreeWillExpandListener()
      {
        public void treeWillExpand(TreeExpansionEvent event)
        {
          // Expansion goes ahead at once; the worker only starts the read, and objectsLoaded shows
          // the children later.
          loadFolder((DefaultMutableTreeNode)event.getPath().getLastPathComponent());
        }

        public void treeWillCollapse(TreeExpansionEvent event)
        {
        }
      });

    addMouseListener(new MouseAdapter()
      {
        // Both press and release are checked, since look and feels differ in which one is the
        // popup trigger.
        public void mousePressed(MouseEvent e)
        {
          if (e.isPopupTrigger())
            showContextMenu(e);
        }

        public void mouseReleased(MouseEvent e)
        {
          if (e.isPopupTrigger())
            showContextMenu(e);
        }
      });
  }

  /**
   * Shows the folders and objects of the connection now made.
   *
   * @param connectionName the name shown for the connection
   */
  public void setConnection(String connectionName) throws Exception
  {
    setRoot(FolderNodeData.createConnectionTree(connectionName));
    expandPath(new TreePath(getTop().getPath()));
  }

  private void setRoot(DefaultMutableTreeNode root)
  {
    m_treeModel.setRoot(root);
    // Saved paths refer to the old root's nodes, so any new root drops them.
    m_savedPaths = null;
  }

  public void setMainFrame(BrowserFrame frame)
  {
    m_mainFrame = frame;
    m_selectionModel.setMainFrame(frame);
  }

  public DefaultTreeModel getTreeModel()
  {
    return m_treeModel;
  }

  /**
   * @return the root node, the connection folder
   */
  public DefaultMutableTreeNode getTop()
  {
    return (DefaultMutableTreeNode)m_treeModel.getRoot();
  }

  public DefaultMutableTreeNode getModelsRoot()
  {
    return getTopFolder("MODELS");
  }

  public DefaultMutableTreeNode getResultsRoot()
  {
    return getTopFolder("RESULTS");
  }

  public DefaultMutableTreeNode getActivitiesRoot()
  {
    return getTopFolder("ACTIVITIES");
  }

  private DefaultMutableTreeNode getTopFolder(String type)
  {
    DefaultMutableTreeNode top = getTop();
    for (Enumeration e = top.children(); e.hasMoreElements();)
    {
      DefaultMutableTreeNode child = (DefaultMutableTreeNode)e.nextElement();
      Object o = child.getUserObject();
      // Matched by type string; returns the first match, or null when the root has no such folder,
      // as in a results tree.
      if (o instanceof FolderNodeData && ((NodeData)o).getNodeType().equals(type))
        return child;
    }
    return null;
  }

  /**
   * Starts reading the objects of a folder that has not been read.
   */
  private void loadFolder(DefaultMutableTreeNode node)
  {
    Object o = node.getUserObject();
    if (!(o instanceof FolderNodeData))
      return;
    FolderNodeData fnd = (FolderNodeData)o;
    // A loaded folder starts no worker, so expanding it again does not re-read.
    if (fnd.isLoaded())
      return;
    LoadObjectsWorker worker =
      (LoadObjectsWorker)WorkerThreadManager.getInstance().getLoadObjectsWorker(node);
    worker.setModelName(fnd.getModelName());
    // objectsLoaded receives an event whose source is this folder's node.
    worker.addObjectsLoadedListener(this);
    worker.start();
  }

  /**
   * Called when the objects of a folder have been read; shows them.
   *
   * @param event event whose source is the folder's tree node
   */
  public void objectsLoaded(EventObject event)
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)event.getSource();
    if (node == null)
      return;
    Object o = node.getUserObject();
    if (o instanceof FolderNodeData && !((FolderNodeData)o).isLoaded())
    {
      // reading failed: keep the placeholder so that the folder can be expanded again
      collapsePath(new TreePath(node.getPath()));
      return;
    }
    // Tells JTree the children were replaced before the path is expanded.
    m_treeModel.nodeStructureChanged(node);
    expandPath(new TreePath(node.getPath()));
  }

  /**
   * Called when objects have been removed or dropped; takes their nodes out of the tree.
   *
   * @param event event whose source is the Vector of the removed objects' tree nodes
   */
  public void objectsRemoved(EventObject event)
  {
    // The source may be null; then only the saved selection is restored.
    Vector removed = (Vector)event.getSource();
    if (removed != null)
    {
      for (int i = 0; i < removed.size(); i++)
      {
        DefaultMutableTreeNode gone = (DefaultMutableTreeNode)removed.get(i);
        Object o = gone.getUserObject();
        if (o instanceof NodeData)
          removeNodes((NodeData)o);
      }
    }
    // Runs even when nothing was removed, and it always clears the saved paths.
    restoreSelectedPaths();
  }

  /**
   * Removes every node of the tree that stands for the same object.
   */
  private void removeNodes(NodeData gone)
  {
    Vector matches = new Vector();
    for (Enumeration e = getTop().depthFirstEnumeration(); e.hasMoreElements();)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      Object o = node.getUserObject();
      // Identity first. Otherwise two leaves match on type and name, and on schema unless either
      // schema is null, so a node with no schema matches that name under every schema.
      if (o == gone)
        matches.add(node);
      else if (o instanceof LeafNodeData && gone instanceof LeafNodeData)
      {
        NodeData nd = (NodeData)o;
        if (nd.getNodeType().equals(gone.getNodeType()) && nd.getName().equals(gone.getName()) &&
            (nd.getSchemaName() == null || gone.getSchemaName() == null ||
             nd.getSchemaName().equals(gone.getSchemaName())))
          matches.add(node);
      }
    }
    // Matches are collected first and removed here, so the tree does not change under the
    // depth-first enumeration.
    for (int i = 0; i < matches.size(); i++)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)matches.get(i);
      // The root has no parent and is never removed; removeNodeFromParent rejects a parentless
      // node.
      if (node.getParent() != null)
        m_treeModel.removeNodeFromParent(node);
    }
  }

  /**
   * Remembers the selected nodes, so that they can be selected again after the tree changed.
   */
  public void saveSelectedPaths()
  {
    // This is null when nothing is selected, which restoreSelectedPaths treats as nothing to
    // restore.
    m_savedPaths = getSelectionPaths();
  }

  /**
   * Selects again the nodes selected when saveSelectedPaths was called; a node no longer in the
   * tree is replaced by its nearest ancestor that is.
   */
  public void restoreSelectedPaths()
  {
    if (m_savedPaths == null)
      return;
    Vector paths = new Vector();
    DefaultMutableTreeNode root = getTop();
    for (int i = 0; i < m_savedPaths.length; i++)
    {
      Object[] nodes = m_savedPaths[i].getPath();
      TreePath path = null;
      // Walks up from the saved node, and the first node still under the current root wins. For
      // example, a saved root/MODELS/M1 with M1 removed becomes root/MODELS.
      for (int j = nodes.length - 1; j >= 0 && path == null; j--)
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes[j];
        if (node == root || node.isNodeAncestor(root))
          path = new TreePath(node.getPath());
      }
      // Duplicates are dropped; for example, two removed siblings both fall back to their parent.
      if (path != null && !paths.contains(path))
        paths.add(path);
    }
    // Cleared so that a second restore does nothing until saveSelectedPaths runs again.
    m_savedPaths = null;
    if (!paths.isEmpty())
    {
      TreePath[] array = (TreePath[])paths.toArray(new TreePath[paths.size()]);
      // paths with different parents are selected one by one
      setSelectionPath(array[0]);
      // Each call is still checked by NavigatorSelectionModel against the current lead's parent,
      // and each returns early unless the UI is ready.
      for (int i = 1; i < array.length; i++)
        addSelectionPath(array[i]);
    }
  }

  /**
   * Shows the context menu of the object clicked, which becomes selected.
   */
  private void showContextMenu(MouseEvent e)
  {
    // Only the main window's tree, once setMainFrame has run and the frame reports ready.
    if (!m_contextMenus || m_mainFrame == null || !m_mainFrame.checkUIState(BrowserFrame.UI_READY))
      return;
    TreePath path = getPathForLocation(e.getX(), e.getY());
    if (path == null)
      return;
    // A right click on an unselected node replaces the selection, while one on a selected node
    // keeps a multi-selection.
    if (!isPathSelected(path))
      setSelectionPath(path);
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    // Folders become selected but show no menu.
    if (!(node.getUserObject() instanceof LeafNodeData))
      return;
    JPopupMenu menu = ContextMenuHelper.createContextMenu(node);
    if (menu != null)
      menu.show(this, e.getX(), e.getY());
  }
}
