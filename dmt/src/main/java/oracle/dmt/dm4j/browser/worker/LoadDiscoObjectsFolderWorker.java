package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.folder.DiscoObjectsFolderViewer;
import oracle.dmt.dm4j.browser.worker.listener.FolderLoadedListener;

/**
 * This worker class represents a background thread for retrieving 
 * the objects in a folder for building the tree.
 */
public class LoadDiscoObjectsFolderWorker extends SwingWorker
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
    public LoadDiscoObjectsFolderWorker(WorkerThreadManager threadManager,
                                        DefaultMutableTreeNode treeNode)
    {
        super(threadManager);
        m_treeNode = treeNode;
    }
    
    public Object construct()
    {
        // Viewer showing the folder content
        DiscoObjectsFolderViewer  table = null;
        try
        {
            if (s_thread == 0)
            {
                // The running state is set only when no folder worker of this class is already
                // running, and is cleared by finished() when the shared count returns to zero. The
                // value must match the one in removeRunningState.
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;
            // The tree node's user object must be FolderNodeData. Otherwise the cast fails, is
            // caught below, and the viewer stays null.
            FolderNodeData folderNode = (FolderNodeData)
                                           m_treeNode.getUserObject();
            table = new DiscoObjectsFolderViewer(folderNode);
        }
        catch (Exception e)
        {
            // On error the viewer is returned as null
            e.printStackTrace();
        }
        // Return an ArrayList object containing the tree node
        // and the folder viewer
        java.util.List results = new ArrayList();       
        // Listeners read the result by position: index 0 is the tree node and index 1 is the
        // viewer. The viewer may be null, and the list is returned even on error.
        results.add(m_treeNode);
        results.add(table);
        return results;
    }
    
    /**
     * Runs on the event-dispatching thread. 
     */
    public void finished()
    {
        // This balances the increment made in construct(). The state is cleared only when the last
        // running worker of this class finishes.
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
            // Pairs of class and listener are scanned from the end, so later registrations are
            // notified first. Each listener receives the two-element result list as the event
            // source.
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
    public void addDiscoObjectsFolderLoadedListener(FolderLoadedListener
                                                    loadedListener)
    {
        listenerList.add(FolderLoadedListener.class, loadedListener);
    }
    
    /**
     * Removes the specified loaded listener.
     * @param loadedListener the listener to remove
     */
    public void removeDiscoObjectsFolderLoadedListener(FolderLoadedListener 
                                                       loadedListener)
    {
        listenerList.remove(FolderLoadedListener.class, loadedListener);
    }
}
