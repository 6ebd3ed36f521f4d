/*
 * Loads a TableViewer for a schema object tree node through LeafNodeData.loadSchemaObject. It
 * hands the node, the viewer and the tab index given to the constructor to every
 * SchemaObjectDetailLoadedListener. construct returns a three-element ArrayList ordered as node,
 * viewer, then Integer tab index. finished sends getValue() as the EventObject source after
 * updating the thread state. The per-class static s_thread counter sets LOADING_DETAIL on the
 * first start and removes it when the count returns to zero.
 */
package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.table.TableViewer;
import oracle.dmt.dm4j.browser.worker.listener.SchemaObjectDetailLoadedListener;

/**
 * LoadSchemaObjectDetailWorker is a helper class to perform 
 * schema table/view details.
 */

public class LoadSchemaObjectDetailWorker extends SwingWorker implements ThreadState {
    private static int s_thread                             = 0;
    private EventListenerList listenerList                  = new EventListenerList(); 
    private DefaultMutableTreeNode m_treeNode;
    /**
     * Not used while loading; it is only carried through to the listeners as the third list
     * element.
     */
    private int m_tabIndex                                  = 0;

    public LoadSchemaObjectDetailWorker(WorkerThreadManager threadManager, DefaultMutableTreeNode treeNode, int tabIndex) {
        super(threadManager);
        m_treeNode = treeNode;
        m_tabIndex = tabIndex;
    } // LoadSchemaObjectDetailWorker()

    public void addSchemaObjectDetailLoadedListener(SchemaObjectDetailLoadedListener listener) {
        listenerList.add(SchemaObjectDetailLoadedListener.class, listener);
    }

    public void removeObjectDetailLoadedListener(SchemaObjectDetailLoadedListener listener) {
        listenerList.remove(SchemaObjectDetailLoadedListener.class, listener);
    }

    public Object construct() {
        // Load the table viewer for the selected schema object
        TableViewer tableViewer = null;
        try {
            if ( s_thread == 0) { // Only the first concurrent worker sets the running state
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;
            // Any exception here leaves tableViewer null, and the counter has already been raised
            // only if the failure came after the increment.
            tableViewer = LeafNodeData.loadSchemaObject(m_treeNode);
        }
        catch(Exception e) {
            // Failures are ignored; the viewer is passed on as null
        }
        // Built after the try, so the list always has three elements; index 1 is null when loading
        // threw.
        ArrayList list = new ArrayList();
        list.add(m_treeNode);
        list.add(tableViewer);
        list.add(new Integer(m_tabIndex));
        return list;
    } // construct()

    public void finished() {
        s_thread--;
        if ( s_thread == 0) {
            m_threadManager.removeRunningState(LOADING_DETAIL);
        }

        Object listeners[] = listenerList.getListenerList();
        // Iterates the class and listener pairs from the end, two slots at a time, notifying the
        // newest listener first.
        for(int ndx=listeners.length-2; ndx>=0; ndx-=2) {
            if(listeners[ndx] == SchemaObjectDetailLoadedListener.class) {
                // Process the listener to invoke the listener methods
                ((SchemaObjectDetailLoadedListener)listeners[ndx+1]).schemaObjectDetailLoaded(new EventObject(getValue()));
            }
        }
    } // finished()

} // LoadSchemaObjectDetailWorker
