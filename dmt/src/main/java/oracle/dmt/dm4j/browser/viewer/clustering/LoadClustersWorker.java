package oracle.dmt.dm4j.browser.viewer.clustering;

import java.util.EventObject;
import java.util.Vector;

import javax.datamining.clustering.ClusteringModel;
import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

public class LoadClustersWorker extends SwingWorker implements ThreadState
{
  /**
   * Count of running loads shared by every instance of this class. Running state 2 is set on the
   * first load and removed when the count returns to zero.
   */
  private static int s_thread = 0;

  private EventListenerList listenerList = new EventListenerList();
  private ClusteringModel m_miningModel = null;
  private ClustersTableModel m_tableModel = null;
  private int m_columnCount = 0;
  private boolean m_leavesOnly = false;
  private ClusteringModelViewer m_viewer = null;
  private JLabel m_labelCountLeafs;

  /**
   * Instantiate a thread to populate data for a node table.
   * @param   manager - thread manager to handle thread count and state
   * @param   viewer  - viewer for model
   * @param   jlabelCountLeafs - label showing the number of leaf clusters
   * @param   columnCount - # columns for a dimension
   * @param   leavesOnly - show leaves or all clusters
   */
  public LoadClustersWorker( WorkerThreadManager manager,
                                ClusteringModelViewer viewer,
                                JLabel jlabelCountLeafs,
                                int columnCount, boolean leavesOnly)
  {
    super( manager );
    m_miningModel = viewer.getMiningModel();
    m_columnCount = columnCount;
    m_leavesOnly = leavesOnly;
    m_viewer = viewer;
    m_labelCountLeafs = jlabelCountLeafs;
  }

  /**
   * Adds a <code> ClustersLoadedListener </code>.
   * @param l The <code> ClustersLoadedListener </code> to add
   */
  public void addClustersLoadedListener(ClustersLoadedListener l)
  {
      listenerList.add(ClustersLoadedListener.class, l);
  }

  /**
   * Removes a <code> ClustersLoadedListener </code>.
   * @param l The <code> ClustersLoadedListener </code> to remove
   */
  public void removeClustersLoadedListener(ClustersLoadedListener l)
  {
      listenerList.remove(ClustersLoadedListener.class, l);
  }

  //Compute the value to be returned by the <code>get</code> method.
  public Object construct()
  {
    try
    {
      if (s_thread == 0)
      {
        // Only the first concurrent load sets running state 2.
        m_threadManager.setRunningState(LOADING_OBJECTS);
      }
      s_thread++;

      Vector clusters = m_viewer.getClusters();

      // Created fresh for each load, so a failed load never leaves a partly filled model behind as
      // the result.
      m_tableModel = new ClustersTableModel( m_columnCount, 0 );
      m_tableModel.load( clusters, m_miningModel, m_leavesOnly );
      // The label shows the number of leaf clusters regardless of whether the view lists leaves
      // only. It is not updated if the load above throws.
      m_labelCountLeafs.setText( DM4JNumericFormat.format(
          m_miningModel.getLeafClusters().size() ) );
    }
    catch ( Exception exception )
    {
      // On failure listeners still receive an event, with an empty model as the source.
      m_tableModel = new ClustersTableModel( m_columnCount, 0 );
      exception.printStackTrace();
    }
    return m_tableModel;
  }

  //Runs on the event-dispatching thread.
  public void finished()
  {
    // Pairs with the increment in construct, which always returns normally, so the shared count
    // stays balanced.
    s_thread--;

    if (s_thread == 0)
    {
      // Cleared only when no other clusters load is still counted as running.
      m_threadManager.removeRunningState(LOADING_OBJECTS);
    }

    //Guaranteed to return a non-null array
    Object[] listeners = listenerList.getListenerList();
    //Process the listeners last to first, notifying
    //those that are interested in this event
    for (int i = listeners.length-2; i>=0; i-=2)
    {
        if (listeners[i]==ClustersLoadedListener.class)
        {
            ((ClustersLoadedListener)listeners[i+1]).clustersLoaded(
                 new EventObject(getValue()));
        }
    }
  }
}
