/*
 * Fills a ResidualPlotTableModel from an apply result in construct. The model's load call gets the
 * row limit, column list and sort settings, plus the residual plot Graph, xform table Hashtable,
 * target column, axis flag and status JLabel, all captured by the constructor. finished then
 * decrements the per-class s_thread counter and removes LOADING_OBJECTS once the counter reaches
 * zero. It also notifies each ResidualPlotLoadedListener with an EventObject whose source is
 * getValue(). LOADING_OBJECTS is set only by a construct that starts while the counter is zero, so
 * starts and finishes must pair up for the state to be cleared.
 */
package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.viewer.results.apply.ResidualPlotTableModel;
import oracle.dmt.dm4j.browser.worker.listener.ResidualPlotLoadedListener;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;
import oracle.dss.graph.Graph;

public class LoadResidualPlotWorker extends SwingWorker implements ThreadState {
    /**
     * Shared by all instances of this class: it rises in construct and falls in finished, and the
     * running state follows its transitions to and from zero.
     */
    private static int s_thread                         = 0;

    private EventListenerList listenerList              = new EventListenerList(); 
    private OraMiningApplyResult m_mar;
    private int m_rows;
    private String[] m_columns;
    private String m_sortColumn;
    private boolean m_ascending;

    private ResidualPlotTableModel m_tableModel         = null;
    /**
     * The chart, xform tables, target column, axis flag and status label are only stored and
     * forwarded to the model's load; the worker itself never reads them.
     */
    private Graph m_residualPlotChart                   = null;
    private Hashtable m_xformTables                     = null;
    private String m_targetColumn                       = null;
    private boolean m_isActualX                         = false;
    private JLabel m_status                             = null;

    LoadResidualPlotWorker( WorkerThreadManager threadManager, 
                            OraMiningApplyResult mar, 
                            int rows, 
                            String[] columns, 
                            String sortColumn, 
                            boolean ascending,
                            Graph residualPlotChart,
                            Hashtable xformTables,
                            String targetColumn,
                            boolean isActualX,
                            JLabel status) {
        super( threadManager);
        m_mar               = mar;
        m_rows              = rows;
        m_columns           = columns;
        m_sortColumn        = sortColumn;
        m_ascending         = ascending;
        m_residualPlotChart = residualPlotChart;
        m_xformTables       = xformTables;
        m_targetColumn      = targetColumn;
        m_isActualX         = isActualX;
        m_status            = status;
    } // LoadResidualPlotWorker()

    public void addResidualPlotLoadedListener(ResidualPlotLoadedListener listener) {
        listenerList.add(ResidualPlotLoadedListener.class, listener);
    }

    public void removeResidualPlotLoadedListener(ResidualPlotLoadedListener listener) {
        listenerList.remove(ResidualPlotLoadedListener.class, listener);
    }

    public Object construct() {
        try {
            if ( s_thread == 0) { // Only the first concurrent worker sets the running state
                m_threadManager.setRunningState(LOADING_OBJECTS);
            }
            s_thread++;
            m_tableModel = new ResidualPlotTableModel();
            // A failure inside load is printed and the partly loaded model is still returned; null
            // is returned only if the ResidualPlotTableModel constructor throws.
            m_tableModel.load( m_mar, m_rows, m_columns, m_sortColumn, m_ascending, m_residualPlotChart, m_xformTables, m_targetColumn, m_isActualX, m_status);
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
        // Pairs of class and listener are walked from the end in steps of two, so the most
        // recently added listener is called first.
        for(int ndx=listeners.length-2; ndx>=0; ndx-=2) {
            if(listeners[ndx] == ResidualPlotLoadedListener.class) {
                // Process the listener to invoke the listener methods
                ((ResidualPlotLoadedListener)listeners[ndx+1]).tableLoaded(new EventObject(getValue()));
            }
        }
    }

} // LoadResidualPlotWorker;
