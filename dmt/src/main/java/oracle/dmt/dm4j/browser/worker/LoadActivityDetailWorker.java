package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.task.ActivityTask;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.ActivityViewer;
import oracle.dmt.dm4j.browser.worker.listener.ActivityDetailLoadedListener;

/**
 * Background worker that builds the detail viewer for an activity tree node, and reports it to
 * ActivityDetailLoadedListener listeners.
 */
public class LoadActivityDetailWorker extends SwingWorker implements ThreadState
{
    /**
     * Count of workers of this class between construct and finished, shared by all instances;
     * running state 4 is set only when it leaves zero and cleared only when it returns to zero.
     */
    private static int s_thread = 0;

    /**
     * The list of registered listeners for this worker
     */
    private EventListenerList listenerList = new EventListenerList();

    private DefaultMutableTreeNode  m_treeNode;
    private int                     m_tabIndex = 0;

    public LoadActivityDetailWorker(WorkerThreadManager     threadManager,
                                    DefaultMutableTreeNode  treeNode,
                                    int                     tabIndex)
    {
        super(threadManager);
        m_treeNode = treeNode;
        m_tabIndex = tabIndex;
    }

    /**
     * Register a listener for activity detail loaded event notification
     *
     * @param listener  an ActivityDetailLoadedListener object
     **/
    public void addActivityDetailLoadedListener(ActivityDetailLoadedListener listener)
    {
        listenerList.add(ActivityDetailLoadedListener.class, listener);
    }

    /**
     * Remove a listener for activity loaded event notification
     *
     * @param listener  an ActivityDetailLoadedListener object
     **/
    public void removeActivityLoadedListener(ActivityDetailLoadedListener listener)
    {
        listenerList.remove(ActivityDetailLoadedListener.class, listener);
    }

    /**
     * Get the activity detail viewer
     *
     * @return a list of the tree node, the viewer and the tab index
     */
    public Object construct()
    {
        ActivityViewer viewer = null;

        try
        {
            if (s_thread == 0)
            {
                // State 4 is also set by LoadActivityFolderWorker, which keeps its own separate
                // counter.
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;

            // Get the node data
            LeafNodeData data = (LeafNodeData) m_treeNode.getUserObject();

            // Get the activity from the task manager
            ActivityTask task = ActivityTaskManager.getInstance().getTask(data.getName());
            Object o = null;
            AbstractActivity activity;
            // A running task supplies its live activity; otherwise the activity is restored by the
            // node name.
            if (task != null && task.getIsRunning())
            {
                activity = task.getActivity();
            }
            else
            {
                // not running: restore the saved activity
                activity = AbstractActivity.restore(data.getName());
            }

            // Create the activity detail viewer
            viewer = new ActivityViewer(m_treeNode, activity, 0);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }

        // The payload is always built, even after a failure, in the order node, viewer, tab index;
        // viewer is null if anything above threw, and listeners read the entries by position.
        ArrayList payload = new ArrayList();
        payload.add(m_treeNode);
        payload.add(viewer);
        payload.add(new Integer(m_tabIndex));

        return payload;
    }

    /**
     * Run this method when the worker is done
     */
    public void finished()
    {
        s_thread--;
        if (s_thread == 0)
        {
            m_threadManager.removeRunningState(LOADING_DETAIL);
        }

        // handle the listeners safely and notify them
        final Object[] listeners = listenerList.getListenerList();
        // Listener entries are stored as class and listener pairs, so the step is two and the loop
        // runs from the last pair back to the first.
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i] == ActivityDetailLoadedListener.class)
            {
                ((ActivityDetailLoadedListener)listeners[i+1]).activityDetailLoaded(new EventObject(getValue()));
            }
        }
    }
}
