package oracle.dmt.dm4j.browser.tree;

import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * Worker for finding a tree node.
 *
 */
public class FindTreeNodeWorker
    extends SwingWorker
    implements ThreadState
{
    /**
     * Count of workers between construct and finished, shared by every instance; running state 16
     * is set when it leaves zero and cleared when it returns there. Not synchronized.
     */
    private static int s_thread  = 0;
    private  EventListenerList          listenerList  = new EventListenerList();

    private DefaultTreeModel m_model;
    private String          m_type;
    private String          m_node;
    private boolean         m_saveNavigation = false;

    /**
     * Constructor of FindTreeNodeWorker.
     *
     * @param manager Thread Manager
     * @param treeModel The tree model of a Navigator tree
     * @param component The component of this navigator node
     * @param type The type of this navigator node
     * @param saveNavigation  whether the navigation should be saved when the operation finished
     *
     */
    public FindTreeNodeWorker(WorkerThreadManager manager,
                              DefaultTreeModel treeModel,
                              String component,
                              String type,
                              boolean saveNavigation )
    {
        super(manager);

        m_model = treeModel;
        // The component argument is kept as m_type and the type argument as m_node; both are
        // passed to findComponent in that order.
        m_type = component;
        m_node = type;
        m_saveNavigation = saveNavigation;
    }

    public void addNodeFoundListener(NodeFoundListener listener) {
        // The listener class is resolved once by name and cached in a static field, so add, remove
        // and notify all use the same Class key.
        listenerList.add(nodeFoundListenerClass == null ?
                         (nodeFoundListenerClass = loadClass("oracle.dmt.dm4j.browser.tree.NodeFoundListener")) :
                         nodeFoundListenerClass,
                         listener);
    }

    public void removeNodeFoundListener(NodeFoundListener listener) {
        listenerList.remove(nodeFoundListenerClass == null ?
                            (nodeFoundListenerClass = loadClass("oracle.dmt.dm4j.browser.tree.NodeFoundListener")) :
                            nodeFoundListenerClass,
                            listener);
    }

    /**
     * Finds a tree node in the Navigator tree.
     *
     * @return Return the found node of DefaultTreeModel.TreePath  or  FindTreeNodeException  object
     */
    public Object construct()
    {
        BrowserFrame mainFrame = BrowserFrame.getMainFrame();
        TreePath    treePath = null;

        try
        {
            // Only the first concurrent search sets running state 16, so later searches do not set
            // it again.
            if (0 == s_thread)
            {
                m_threadManager.setRunningState(REFRESHING);
            }      // end of if

            // Incremented even if findComponent then throws, so finished must run afterwards for
            // the count to return to zero.
            s_thread++;
            treePath = FolderNodeData.findComponent( m_model, m_type, m_node, true);
        }
        catch (Exception ex)
        {
            // Failures are returned as a value, not thrown, so finished still reports them to
            // listeners as the event source.
            return (new FindTreeNodeException("Cannot find object", m_node, m_type, ex));
        }

        if( null != treePath )
        {
            // With saving off, a found node is recorded so the main frame leaves it out of
            // navigation history.
            if( !m_saveNavigation )
            {
                mainFrame.addIgnoreNavigationHistory( null, m_node, m_type );
            }
        }

        if ( null != treePath  )
        {
            return treePath;
        }
        else
        {
            return new FindTreeNodeException("Cannot find object", m_node, m_type);
        }      // end of if
    }      // end of method


    public void finished()
    {
        // Decremented in finished, which runs once per construct, keeping the count paired with
        // the increment above.
        s_thread--;
        if (0 == s_thread)
        {
            m_threadManager.removeRunningState(REFRESHING);
        }      // end of if
        // Tell all the listeners a node is found
        Object[] listeners;
        listeners = listenerList.getListenerList();
        // Listener list is stored as class and listener pairs, so it steps by two from the end and
        // calls the last added first.
        for (int i = listeners.length-2; i>=0; i-=2) {
           if (listeners[i]==(nodeFoundListenerClass == null ?
                 (nodeFoundListenerClass = loadClass("oracle.dmt.dm4j.browser.tree.NodeFoundListener")) :
                 nodeFoundListenerClass)) {
              ((NodeFoundListener)listeners[i+1]).nodeFound(getValue()!= null ?new EventObject(getValue()):null);
           }
           }
    }
    /**
     * Used for getting a Class object
     */
   static Class nodeFoundListenerClass;
   /**
    * A missing class is rethrown as NoClassDefFoundError, an Error, so callers need no checked
    * exception.
    */
   static Class loadClass(String className) {
      try {
        return Class.forName(className);
      } catch (java.lang.ClassNotFoundException e) {
        throw new java.lang.NoClassDefFoundError(e.getMessage());
      }
   }
}      // end of class FindTreeNodeWorker
