package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.datamining.base.BuildSettings;
import javax.datamining.base.Model;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.table.AttributeTableModel;
import oracle.dmt.dm4j.browser.worker.listener.AttributesLoadedListener;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsLoadedListener;

/**
 * This worker class represents a background thread for retrieving 
 * the mining attributes from a Mining model object.
 */
public class LoadAttributesWorker extends SwingWorker implements ThreadState
{
    // Field to keep track of the number of running threads.
    private static int s_thread = 0;

    // Stores the registered listeners that will receive the completion event.
    private EventListenerList listenerList = 
                                new EventListenerList();

    // Model build settings.
    private BuildSettings m_mfs;

    // Mining model object whose attributes are loaded.
    private Model m_model;
    
    // The table model representing the data in this table.
    private AttributeTableModel m_tableModel = null;   

    /**
     * Default constructor
     * @param threadManager The thread manager instance.
     * @param modelObject The mining model object whose attributes to load.
     */
    LoadAttributesWorker(WorkerThreadManager threadManager, 
                         Model modelObject)
    {
        super(threadManager);
        m_model =  modelObject;
        // The build settings are read here, on the thread that creates the worker, and not in the
        // background.
        m_mfs = m_model.getBuildSettings();
    }

    /**
     * Adds the specified loaded listener.
     * @param listener the loaded listener
     */
    public void addAttributesLoadedListener(AttributesLoadedListener listener)
    {
        listenerList.add(AttributesLoadedListener.class, listener);
    }
    
    /**
     * Removes the specified loaded listener.
     * @param listener the loaded listener
     */
    public void removeAttributesLoadedListener(ObjectsLoadedListener listener)
    {
        listenerList.remove(ObjectsLoadedListener.class, listener);
    }    
    
    public Object construct()
    {
        try
        {    
            // Only the first of the running workers of this class sets the running state.
            // finished() clears it when the count drops back to zero, so the value here must match
            // the one passed to removeRunningState.
            if (s_thread == 0)
            {
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            
            s_thread++;        
            m_tableModel = new AttributeTableModel();
            // If loading throws, the exception is printed and the partly loaded table model is
            // still returned. It is null only if it was never created.
            m_tableModel.load(m_model);        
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
        // This pairs with the increment in construct(). finished() must run once for each
        // construct() so the count can reach zero and the state is cleared.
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
            // Entries alternate between a listener class and a listener, so stepping by two from
            // the end visits each registration. The value returned by construct() becomes the
            // event source.
            if (listeners[i] == AttributesLoadedListener.class) 
            {
                ((AttributesLoadedListener)listeners[i+1]).tableLoaded(
                                            new EventObject(getValue()));
            }           
        }
    }     
}
