package oracle.dmt.dm4j.lineage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;

/**
 * Loads the children of one lazy view node off the event thread. A static counter keeps running
 * state 2 set while any such worker is active.
 */
public class LoadDependentViewsWorker extends SwingWorker implements ThreadState {
    /**
     * Static and shared by all workers. construct and finished run on different threads, so this
     * count is only read and changed while holding the class lock.
     */
    private static int s_thread = 0;
    
    private EventListenerList listenerList = new EventListenerList();

    private LineageTreeNode m_parent = null;
    
    public LoadDependentViewsWorker(WorkerThreadManager threadManager,
                                    LineageTreeNode parent) {
        super(threadManager);
        m_parent = parent;
    }

    public void addObjectsLoadedListener(DependentObjectsLoadedListener listener) {
        listenerList.add(DependentObjectsLoadedListener.class, listener);
    }
    
    public void removeDependentObjectsLoadedListener(DependentObjectsLoadedListener listener) {
        listenerList.remove(DependentObjectsLoadedListener.class, listener);
    }
    
    /** Loads the dependent tables of the parent view and adds them
     * as child nodes of the parent, replacing the lazy place holder node.
     * Returns the parent node.
     * */
    public Object construct() {
        Connection dbconn = null;
        try  {
            synchronized (LoadDependentViewsWorker.class) {
            if (s_thread == 0) {
                // The first active worker sets state 2, which disables expand all and SQL
                // generation in the lineage frame.
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            s_thread++;
            }
            // Create a connection to the database
            dbconn = DM4JConnectionManager.getDbConnection();

            // Load the dependent views
            Vector rows = DatabaseMetadata.getDependentTables(dbconn, 
                                                              m_parent.getSchemaName(), 
                                                              m_parent.getViewName());

            // Create nodes below this view for each dependent table
            if (m_parent.getChildCount() > 0) {
                // Removes the placeholder only if it is still there, so a second load does not
                // remove a real child. It still adds duplicate children, though.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)m_parent.getFirstChild();
                if (node.getUserObject() instanceof Boolean) {
                    m_parent.remove(node);
                }
            }
            for (int i = 0; i < rows.size(); i++) {
                ArrayList list = (ArrayList)rows.get(i);
                String tablename = (String)list.get(0);
                String schemaname = (String)list.get(1);
                String type = (String)list.get(2);
                
                LineageTreeNode newNode = new LineageTreeNode(schemaname, tablename, type);
                
                // If this is a view, add place holder node for lazy invocation
                if (type.equalsIgnoreCase("VIEW")) {
                    newNode.add(new DefaultMutableTreeNode(new Boolean(true)));
                }
                m_parent.add(newNode);
                
            }
                
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dbconn != null) {
                    dbconn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returned even after an error, so listeners always get the parent, possibly with no new
        // children.
        return m_parent;
    }
    
    
    /**
     * Notifies the listeners that the dependent objects have been loaded
     */
    public void finished() {
        // The last worker to finish clears state 2, which enables the frame's menus again.
        synchronized (LoadDependentViewsWorker.class) {
        s_thread--;
        if (s_thread == 0) {
            m_threadManager.removeRunningState(LOADING_OBJECTS);
        }
        }
    
        // Notify our listeners we're all done
        Object[] listeners = listenerList.getListenerList();
        // The listener array holds class and listener in pairs. Walking backward notifies the most
        // recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == DependentObjectsLoadedListener.class) {
                DependentObjectsLoadedListener listener = (DependentObjectsLoadedListener)listeners[i + 1];
                // Send event
                listener.objectsLoaded(new EventObject(getValue()));
            }          
        }
    }
    
}
