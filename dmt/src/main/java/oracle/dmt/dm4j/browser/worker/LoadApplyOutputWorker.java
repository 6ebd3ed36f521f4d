package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.viewer.results.apply.ApplyOutputTableModel;
import oracle.dmt.dm4j.browser.worker.listener.ApplyOutputLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;

/**
 * Background worker that loads apply result rows into a table model, and reports the model to
 * ApplyOutputLoadedListener listeners.
 */
public class LoadApplyOutputWorker extends SwingWorker implements ThreadState
{
    /**
     * Count of workers of this class between construct and finished, shared by all instances;
     * running state 2 is set only when it leaves zero and cleared only when it returns to zero.
     */
    private static int s_thread = 0;

    /**
     * The list of registered listeners for this worker
     */
    private EventListenerList listenerList = new EventListenerList();

    private OraMiningApplyResult m_mar;
    private int                 m_rows;
    private String[]            m_columns;
    private String              m_sortColumn;
    private boolean             m_ascending;
    private ApplyOutputTableModel m_tableModel = null;

    LoadApplyOutputWorker(WorkerThreadManager threadManager,
                          OraMiningApplyResult mar,
                          int                  rows,
                          String[]             columns,
                          String               sortColumn,
                          boolean              ascending)
    {
        super(threadManager);

        m_mar = mar;
        m_rows = rows;
        m_columns = columns;
        m_sortColumn = sortColumn;
        m_ascending = ascending;
    }

    /**
     * Register a listener for apply output loaded event notification
     *
     * @param listener  an ApplyOutputLoadedListener object
     **/
    public void addApplyOutputLoadedListener(ApplyOutputLoadedListener listener)
    {
        listenerList.add(ApplyOutputLoadedListener.class, listener);
    }

    /**
     * Remove a listener for apply output loaded event notification
     *
     * @param listener  an ApplyOutputLoadedListener object
     **/
    public void removeApplyOutputLoadedListener(ApplyOutputLoadedListener listener)
    {
        listenerList.remove(ApplyOutputLoadedListener.class, listener);
    }

    /**
     * Get the table model.
     *
     * @return table model
     */
    public Object construct()
    {
        try
        {
            if (s_thread == 0)
            {
                // State 2 is also set by the attribute importance and association rule workers,
                // each with its own counter.
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            s_thread++;

            // instantiate a table model as the table data source
            m_tableModel = new ApplyOutputTableModel();
            // If load throws, the model built above is still returned, possibly partly loaded; it
            // is null only if the constructor throws.
            m_tableModel.load(m_mar, m_rows, m_columns, m_sortColumn, m_ascending);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return m_tableModel;
    }

    /**
     * Run this method when the worker is done
     */
    public void finished()
    {
        s_thread--;
        if (s_thread == 0)
        {
            m_threadManager.removeRunningState(LOADING_OBJECTS);
        }

        // handle the listeners safely and notify them
        final Object[] listeners = listenerList.getListenerList();
        // Listener entries are stored as class and listener pairs, so the step is two and the loop
        // runs from the last pair back to the first.
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i] == ApplyOutputLoadedListener.class)
            {
                ((ApplyOutputLoadedListener)listeners[i+1]).tableLoaded(new EventObject(getValue()));
            }
        }
    }
}
