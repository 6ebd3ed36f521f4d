/*
 * Builds a window that lists activity names in a tree and, when one is picked, loads its detail in
 * the background and then shows it beside the tree. The names are read once, when the frame is
 * made, over a connection that is closed straight after. valueChanged puts a loading panel on the
 * right and starts a LoadActivityDetailWorker, which reports back through activityDetailLoaded.
 * That method swaps in an ActivityDiagViewer only if the loaded node is still the selected one.
 * The tree's selection model is given this frame.
 */
package oracle.dmt.dm4j.diag;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.activity.ActivityViewer;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ActivityDetailLoadedListener;

/**
 * Diagnostic window over the activities of the repository: a tree of their names at the left and,
 * for the selected activity, its viewer and the table of its properties (ActivityDiagViewer) at
 * the right. The activity detail is built by a LoadActivityDetailWorker.
 */
public class DiagFrame extends JFrame
    implements TreeSelectionListener, ActivityDetailLoadedListener
{
    private JTree m_navigator;
    private JSplitPane m_splitPane;

    public DiagFrame() throws Exception
    {
        super("Activity Diagnostics");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Activities");
        // The connection is closed in finally, so it is released even when getNames throws, in
        // which case the constructor fails.
        Connection conn = DM4JConnectionManager.getDbConnection();
        try
        {
            String[] names = AbstractActivity.getNames(conn);
            // A null array from getNames leaves the root alone in the tree; each name becomes a
            // leaf that cannot take children, tagged as a build activity.
            for (int i = 0; names != null && i < names.length; i++)
                root.add(new DefaultMutableTreeNode(new LeafNodeData(names[i], "BUILD_ACTIVITY"), false));
        }
        finally
        {
            conn.close();
        }

        m_navigator = new JTree(new DefaultTreeModel(root));
        NavigatorSelectionModel selectionModel = new NavigatorSelectionModel();
        selectionModel.setMainFrame(this);
        m_navigator.setSelectionModel(selectionModel);
        m_navigator.addTreeSelectionListener(this);

        // The right side shows a loading panel until an activity is picked.
        m_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                     new JScrollPane(m_navigator), new LoadingStatusPanel());
        m_splitPane.setDividerLocation(200);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(m_splitPane, BorderLayout.CENTER);
        setSize(new Dimension(800, 560));
    }

    /**
     * @return true when the background workers are in the given state (1: none running), so the
     * user may change the selection
     */
    public boolean checkUIState(int state)
    {
        return WorkerThreadManager.getInstance().getState() == state;
    }

    /**
     * Starts loading the detail of the selected activity.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath path = m_navigator.getSelectionPath();
        // A cleared selection, or the root, whose user object is a plain string, starts no load.
        if (path == null)
            return;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        if (!(node.getUserObject() instanceof LeafNodeData))
            return;

        // Setting a new right component can move the divider, so its place is read before and
        // restored after; activityDetailLoaded does the same.
        int divider = m_splitPane.getDividerLocation();
        m_splitPane.setRightComponent(new LoadingStatusPanel());
        m_splitPane.setDividerLocation(divider);

        LoadActivityDetailWorker worker =
            new LoadActivityDetailWorker(WorkerThreadManager.getInstance(), node, 0);
        worker.addActivityDetailLoadedListener(this);
        worker.start();
    }

    /**
     * Shows the loaded activity, unless the selection moved to another node meanwhile.
     */
    public void activityDetailLoaded(EventObject event)
    {
        // The event source is a list holding the loaded node at index 0 and the built viewer, or
        // null, at index 1.
        ArrayList data = (ArrayList)event.getSource();
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)data.get(0);
        ActivityViewer viewer = (ActivityViewer)data.get(1);
        TreePath path = m_navigator.getSelectionPath();
        // Drops stale results. For example, select A, then B before A finishes: A's result arrives
        // while B is selected, so it is ignored and B's loading panel stays. A null viewer also
        // leaves the loading panel in place.
        if (viewer == null || path == null || path.getLastPathComponent() != node)
            return;

        int divider = m_splitPane.getDividerLocation();
        m_splitPane.setRightComponent(new ActivityDiagViewer((LeafNodeData)node.getUserObject(), viewer));
        m_splitPane.setDividerLocation(divider);
    }
}
