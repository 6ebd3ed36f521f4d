package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.datamining.MiningObject;
import javax.datamining.resource.Connection;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.worker.listener.ObjectDetailLoadedListener;

/**
 * This worker class represents a background thread for retrieving 
 * the mining object details for a mining object.
 */
public class LoadObjectDetailWorker extends SwingWorker implements ThreadState
{
    // Field to keep track of the number of running threads.
    private static int s_thread = 0;

    // Stores the registered listeners that will receive the completion event.
    private EventListenerList listenerList = 
                                new EventListenerList();

    // reference to the current tree node
    private DefaultMutableTreeNode m_treeNode;

    // tab index, determines what detail is shown
    private int m_tabIndex = 0;                                
        
    /**
     * Default constructor
     * @param threadManager The ThreadManager object.
     * @param node The tree node whose mining object details to load.
     * @param tabIndex The tab index.
     */
    public LoadObjectDetailWorker(WorkerThreadManager threadManager, 
                                  DefaultMutableTreeNode node,
                                  int tabIndex)
    {
        super(threadManager);
        m_treeNode = node;
        m_tabIndex = tabIndex;
    }

    /**
     * Adds the specified loaded listener.
     * @param loadedListener the listener to add
     */
    public void addObjectDetailLoadedListener(ObjectDetailLoadedListener
                                              loadedListener)
    {
        listenerList.add(ObjectDetailLoadedListener.class, loadedListener);
    }
    
    /**
     * Removes the specified loaded listener.
     * @param loadedListener the listener to remove
     */
    public void removeObjectDetailLoadedListener(ObjectDetailLoadedListener 
                                                 loadedListener)
    {
        listenerList.remove(ObjectDetailLoadedListener.class, loadedListener);
    }    

    public Object construct()
    {
        // Object to hold the model (or schema) object
        MiningObject  moFileObject = null;
        // Reference to the server connection.
        Connection connection = null;

        try
        {
            if (s_thread == 0)
            {
                // The running state is set only by the first running worker of this class and
                // cleared by finished() when the count returns to zero. Both calls must use the
                // same value.
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;
            try 
            {  
                // A failure to connect is reported in a dialog and the load still continues with a
                // null connection.
                connection = DM4JConnectionManager.getConnection();
            }
            catch (Exception ce) 
            {
                ResourceBundle ob = BrowserUtils.getBundleInstance();
                // This dialog is shown from the background thread, not the event-dispatching
                // thread.
                JOptionPane.showMessageDialog(BrowserFrame.getMainFrame(),
                                        ob.getString("DMS_CONNECTION_NOCREATE"),
                                        ob.getString("APPLICATION_TITLE"),
                                        JOptionPane.ERROR_MESSAGE);
                ce.printStackTrace();
            }

            // Preview the mining object
            LeafNodeData nd = (LeafNodeData) m_treeNode.getUserObject();
            // retrieve the node type
            String nodeType = nd.getNodeType();
            // task and schema objects are not loaded
            if (!(nodeType.equals("TASKS")) && !(nodeType.equals("TABLE")) &&
                !(nodeType.equals("VIEW"))) {
                // Objects of node type TASKS, TABLE or VIEW are not loaded, so for these
                // moFileObject stays null.
                moFileObject = LeafNodeData.loadOdmObject(connection, m_treeNode);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally 
        {
            // The connection is closed whenever no object was loaded, including for the skipped
            // node types. A closed connection is still placed in the result list below.
            if (moFileObject == null && connection != null) 
            {
                try 
                {
                    connection.close();
                }
                catch (Exception ce) 
                {
                    ce.printStackTrace();
                }
            }    
        }
        // Return an ArrayList object containing the tree node
        // , the tab index (keys what type of detail) 
        // and the corresponding connection
        java.util.List results1 = new ArrayList();       
        // Listeners read this by position: tree node, tab index as an Integer, then the
        // connection. The connection may be null or already closed.
        results1.add(m_treeNode);
        results1.add(new Integer(m_tabIndex));
        results1.add(connection);
        return results1;                            
    }
    
    /**
     * Runs on the event-dispatching thread. 
     */
    public void finished()
    {
        // This balances the increment in construct(). The running state is cleared only when the
        // last worker of this class finishes.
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
            // Class and listener entries alternate, so the loop steps by two from the end. The
            // event source is the three-element result list.
            if (listeners[i] == ObjectDetailLoadedListener.class) 
            {
                ((ObjectDetailLoadedListener)listeners[i+1]).objectDetailLoaded(
                                            new EventObject(getValue()));
            }           
        }  
    }     
}
