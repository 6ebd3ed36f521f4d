package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsLoadedListener;

/**
 * This worker class represents a background thread for retrieving 
 * the objects in a folder for building the tree.
 */
public class LoadObjectsWorker extends SwingWorker implements ThreadState
{
    // Field to keep track of the number of running threads.
    private static int s_thread = 0;

    // Stores the registered listeners that will receive the completion event.
    private EventListenerList listenerList = 
                                new EventListenerList();

    // The parent tree node to expand
    private DefaultMutableTreeNode m_parent;
    
    // Model name, if only objects associated with this model are requested
    private String m_modelName = null;

    /**
     * Default constructor
     * @param threadManager The thread manager instance.
     * @param parent The top tree node
     */
    LoadObjectsWorker(WorkerThreadManager threadManager, 
                      DefaultMutableTreeNode parent)
    {
        super(threadManager);
        this.m_parent = parent;
    }
    
    /**
     * Sets the name of a model whose associated objects are loaded.
     * @param model The model name
     */
    public void setModelName(String model)
    {
        // A null name, the default, passes no model restriction to FolderNodeData.expandNode.
        this.m_modelName = model;
    }

    /**
     * Adds the specified loaded listener.
     * @param listener the loaded listener
     */
    public void addObjectsLoadedListener(ObjectsLoadedListener listener)
    {
        listenerList.add(ObjectsLoadedListener.class, listener);
    }
    
    /**
     * Removes the specified loaded listener.
     * @param listener the loaded listener
     */
    public void removeObjectsLoadedListener(ObjectsLoadedListener listener)
    {
        listenerList.remove(ObjectsLoadedListener.class, listener);
    }    
    
    public Object construct()
    {
        try
        {    
            if (s_thread == 0)
            {
                // Only the first concurrently running worker of this class sets the state.
                // finished() clears it when the count returns to zero, using the same value.
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            
            s_thread++;        
            // Children are added to the parent node in place, so the same node is returned whether
            // or not expansion succeeded.
            FolderNodeData.expandNode(this.m_parent, this.m_modelName);        
        }
        catch (Exception e)
        {
            // Any exception from expansion is discarded without being printed. The parent is
            // returned with whatever children were added before the failure.
            ;
        }                
        return this.m_parent;        
    }
    
    /**
     * Runs on the event-dispatching thread. 
     */
    public void finished()
    {
        // This pairs with the increment in construct(). finished() must run once for each
        // construct() so the state is cleared.
        s_thread--;
        if (s_thread == 0)
        {
            m_threadManager.removeRunningState(LOADING_OBJECTS);
        }
        
        // Guaranteed to return a non-null array 
        Object[] listeners = listenerList.getListenerList();           
        
        // Process the listeners last to first, notifying 
        // those that are interested in this event 
        for (int i = listeners.length-2; i>=0; i-=2) 
        {
            // Class and listener entries alternate, so the loop steps by two from the end. The
            // event source is the parent node.
            if (listeners[i] == ObjectsLoadedListener.class) 
            {
                ((ObjectsLoadedListener)listeners[i+1]).objectsLoaded(
                                            new EventObject(getValue()));
            }           
        }
    }     
}
