package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.folder.ActivityFolderViewer;
import oracle.dmt.dm4j.browser.worker.listener.FolderLoadedListener;

/**
 * SwingWorker that builds the viewer for an activity folder tree node.
 */
public class LoadActivityFolderWorker extends SwingWorker implements ThreadState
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

    private DefaultMutableTreeNode m_treeNode;

    /**
     * Constructs a worker that loads an activity folder viewer.
     *
     * @param threadManager WorkerThreadManager of currently performed action
     * @param treeNode      DefaultMutableTreeNode of the folder
     */
    public LoadActivityFolderWorker(WorkerThreadManager     threadManager,
                                   DefaultMutableTreeNode   treeNode)
    {
        super(threadManager);
        m_treeNode = treeNode;
    }

    /**
     * Creates the activity folder viewer for the tree node.
     *
     * @return a list of the tree node and the viewer
     */
    public Object construct()
    {
        ActivityFolderViewer viewer = null;

        try
        {
            if (s_thread == 0)
            {
                // State 4 is also set by LoadActivityDetailWorker with its own counter, so either
                // class finishing last can clear it while the other still runs.
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;

            // Get the user object associated with the tree node
            FolderNodeData data = (FolderNodeData) m_treeNode.getUserObject();

            viewer = new ActivityFolderViewer(data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The payload is always built, in the order node, viewer; viewer is null if building it
        // failed.
        ArrayList payload = new ArrayList();
        payload.add(m_treeNode);
        payload.add(viewer);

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
            if (listeners[i] == FolderLoadedListener.class)
            {
                ((FolderLoadedListener)listeners[i+1]).folderLoaded(new EventObject(getValue()));
            }
        }
    }

    /**
     * Register a listener for activity folder loaded event notification
     *
     * @param listener  a FolderLoadedListener object
     **/
    public void addActivityFolderLoadedListener(FolderLoadedListener listener)
    {
        listenerList.add(FolderLoadedListener.class, listener);
    }

    /**
     * Remove a listener for activity folder loaded event notification
     *
     * @param listener  a FolderLoadedListener object
     **/
    public void removeActivityFolderLoadedListener(FolderLoadedListener listener)
    {
        listenerList.remove(FolderLoadedListener.class, listener);
    }
}
