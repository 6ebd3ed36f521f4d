/*
 * Loads the NMF feature rows for one feature id and condition map into a new
 * NMFFeaturesTableModel, then reports to registered listeners. construct does the load and returns
 * the model, or null if the load fails. finished tells each listener through nmfFeaturesLoaded. A
 * static counter shared by all instances tracks workers between construct and finished. The
 * LOADING_OBJECTS state is set when the count leaves zero and cleared when it returns to zero.
 */
package oracle.dmt.dm4j.browser.viewer.featureExtraction;

import java.util.HashMap;

import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.jdm.featureextraction.OraFeatureExtractionModel;

public class LoadNMFFeaturesWorker extends SwingWorker implements ThreadState
{
    // Class variables
    private static int s_thread = 0;

    // Instance variables
    private EventListenerList listenerList = new EventListenerList();

    private OraFeatureExtractionModel m_miningModel = null;
	private NMFFeaturesTableModel m_tableModel = null;
    private Integer m_featureId = null;
    private HashMap m_condition = null;




	public LoadNMFFeaturesWorker(
		WorkerThreadManager threadManager,
		OraFeatureExtractionModel miningModel,
         Integer featureId,  HashMap condition)
	{
		super(threadManager);

        m_miningModel = miningModel;
        m_featureId = featureId;
        m_condition =condition;
    }

    public void addNMFFeaturesLoadedListener( NMFFeaturesLoadedListener listener)
    {
        listenerList.add( NMFFeaturesLoadedListener.class, listener);
    }

    public void removeNMFFeaturesLoadedListener( NMFFeaturesLoadedListener listener)
    {
        listenerList.remove( NMFFeaturesLoadedListener.class, listener);
    }

    public Object construct()
    {
        // The first running worker sets the running state
        try
        {
            // s_thread is read and changed only under this class lock, so concurrent workers see
            // consistent counts.
            synchronized (LoadNMFFeaturesWorker.class)
            {
                // Example with two overlapping workers: the first sees 0, sets the state and moves
                // the count to 1; the second moves it to 2. The two finished calls then take it to
                // 1 and to 0, and the state is cleared only at the end.
                if (0 == s_thread)
                {
                    m_threadManager.setRunningState(LOADING_OBJECTS);
                }

                ++s_thread;
            }

			m_tableModel = new NMFFeaturesTableModel();

			m_tableModel.load(m_miningModel,  m_featureId, m_condition);

        }
        catch (final Exception e)
        {
            // After a failed load, construct returns null.
            m_tableModel = null;

            e.printStackTrace();
        }

        return m_tableModel;
    }

    public void finished()
    {
        synchronized (LoadNMFFeaturesWorker.class)
        {
            --s_thread;

            if (0 == s_thread)
            {
                // The last finished worker clears the running state
    			m_threadManager.removeRunningState(LOADING_OBJECTS);

            }
        }

        // The array holds class and listener pairs. It is walked from the last pair backward, so
        // listeners are told in reverse order of registration.
        Object data[] = listenerList.getListenerList();

        // the listener list contains class/listener pairs
        for (int i=data.length-2; i>=0; i-=2)
        {
            if (data[i] == NMFFeaturesLoadedListener.class)
            {
                ((NMFFeaturesLoadedListener)data[i+1]).nmfFeaturesLoaded( getValueEvent() );
            }
        }
    }
}
