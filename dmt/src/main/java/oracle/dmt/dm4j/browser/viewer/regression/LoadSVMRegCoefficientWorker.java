/*
 * Builds an SVMRegCoefficientTableModel for a regression model in a worker and hands it to
 * registered listeners. construct creates the model and loads it with the given condition map.
 * finished then notifies the listeners. The static s_thread counter is shared by all instances and
 * counts loads in progress. The first load sets the manager's LOADING_OBJECTS state and the last
 * finished one clears it. Each construct call must be paired with one finished call, or the
 * counter never returns to zero.
 */
package oracle.dmt.dm4j.browser.viewer.regression;

import java.util.HashMap;

import javax.datamining.supervised.regression.RegressionModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

public class LoadSVMRegCoefficientWorker extends SwingWorker implements ThreadState
{
    //The number of threads that are running 
    private static int s_thread = 0;
    /**
     * Holds class/listener pairs; finished walks them to notify.
     */
    private EventListenerList listenerList = new EventListenerList();
    private RegressionModel m_miningModel = null;
    private HashMap m_condition = null;
    private SVMRegCoefficientTableModel m_tableModel = null;

    public LoadSVMRegCoefficientWorker(WorkerThreadManager threadManager, RegressionModel miningModel, HashMap condition)
    {
        super(threadManager);
        this.m_miningModel = miningModel;
        this.m_condition = condition;
    }
    
    public void addSVMRegCoefficientLoadedListener(SVMRegCoefficientLoadedListener listener)
    {
        listenerList.add(SVMRegCoefficientLoadedListener.class, listener);
    }
    
    public void removeSVMRegCoefficientLoadedListener(SVMRegCoefficientLoadedListener listener)
    {
        listenerList.remove(SVMRegCoefficientLoadedListener.class, listener);
    }
    
    public Object construct() 
    {       
        try
        {
            if(s_thread==0)
            { // the first thread
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            // The counter is raised before the load is attempted, so a failed load still gets
            // balanced by the decrement in finished.
            s_thread++;
            
            m_tableModel = new SVMRegCoefficientTableModel();
            m_tableModel.load(m_miningModel, m_condition);
        } 
        catch (Exception e) 
        {
            // A failed load yields a null result, which is what listeners then receive.
            m_tableModel = null;
            e.printStackTrace();
        }
        return m_tableModel;
    }
    
    public void finished() 
    {      
        s_thread--;
        if(s_thread==0)
        {// all threads finish loading, remove the running state
            m_threadManager.removeRunningState(LOADING_OBJECTS);
        }        
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores pairs of class and listener, so stepping back by two from the
        // end visits listeners from last added to first.
        for (int i = listeners.length - 2; i >= 0; i-=2) 
        {
            if (listeners[i] == SVMRegCoefficientLoadedListener.class) 
            {
                ((SVMRegCoefficientLoadedListener)listeners[i + 1]).svmRegCoefficientLoaded(getValueEvent());
            }
        }
    }
}
