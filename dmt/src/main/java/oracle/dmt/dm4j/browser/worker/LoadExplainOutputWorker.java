package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.viewer.results.apply.ExplainRankTableModel;
import oracle.dmt.dm4j.browser.worker.listener.ExplainOutputLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningExplainResult;
import oracle.dss.graph.Graph;

/**
 * This worker class represents a background thread for retrieving 
 * the output of calling Explain functions.
 */
public class LoadExplainOutputWorker extends SwingWorker implements ThreadState
{
    // Field to keep track of the number of running threads.
    private static int s_thread = 0;

    // Stores the registered listeners that will receive the completion event.
    private EventListenerList listenerList = 
                                new EventListenerList();

    // The mining explain result.
    private OraMiningExplainResult  m_mar;
    
    // attribute to sort by
    private String m_sortColumn;

    // sort order
    private boolean m_ascending;
    
    // The table model representing the data in this table.
    private ExplainRankTableModel m_tableModel = null;

    // The histogram passed to the table model when loading
    private Graph  m_histogram = null;

    /**
     * Default constructor
     * @param threadManager The thread manager instance.
     * @param ara The explain result to load.
     * @param sortColumn The attribute to sort by.
     * @param ascending The sort order.
     * @param histogram The histogram passed to the table model.
     */
    LoadExplainOutputWorker(WorkerThreadManager threadManager, 
                            OraMiningExplainResult ara,
                            String sortColumn, 
                            boolean ascending,
                            Graph histogram)
    {
        super(threadManager);
        // All inputs are kept unchanged and are used only in construct(), where they are passed
        // together to the table model load.
        m_mar = ara;
        m_sortColumn = sortColumn;
        m_ascending = ascending;
        m_histogram = histogram;
    }
    
    /**
     * Adds the specified loaded listener.
     * @param listener the loaded listener
     */
    public void addExplainOutputLoadedListener(ExplainOutputLoadedListener listener)
    {
        listenerList.add(ExplainOutputLoadedListener.class, listener);
    }
    
    /**
     * Removes the specified loaded listener.
     * @param listener the loaded listener
     */
    public void removeExplainOutputLoadedListener(ExplainOutputLoadedListener listener)
    {
        listenerList.remove(ExplainOutputLoadedListener.class, listener);
    }    

    public Object construct()
    {
        try
        {    
            if (s_thread == 0)
            {
                // Only the first concurrently running worker of this class sets the state, and
                // finished() removes it when the count returns to zero. Both calls must use the
                // same value.
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            
            s_thread++;        
            m_tableModel = new ExplainRankTableModel();
            // A failure here is printed and the model created on the line above is still returned,
            // possibly only partly loaded.
            m_tableModel.load(m_mar, m_sortColumn, m_ascending, m_histogram);        
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }                
        return m_tableModel;        
    }
    
    /**
     * Runs on the event-dispatching thread. 
     */
    public void finished()
    {
        // The decrement must match the increment in construct(), or the running state is never
        // cleared.
        s_thread--;
        if (s_thread == 0)
        {
            m_threadManager.removeRunningState(LOADING_OBJECTS);
        }
        
        // Guaranteed to return a non-null array 
        Object[] listeners = listenerList.getListenerList();           
        
        // Process the listeners last to first, notifying 
        // those that are interested in this event 
        for (int i = listeners.length-2; i>=0; i-=2) 
        {
            // Listener entries alternate class and instance, so the loop steps by two. The event
            // source is the table model returned by construct().
            if (listeners[i] == ExplainOutputLoadedListener.class) 
            {
                ((ExplainOutputLoadedListener)listeners[i+1]).tableLoaded(
                                            new EventObject(getValue()));
            }           
        }
    }     
}
