/*
 * Builds a PredictOutputTableModel from a predict result in construct, then in finished clears the
 * loading state and notifies each registered PredictOutputLoadedListener with an EventObject whose
 * source is getValue(). The static s_thread counter is shared by every instance of this class. The
 * first construct to start while it is zero sets LOADING_OBJECTS on the thread manager, and the
 * finished that brings it back to zero removes that state. Each construct therefore needs a
 * matching finished for the state to clear.
 */
package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.viewer.results.apply.PredictOutputTableModel;
import oracle.dmt.dm4j.browser.worker.listener.PredictOutputLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningPredictResult;

public class LoadPredictOutputWorker extends SwingWorker implements ThreadState {
    /**
     * Count of instances of this class that have passed construct but not yet finished; other
     * worker classes keep their own counters.
     */
    private static int s_thread                       = 0;

    private EventListenerList listenerList            = new EventListenerList(); 
    private OraMiningPredictResult m_mar;
    private int m_rows;
    private String[] m_columns;
    private String m_sortColumn;
    private boolean m_ascending;

    private PredictOutputTableModel m_tableModel = null;

    LoadPredictOutputWorker( WorkerThreadManager threadManager, OraMiningPredictResult mar, 
    		int rows, String[] columns, String sortColumn, boolean ascending) {
        super( threadManager);
        m_mar = mar;
        m_rows = rows;
        m_columns = columns;
        m_sortColumn = sortColumn;
        m_ascending = ascending;
    } // LoadPredictOutputWorker()

    public void addPredictOutputLoadedListener(PredictOutputLoadedListener listener) {
        listenerList.add(PredictOutputLoadedListener.class, listener);
    }

    public void removePredictOutputLoadedListener(PredictOutputLoadedListener listener) {
        listenerList.remove(PredictOutputLoadedListener.class, listener);
    }

    public Object construct() {
        try {
            if ( s_thread == 0) { // Only the first concurrent worker sets the running state
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            s_thread++;
            m_tableModel = new PredictOutputTableModel();
            // If load throws, the exception is printed and the model already created is still
            // returned; null comes back only when the model constructor itself throws.
            m_tableModel.load( m_mar, m_rows, m_columns, m_sortColumn, m_ascending);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return m_tableModel;
    }

    public void finished() {
        s_thread--;
        if ( s_thread == 0) {
            m_threadManager.removeRunningState(LOADING_OBJECTS);
        }
    
        Object listeners[] = listenerList.getListenerList();
        // The list stores class and listener pairs, so stepping back by two from the last pair
        // visits listeners newest first; with three listeners the length is 6 and ndx runs 4, 2,
        // 0.
        for(int ndx=listeners.length-2; ndx>=0; ndx-=2) {
            if(listeners[ndx] == PredictOutputLoadedListener.class) {
                // Process the listener to invoke the listener methods
                ((PredictOutputLoadedListener)listeners[ndx+1]).tableLoaded(new EventObject(getValue()));
            }
        }
    }

} // LoadPredictOutputWorker;
