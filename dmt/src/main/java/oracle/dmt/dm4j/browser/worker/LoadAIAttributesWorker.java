package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.datamining.attributeimportance.AttributeImportanceModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.viewer.attributeImportance.RankTableModel;
import oracle.dmt.dm4j.browser.worker.listener.AIAttributesLoadedListener;
import oracle.dss.graph.Graph;

/**
 * Background worker that loads attribute importance ranks into a table model, and reports the
 * model to AIAttributesLoadedListener listeners.
 */
public class LoadAIAttributesWorker extends SwingWorker implements ThreadState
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

    private AttributeImportanceModel m_aim;
    private String              m_sortColumn;
    private boolean             m_ascending;
    private RankTableModel      m_tableModel = null;
    private Graph               m_histogram = null;
    /**
     * The constructor always overwrites this default with its attrCount argument.
     */
    private int                 m_attrCount = 100; // Show only top 100 user attributes

    LoadAIAttributesWorker(WorkerThreadManager      threadManager,
                           AttributeImportanceModel aim,
                           String                   sortColumn,
                           boolean                  ascending,
                           Graph                    histogram,
                           int                      attrCount)
    {
        super(threadManager);

        m_aim = aim;
        m_sortColumn = sortColumn;
        m_ascending = ascending;
        m_histogram = histogram;
        m_attrCount = attrCount;
    }

    /**
     * Register a listener for attributes loaded event notification
     *
     * @param listener  an AIAttributesLoadedListener object
     **/
    public void addAIAttributesLoadedListener(AIAttributesLoadedListener listener)
    {
        listenerList.add(AIAttributesLoadedListener.class, listener);
    }

    /**
     * Remove a listener for attributes loaded event notification
     *
     * @param listener  an AIAttributesLoadedListener object
     **/
    public void removeAIAttributesLoadedListener(AIAttributesLoadedListener listener)
    {
        listenerList.remove(AIAttributesLoadedListener.class, listener);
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
            // Only the first of overlapping loads sets the running state, so one load finishing
            // does not clear it while others still run.
            if (s_thread == 0)
            {
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            s_thread++;

            // instantiate a table model as the table data source
            m_tableModel = new RankTableModel();
            // If load throws, the model built above is still returned, possibly partly loaded;
            // m_tableModel stays null only if the constructor throws.
            m_tableModel.load(m_aim, m_sortColumn, m_ascending, m_histogram, m_attrCount);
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
            if (listeners[i] == AIAttributesLoadedListener.class)
            {
                ((AIAttributesLoadedListener)listeners[i+1]).attributesLoaded(new EventObject(getValue()));
            }
        }
    }
}
