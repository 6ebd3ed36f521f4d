/*
 * Builds a StaticFolderViewer for a tree node's FolderNodeData and passes the node and viewer to
 * every registered FolderLoadedListener. construct returns a two-element ArrayList, node then
 * viewer, and finished wraps getValue() in the EventObject it sends. For a SCHEMA node, construct
 * first copies the folder name into the schema name. A static s_thread counter shared by instances
 * of this class sets LOADING_DETAIL on the first start and removes it once every started worker
 * has finished.
 */
package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.folder.StaticFolderViewer;
import oracle.dmt.dm4j.browser.worker.listener.FolderLoadedListener;

/**
 * LoadStaticFolderWorker is a helper class to perform 
 * folder listing of a selected static folder
 */

public class LoadStaticFolderWorker extends SwingWorker implements ThreadState {
    private static int s_thread                         = 0;
    private EventListenerList listenerList              = new EventListenerList(); 
    private DefaultMutableTreeNode m_treeNode;

    public LoadStaticFolderWorker(WorkerThreadManager threadManager, DefaultMutableTreeNode treeNode) {
        super( threadManager);
        m_treeNode = treeNode;
    } // LoadStaticFolderWorker()

    public Object construct() {
        StaticFolderViewer folderViewer = null;
        try {
            if ( s_thread == 0) { // Only the first concurrent worker sets the running state
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;
            FolderNodeData fnd = (FolderNodeData)m_treeNode.getUserObject();
            // For a SCHEMA node, the folder's own name becomes its schema name before the viewer
            // is built. This changes the FolderNodeData held by the tree node itself. Calling
            // equals on the literal also copes with a null node type, which simply skips the copy.
            if ( "SCHEMA".equals(fnd.getNodeType())) {
                fnd.setSchemaName( fnd.getName());
            }
            folderViewer = new StaticFolderViewer(fnd);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // The list is always two elements long; the viewer slot is null if the cast, the copy or
        // the viewer constructor threw.
        ArrayList list = new ArrayList();
        list.add(m_treeNode);
        list.add(folderViewer);
        return list;
    } // construct()

    public void finished() {
        s_thread--;
        if ( s_thread == 0) {
            m_threadManager.removeRunningState(LOADING_DETAIL);
        }
    
        Object listeners[] = listenerList.getListenerList();
        // Class and listener pairs are read backwards in steps of two, so the newest listener is
        // notified first.
        for(int ndx=listeners.length-2; ndx>=0; ndx-=2) {
            if(listeners[ndx] == FolderLoadedListener.class) {
                // Process the listener to invoke the listener methods
                ((FolderLoadedListener)listeners[ndx+1]).folderLoaded(new EventObject(getValue()));
            }
        }
    } // finished()

    public void addStaticFolderLoadedListener(FolderLoadedListener listener) {
        listenerList.add(FolderLoadedListener.class, listener);
    }

    public void removeStaticFolderLoadedListener(FolderLoadedListener listener) {
        listenerList.remove(FolderLoadedListener.class, listener);
    }

} // LoadStaticFolderWorker
