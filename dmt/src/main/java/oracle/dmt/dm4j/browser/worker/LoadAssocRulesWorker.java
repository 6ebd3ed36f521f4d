package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.datamining.association.AssociationModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.viewer.association.RulesTableModel;
import oracle.dmt.dm4j.browser.worker.listener.AssocRulesLoadedListener;

/**
 * Background worker that loads association rules into a table model, and reports the model to
 * AssocRulesLoadedListener listeners.
 */
public class LoadAssocRulesWorker extends SwingWorker implements ThreadState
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

    private AssociationModel m_arm;
    private int                 m_rows;
    private String[]            m_betweenAttrs;
    private String[]            m_andAttrs;
    private int                 m_sortColumnIdx;
    private boolean             m_ascending;
    private RulesTableModel     m_tableModel = null;

    LoadAssocRulesWorker(WorkerThreadManager threadManager,
                         AssociationModel arm,
                                int                  rows,
                                String[]             betweenAttrs,
                                String[]             andAttrs,
                                int                  sortColumnIdx,
                                boolean              ascending)
    {
        super(threadManager);

        m_arm = arm;
        m_rows = rows;
        m_betweenAttrs = betweenAttrs;
        m_andAttrs = andAttrs;
        m_sortColumnIdx = sortColumnIdx;
        m_ascending = ascending;
    }

    /**
     * Register a listener for rules loaded event notification
     *
     * @param listener  an AssocRulesLoadedListener object
     **/
    public void addAssocRulesLoadedListener(AssocRulesLoadedListener listener)
    {
        listenerList.add(AssocRulesLoadedListener.class, listener);
    }

    /**
     * Remove a listener for rules loaded event notification
     *
     * @param listener  an AssocRulesLoadedListener object
     **/
    public void removeAssocRulesLoadedListener(AssocRulesLoadedListener listener)
    {
        listenerList.remove(AssocRulesLoadedListener.class, listener);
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
            // State 2 is shared with other loader classes that keep their own counters, so any of
            // them finishing last can clear it.
            if (s_thread == 0)
            {
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            s_thread++;

            // instantiate a table model as the table data source
            m_tableModel = new RulesTableModel();
            // If load throws, the model built above is still returned, possibly partly loaded; it
            // is null only if the constructor throws.
            m_tableModel.load(m_arm, m_rows, m_betweenAttrs, m_andAttrs, m_sortColumnIdx, m_ascending);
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
            if (listeners[i] == AssocRulesLoadedListener.class)
            {
                ((AssocRulesLoadedListener)listeners[i+1]).rulesLoaded(new EventObject(getValue()));
            }
        }
    }
}
