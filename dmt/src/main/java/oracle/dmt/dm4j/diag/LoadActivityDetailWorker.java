/*
 * Loads one activity, wraps it in an ActivityViewer and reports the result to registered
 * listeners. construct looks the activity up by the tree node's name: it takes the live copy from
 * a running task, or restores it from the repository otherwise. It then returns a list of the
 * node, the viewer and the tab index. finished notifies each ActivityDetailLoadedListener with
 * that result. A static counter shared by all instances keeps LOADING_DETAIL set on the thread
 * manager while any worker is between construct and finished.
 */
package oracle.dmt.dm4j.diag;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.task.ActivityTask;
import oracle.dmt.dm4j.activity.task.ActivityTaskManager;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.ActivityViewer;
import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.browser.worker.listener.ActivityDetailLoadedListener;

/**
 * Worker thread to load Activity detail
 *
 */
public class LoadActivityDetailWorker extends SwingWorker implements ThreadState
{
    /**
     * Counts workers that have entered construct but have not finished; the first one sets
     * LOADING_DETAIL and the last one clears it.
     */
    private static int s_thread = 0;

    private EventListenerList listenerList = new EventListenerList();
    private DefaultMutableTreeNode m_treeNode;
    private int m_tabIndex = 0;

    /**
     * Create a new thread to load activity detail
     */
    public LoadActivityDetailWorker ( WorkerThreadManager threadManager,
                                      DefaultMutableTreeNode dnode,
                                      int tabIndex )
    {
        super(threadManager);
        m_treeNode = dnode;
        m_tabIndex = tabIndex;
    }

    public void addActivityDetailLoadedListener(ActivityDetailLoadedListener l)
    {
        // The listener class is resolved by name on first use and cached in the static field. That
        // class is then the key under which EventListenerList stores the listener.
        listenerList.add(activityDetailLoadedListenerClass == null ?
            activityDetailLoadedListenerClass =
            loadClass("oracle.dmt.dm4j.browser.worker.listener.ActivityDetailLoadedListener") :
                              activityDetailLoadedListenerClass, l);
    }

    public void removeActivityLoadedListener(ActivityDetailLoadedListener l)
    {
        listenerList.remove(activityDetailLoadedListenerClass == null ?
            activityDetailLoadedListenerClass =
            loadClass("oracle.dmt.dm4j.browser.worker.listener.ActivityDetailLoadedListener") :
                              activityDetailLoadedListenerClass, l);
    }

    // handle non-gui loadings

    /**
     *  get activity detail
     */
    public Object construct()
    {
        ActivityViewer activityPanel = null;

        try
        {
            // Only a worker that finds the count at 0 sets the state. With two overlapping workers
            // the count goes 0 to 1 to 2, and only the first one calls setRunningState.
            if ( s_thread == 0)
            {
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;

            // A user object that is not a LeafNodeData throws ClassCastException here, which the
            // catch below handles.
            LeafNodeData nd = (LeafNodeData)m_treeNode.getUserObject();
            AbstractActivity activity = null;
            // The node name is the task key. A task that exists but is not running is treated the
            // same as no task.
            ActivityTask task = ActivityTaskManager.getInstance().getTask(nd.getName());
            if ((task == null) || (! task.getIsRunning()))
            {
                // restore from repository
                activity = AbstractActivity.restore(nd.getName());
            }
            else
            {
                // restore from memory
                activity = task.getActivity();
            }
            activityPanel = new ActivityViewer(m_treeNode, activity, 0);
        }
        catch ( Exception e)
        {
                // On failure the exception is printed and activityPanel stays null, but a result
                // list is still returned.
                e.printStackTrace();
        }

        // Result layout: index 0 is the tree node, index 1 is the viewer or null, and index 2 is
        // the tab index boxed as an Integer.
        ArrayList notifyData = new ArrayList();
        notifyData.add(m_treeNode);
        notifyData.add(activityPanel);
        notifyData.add(new Integer(m_tabIndex));
        return notifyData;
    }

    public void finished()
    {
        // Pairs with the increment in construct; when the count returns to 0, the loading state is
        // removed.
        s_thread--;
        if ( s_thread == 0)
        {
            m_threadManager.removeRunningState(LOADING_DETAIL);
        }

        // EventListenerList returns alternating class and listener entries, so the loop steps by 2
        // from the last pair and tests each class slot.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            // Classes are compared by identity with the cached listener class. Only listeners
            // registered under that class are called, each with a new EventObject whose source is
            // getValue().
            if (listeners[i]==(activityDetailLoadedListenerClass == null ?
                activityDetailLoadedListenerClass =
                loadClass("oracle.dmt.dm4j.browser.worker.listener.ActivityDetailLoadedListener") :
                                  activityDetailLoadedListenerClass))
            {
                ((ActivityDetailLoadedListener)listeners[i+1]).
                                    activityDetailLoaded(new EventObject(getValue()));
            }
        }
    }

    /**
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    /**
     * Lazily filled cache shared by the add, remove and finished methods.
     */
    static Class activityDetailLoadedListenerClass;
}
