/*
 * Builds a TableFolderViewer for the FolderNodeData of a selected tree node and passes the node
 * and viewer to every registered FolderLoadedListener. construct returns a two-element ArrayList,
 * node first and viewer second. finished wraps getValue() in the EventObject it sends. A static
 * s_thread counter shared by all instances of this class sets LOADING_DETAIL when the first worker
 * starts and removes it when the count falls back to zero.
 */
package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.browser.viewer.folder.TableFolderViewer;
import oracle.dmt.dm4j.browser.worker.listener.FolderLoadedListener;

/**
 * LoadTablesFolderWorker is a helper class to perform 
 * table folder listing of a selected Schema Folder
 */

public class LoadTablesFolderWorker extends SwingWorker implements ThreadState {
    private static int s_thread                         = 0;
    private EventListenerList listenerList              = new EventListenerList(); 
    private DefaultMutableTreeNode m_treeNode;

    public LoadTablesFolderWorker(WorkerThreadManager threadManager, DefaultMutableTreeNode treeNode) {
        super( threadManager);
        m_treeNode = treeNode;
    } // LoadTablesFolderWorker()

    public Object construct() {
        TableFolderViewer folderViewer = null;
        try {
            if ( s_thread == 0) { // Only the first concurrent worker sets the running state
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;
            // The cast expects a FolderNodeData user object; any other type throws, the exception
            // is printed, and the viewer stays null.
            FolderNodeData fnd = (FolderNodeData)m_treeNode.getUserObject();
            NodeData nd = (NodeData)m_treeNode.getUserObject();
            folderViewer = new TableFolderViewer(fnd);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Assembled outside the try, so listeners get the node and a possibly null viewer even
        // when loading failed.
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
        // Walks class and listener pairs from the end, so listeners run in reverse order of
        // registration.
        for(int ndx=listeners.length-2; ndx>=0; ndx-=2) {
            if(listeners[ndx] == FolderLoadedListener.class) {
                // Process the listener to invoke the listener methods
                ((FolderLoadedListener)listeners[ndx+1]).folderLoaded(new EventObject(getValue()));
            }
        }
    } // finished()

    public void addTableFolderLoadedListener(FolderLoadedListener listener) {
        listenerList.add(FolderLoadedListener.class, listener);
    }

    public void removeTableFolderLoadedListener(FolderLoadedListener listener) {
        listenerList.remove(FolderLoadedListener.class, listener);
    }

} // LoadTablesFolderWorker
