/*
 * Builds a ResultFolderViewer for the FolderNodeData held by a tree node and passes the node and
 * the viewer to every registered FolderLoadedListener. construct returns a two-element ArrayList,
 * node first and viewer second. finished wraps getValue() in the EventObject it sends. A static
 * s_thread counter shared by all instances of this class sets LOADING_DETAIL on the first start
 * and removes it on the last finish.
 */
package oracle.dmt.dm4j.browser.worker;

import java.util.ArrayList;
import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.folder.ResultFolderViewer;
import oracle.dmt.dm4j.browser.worker.listener.FolderLoadedListener;

/**
 * LoadResultFolderWorker is a helper class to perform 
 * folder listing of a selected Result Folder
 */

public class LoadResultFolderWorker extends SwingWorker implements ThreadState {
    private static int s_thread                         = 0;
    private EventListenerList listenerList              = new EventListenerList(); 
    private DefaultMutableTreeNode m_treeNode;

    public LoadResultFolderWorker(WorkerThreadManager threadManager, DefaultMutableTreeNode treeNode) {
        super(threadManager);
        m_treeNode = treeNode;
    }

    public Object construct() {
        ResultFolderViewer folderViewer = null;
        try {
            if ( s_thread == 0) { // Only the first concurrent worker sets the running state
                m_threadManager.setRunningState(LOADING_DETAIL);
            }
            s_thread++;
            // The cast expects the node's user object to be a FolderNodeData; any other object
            // throws here, the exception is printed, and the viewer stays null.
            FolderNodeData fnd = (FolderNodeData)m_treeNode.getUserObject();
            folderViewer = new ResultFolderViewer(fnd);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Built outside the try, so listeners always receive a two-element list, with a null
        // second element when loading failed.
        ArrayList list = new ArrayList();
        list.add(m_treeNode);
        list.add(folderViewer);
        return list;
    }

    public void finished() {
        s_thread--;
        if ( s_thread == 0) {
            m_threadManager.removeRunningState(LOADING_DETAIL);
        }
    
        Object listeners[] = listenerList.getListenerList();
        // Walks class and listener pairs backwards, so listeners are called newest first.
        for(int ndx=listeners.length-2; ndx>=0; ndx-=2) {
            if(listeners[ndx] == FolderLoadedListener.class) {
                // Process the listener to invoke the listener methods
                ((FolderLoadedListener)listeners[ndx+1]).folderLoaded(new EventObject(getValue()));
            }
        }
    }

    public void addResultFolderLoadedListener(FolderLoadedListener listener) {
        listenerList.add(FolderLoadedListener.class, listener);
    }

    public void removeResultFolderLoadedListener(FolderLoadedListener listener) {
        listenerList.remove(FolderLoadedListener.class, listener);
    }

} // LoadResultFolderWorker
