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
 *  This worker is used to search the navigator tree model, m_model,
 *  for the requested schema node.
 */
public class FindSchemaNodeWorker extends SwingWorker implements ThreadState
{
  /**
   * Static count of running searches, shared by every instance. Running state 16 is set when the
   * first search starts and cleared when the last one finishes. The count is changed without
   * synchronization.
   */
  private static int s_thread = 0;

  private EventListenerList listenerList =
    new EventListenerList();

  private DefaultTreeModel m_model;
  private String m_schema;
  private String m_type;
  private String m_node;
  private boolean m_saveNavigation = false;

  /**
   *  Listener to detect when the worker thread finishes.
   */
  public void addSchemaNodeFoundListener(SchemaNodeFoundListener l)
  {
    listenerList.add(SchemaNodeFoundListener.class, l);
  }

  public void removeSchemaNodeFoundListener(SchemaNodeFoundListener l)
  {
    listenerList.remove(SchemaNodeFoundListener.class, l);
  }

  /**
   *  Constructor.
   *
   *  @param manager Thread manager
   *  @param model Navigator tree model to search
   *  @param schema Schema name
   *  @param type Schema object type
   *  @param node Schema object name to be found
   *  @param saveNavigation Whether the found node is kept in the navigation history
   */
  public FindSchemaNodeWorker(WorkerThreadManager manager,
                              DefaultTreeModel model,
                              String schema,
                              String type,
                              String node,
                              boolean saveNavigation)
  {
    super(manager);
    m_model = model;
    m_schema = schema;
    m_type = type;
    m_node = node;
    m_saveNavigation = saveNavigation;
  }

  /**
   *  Search method executed on separate thread.
   *
   *  @return The TreePath of the found node, or a FindTreeNodeException
   *          if it cannot be found.
   */
  public Object construct()
  {
    TreePath treePath = null;

    BrowserFrame app =
      BrowserFrame.getMainFrame();

    try
    {
      // The count is raised in construct and lowered in finished. These must stay paired, or state
      // 16 stays set or is cleared too early.
      if (s_thread == 0)
        m_threadManager.setRunningState(REFRESHING);
      s_thread++;

      treePath = FolderNodeData.findSchemaObject(m_model,
                                                 m_schema,
                                                 m_type,
                                                 m_node,
                                                 true);
    } catch( Exception e )
    {
      // Failure is returned as a value, not thrown, so listeners must check the event source's
      // type rather than assume it is a TreePath.
      return new FindTreeNodeException( "Cannot find schema object", m_node, m_type, e );
    }

    // Only a found node is added to the ignore-navigation list, and only when saveNavigation is
    // false. The argument order here is schema, node, type.
    if (treePath != null && !m_saveNavigation)
      app.addIgnoreNavigationHistory(m_schema,m_node,m_type);

    if( null != treePath )
    {
      return treePath;
    }
    else
    {
      return new FindTreeNodeException( "Cannot find schema object", m_node, m_type );
    }
  }

  /**
   *  Notify registered listener when thread finishes.
   */
  public void finished()
  {
    s_thread--;
    if (s_thread == 0)
      m_threadManager.removeRunningState(REFRESHING);

    // Notify upper layers thread is complete.
    Object[] listeners = listenerList.getListenerList();

    // EventListenerList stores pairs of class and listener in one flat array. Stepping by 2 from
    // the end notifies listeners newest first.
    for (int i = listeners.length-2; i>=0; i-=2)
    {
      if (listeners[i]==SchemaNodeFoundListener.class)
      {
        ((SchemaNodeFoundListener)listeners[i+1]).nodeFound(
          (getValue() != null ? new EventObject(getValue()): null));
      }
    }
  }
}
