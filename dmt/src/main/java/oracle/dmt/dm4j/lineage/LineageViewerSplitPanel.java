package oracle.dmt.dm4j.lineage;

import java.awt.Dimension;
import java.util.EventObject;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * Split pane of the lineage viewer: the navigator tree of one view and the tables and views it
 * depends on at the left, the detail of the selected node at the right. A view node starts with a
 * placeholder child; its dependents are loaded by a LoadDependentViewsWorker when it is first
 * expanded, and the detail panel of a selected node is built by a LoadViewDetailWorker.
 */
public class LineageViewerSplitPanel extends JSplitPane
    implements TreeWillExpandListener, TreeSelectionListener,
               DependentObjectsLoadedListener, ViewDetailLoadedListener
{
    private JTree m_navigator = null;
    private DefaultTreeModel m_model = null;

    public LineageViewerSplitPanel(String schema, String viewName)
    {
        // The tree goes to the left component and the detail panel to the right.
        super(JSplitPane.HORIZONTAL_SPLIT);

        // The root is the view the viewer was opened for. Its Boolean child is the same
        // placeholder that treeWillExpand looks for.
        LineageTreeNode root = new LineageTreeNode(schema, viewName, LineageTreeNode.TYPE_VIEW);
        // place holder for lazy loading of the dependent objects
        root.add(new DefaultMutableTreeNode(new Boolean(true)));

        m_model = new DefaultTreeModel(root);
        m_navigator = new JTree(m_model);
        m_navigator.setCellRenderer(new LineageTreeCellRenderer());
        // valueChanged and viewDetailsLoaded read only getSelectionPath, which returns one path,
        // so a single selection keeps them consistent.
        m_navigator.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // With root handles the root can be collapsed and expanded like any other node.
        m_navigator.setShowsRootHandles(true);
        // This listener must be registered before the collapse and expand below, or the first load
        // of the root's dependents would never start.
        m_navigator.addTreeWillExpandListener(this);
        m_navigator.addTreeSelectionListener(this);
        // the tree shows its root expanded from the start without telling the listener: expand
        // it again so that its dependents are loaded
        m_navigator.collapseRow(0);
        // This fires treeWillExpand while the placeholder is still the first child, so a
        // LoadDependentViewsWorker starts for the root.
        m_navigator.expandRow(0);

        JScrollPane treeScroll = new JScrollPane(m_navigator);
        // The 50 by 50 minimum stops the divider from squeezing the tree away completely.
        treeScroll.setMinimumSize(new Dimension(50, 50));
        setLeftComponent(treeScroll);
        // This panel shows until the first detail panel arrives.
        setRightComponent(new LoadingStatusPanel());

        // Selecting the root fires valueChanged, which starts building the root's detail panel.
        m_navigator.setSelectionPath(new TreePath(root.getPath()));
    }

    public JTree getNavigatorTree()
    {
        return m_navigator;
    }

    /**
     * Starts loading the dependents of a view node that still holds its place holder.
     */
    public void treeWillExpand(TreeExpansionEvent event)
    {
        // This is the node about to expand. Nodes that are not LineageTreeNodes have nothing to
        // load.
        Object last = event.getPath().getLastPathComponent();
        if (!(last instanceof LineageTreeNode))
            return;

        LineageTreeNode node = (LineageTreeNode)last;
        // The Boolean user object marks the placeholder. After a load removes it, later expansions
        // start no worker.
        if (node.getChildCount() > 0 &&
            ((DefaultMutableTreeNode)node.getFirstChild()).getUserObject() instanceof Boolean)
        {
            LoadDependentViewsWorker worker = (LoadDependentViewsWorker)
                WorkerThreadManager.getInstance().getLoadDependentViewsWorker(node);
            // The listener is added before start, so it is in place when finished notifies.
            worker.addObjectsLoadedListener(this);
            worker.start();
        }
    }

    /**
     * Collapsing keeps the loaded children, so expanding again does not reload them.
     */
    public void treeWillCollapse(TreeExpansionEvent event)
    {
    }

    /**
     * The worker has replaced the place holder by the loaded nodes.
     */
    public void objectsLoaded(EventObject event)
    {
        // The source is the parent node that the worker's construct returned.
        LineageTreeNode node = (LineageTreeNode)event.getSource();
        // the tree drops the selection of a node whose structure changed: select it again
        TreePath selected = m_navigator.getSelectionPath();
        // The worker changed the children directly, without model events. Until this call the tree
        // keeps showing the old placeholder.
        m_model.nodeStructureChanged(node);
        // The node is expanded again so that its new children are visible.
        m_navigator.expandPath(new TreePath(node.getPath()));
        // The selection is restored only when the structure change actually cleared it.
        if (selected != null && m_navigator.getSelectionPath() == null)
            m_navigator.setSelectionPath(selected);
    }

    public void valueChanged(TreeSelectionEvent event)
    {
        // The current selection is read instead of the event. When the selection is cleared the
        // path is null and the panel stays as it is.
        TreePath path = m_navigator.getSelectionPath();
        if (path == null || !(path.getLastPathComponent() instanceof LineageTreeNode))
            return;

        // Replacing the right component can move the divider, so its position is saved and
        // restored around the swap.
        int dividerLocation = getDividerLocation();
        setRightComponent(new LoadingStatusPanel());
        setDividerLocation(dividerLocation);

        // Every selection starts its own worker, so several may overlap. viewDetailsLoaded
        // discards panels for nodes that are no longer selected.
        LoadViewDetailWorker worker = (LoadViewDetailWorker)
            WorkerThreadManager.getInstance().getLoadViewDetailWorker((LineageTreeNode)path.getLastPathComponent());
        worker.addViewDetailLoadedListener(this);
        worker.start();
    }

    /**
     * Shows the built detail panel, unless the selection has moved to another node meanwhile.
     */
    public void viewDetailsLoaded(EventObject event)
    {
        ViewDetailsPanel panel = (ViewDetailsPanel)event.getSource();
        TreePath path = m_navigator.getSelectionPath();
        if (panel == null || path == null || !(path.getLastPathComponent() instanceof LineageTreeNode))
            return;

        LineageTreeNode node = (LineageTreeNode)path.getLastPathComponent();
        // The panel is matched to the selection by schema and view name. A result from a slower
        // worker for an earlier selection is dropped. Two nodes with equal names both accept the
        // panel.
        if (!node.getSchemaName().equals(panel.getSchemaName()) ||
            !node.getViewName().equals(panel.getViewName()))
            return;

        int dividerLocation = getDividerLocation();
        // This uses the same 50 by 50 minimum as the tree side.
        panel.setMinimumSize(new Dimension(50, 50));
        setRightComponent(panel);
        setDividerLocation(dividerLocation);
    }
}
