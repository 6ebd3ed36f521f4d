package oracle.dmt.dm4j.browser.viewer.clustering;

import java.util.EventObject;

import javax.datamining.clustering.ClusteringModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * This class pre-loads data for the clustering rules table.
 *
 * @see SwingWorker
 */
public class LoadClusteringRulesWorker extends SwingWorker implements ThreadState
{
  /**
   * Count of running loads shared by every instance of this class. Running state 2 is set when the
   * first load starts and removed when the last one finishes.
   */
  private static int s_thread = 0;

  private EventListenerList listenerList = new EventListenerList();
  private ClusteringModel m_miningModel = null;
  private RulesTableModel m_tableModel = null;
  private boolean m_leafsOnly = false;
  private boolean m_limitTopAttributes = false;
  private int m_topAttributes = 0;

  /**
   * Instantiate a thread to populate data for a rules table.
   * @param   manager - thread manager to handle thread count and state
   * @param   model - mining model to load
   * @param   leafsOnly - show leaf nodes only
   * @param   limitTopAttributes - limit the number of attributes shown
   * @param   topAttributes - number of attributes to show when limited
   */
  public LoadClusteringRulesWorker( WorkerThreadManager manager,
                                      ClusteringModel model,
                                      boolean leafsOnly,
                                      boolean limitTopAttributes,
                                      int topAttributes )
  {
    super( manager );
    m_miningModel = model;
    m_leafsOnly = leafsOnly;
    m_limitTopAttributes = limitTopAttributes;
    m_topAttributes = topAttributes;
  }

  /**
   * Adds a <code> ClusteringRulesLoadedListener </code>.
   * @param l The <code> ClusteringRulesLoadedListener </code> to add
   */
  public void addClusteringRulesLoadedListener(ClusteringRulesLoadedListener l)
  {
      listenerList.add(ClusteringRulesLoadedListener.class, l);
  }

  /**
   * Removes a <code> ClusteringRulesLoadedListener </code>.
   * @param l The <code> ClusteringRulesLoadedListener </code> to remove
   */
  public void removeClusteringRulesLoadedListener(ClusteringRulesLoadedListener l)
  {
      listenerList.remove(ClusteringRulesLoadedListener.class, l);
  }

  //Compute the value to be returned by the <code>get</code> method.
  public Object construct()
  {
    try
    {
      // Only the first concurrent load sets running state 2, and later ones only raise the count.
      if (s_thread == 0)
      {
        m_threadManager.setRunningState(LOADING_OBJECTS);
      }
      s_thread++;

      m_tableModel = new RulesTableModel();
      m_tableModel.load( m_miningModel, m_leafsOnly, m_limitTopAttributes,
          m_topAttributes );
    }
    catch ( Exception exception )
    {
      // On failure listeners still receive an event, with an empty model as the source.
      m_tableModel = new RulesTableModel();
      exception.printStackTrace();
    }
    return m_tableModel;
  }

  //Runs on the event-dispatching thread.
  public void finished()
  {
    // Pairs with the increment in construct. construct catches its own exceptions, so finished
    // keeps the count balanced even after a failed load.
    s_thread--;

    if (s_thread == 0)
    {
      // Cleared only when no other load of this class is still counted as running.
      m_threadManager.removeRunningState(LOADING_OBJECTS);
    }

    //Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    //Process the listeners last to first, notifying
    //those that are interested in this event
    for (int i = listeners.length-2; i>=0; i-=2)
    {
        if (listeners[i]==ClusteringRulesLoadedListener.class)
        {
            ((ClusteringRulesLoadedListener)listeners[i+1]).rulesLoaded(
                 new EventObject(getValue()));
        }
    }
  }
}
