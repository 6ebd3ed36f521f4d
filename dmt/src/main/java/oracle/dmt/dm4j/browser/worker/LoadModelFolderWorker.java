package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.folder.ModelFolderViewer;
import oracle.dmt.dm4j.browser.worker.listener.FolderLoadedListener;

/**
 * This worker class represents a background thread for retrieving 
 * the objects in a folder for building the tree.
 */
public class LoadModelFolderWorker extends SwingWorker
                                   implements ThreadState
{
    // Field to keep track of the number of running threads.
    private static  int             s_thread = 0; 
    // keeps track of all registered listeners for action events
    private  EventListenerList      listenerList = new EventListenerList();    
    // reference to the current tree node
    private DefaultMutableTreeNode  m_treeNode;
    
    /**
     * Default constructor
     *
     * @param threadManager the thread manager instance
     * @param treeNode the selected tree node
     */
    public LoadModelFolderWorker(WorkerThreadManager threadManager,
                                 DefaultMutableTreeNode treeNode)
    {
        super(threadManager);
        m_treeNode = treeNode;
    }
    
    public Object construct()
    {
        // Viewer showing the folder content
        ModelFolderViewer  table = null;
        try
        {
            if (s_thread == 0)
            {
                // The state is set only when the count of running workers of this class is zero.
                // finished() removes it once the count falls back to zero, using the same value.
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;
            // The tree node's user object must be FolderNodeData. A different type makes the cast
            // fail, which is caught, and the viewer stays null.
            FolderNodeData folderNode = (FolderNodeData)
                                           m_treeNode.getUserObject();
            
            table = new ModelFolderViewer(folderNode);
        }
        catch (Exception e)
        {
            // On error the viewer is returned as null
            e.printStackTrace();
        }
        // Return an ArrayList object containing the tree node
        // and the folder viewer
        java.util.List results = new ArrayList();       
        // Listeners depend on the order: tree node first, then viewer. The viewer is null if
        // building it failed.
        results.add(m_treeNode);
        results.add(table);
        return results;
    }
    
    /**
     * Runs on the event-dispatching thread. 
     */
    public void finished()
    {
        // This balances the increment in construct(), so the running state is cleared only after
        // the last concurrent worker finishes.
        s_thread--;
        if (s_thread == 0)
        {
            m_threadManager.removeRunningState(LOADING_DETAIL);
        }
        
        // Guaranteed to return a non-null array 
        Object[] listeners = listenerList.getListenerList();           
        
        // Process the listeners last to first, notifying 
        // those that are interested in this event 
        for (int i = listeners.length-2; i>=0; i-=2) 
        {
            // Entries alternate between class and listener, so the loop steps by two and notifies
            // from last to first. The source is the result list.
            if (listeners[i] == FolderLoadedListener.class) 
            {
                ((FolderLoadedListener)listeners[i+1]).folderLoaded(
                                            new EventObject(getValue()));
            }           
        }
     }
    
    /**
     * Listeners area
     */

    /**
     * Adds the specified loaded listener.
     * @param loadedListener the listener to add
     */
    public void addModelFolderLoadedListener(FolderLoadedListener
                                             loadedListener)
    {
        listenerList.add(FolderLoadedListener.class, loadedListener);
    }
    
    /**
     * Removes the specified loaded listener.
     * @param loadedListener the listener to remove
     */
    public void removeModelFolderLoadedListener(FolderLoadedListener 
                                                loadedListener)
    {
        listenerList.remove(FolderLoadedListener.class, loadedListener);
    }
}
