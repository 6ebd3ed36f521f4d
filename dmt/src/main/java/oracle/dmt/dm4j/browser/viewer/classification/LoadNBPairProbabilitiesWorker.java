package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.HashMap;

import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * This class extends SwingWorker class and creates the
 * conditional probability table model for NB model.
 *
 * @see				NBPairProbabilitiesTableModel
 * @see				NBPairProbabilitiesLoadedListener
 * @see				SwingWorker
 */
public class LoadNBPairProbabilitiesWorker extends SwingWorker implements ThreadState {

	// Number of running workers of this kind
	private static int s_thread = 0;

	// Event listener list 
	private EventListenerList listenerList = new EventListenerList();

	// Classification model
	private ClassificationModel m_miningModel = null;

	// Target value
	private Object m_targetValue = null;

	// Conditional probability table model
	private NBPairProbabilitiesTableModel m_tableModel = null;

	// Attribute value pair condition for Naive Bayes conditional probabilities
	private HashMap m_condition = null;

	/**
	 * Constructs the worker.
	 *
	 * @param threadManager    worker thread manager
	 * @param miningModel      classification model
	 * @param targetValue      target value
	 * @param condition        attribute value pair condition 
	 */

	public LoadNBPairProbabilitiesWorker(WorkerThreadManager threadManager,
							   ClassificationModel miningModel,
							   Object targetValue,
							   HashMap condition)
	{
		super(threadManager);
		m_miningModel = miningModel;
		m_targetValue = targetValue;
		// The condition map is kept by reference, so changes made by the caller before construct
		// runs are seen by the load.
		m_condition = condition;
	}

	/**
	 * Adds an <code>NBPairProbabilitiesLoadedListener</code>.
	 *
	 * @param l    the <code>NBPairProbabilitiesLoadedListener</code> to be added 
	 */
	
	public void addNBPairProbabilitiesLoadedListener(NBPairProbabilitiesLoadedListener l) {
		listenerList.add(NBPairProbabilitiesLoadedListener.class, l);
	}

	/**
	 * Removes an <code>NBPairProbabilitiesLoadedListener</code>.
	 *
	 * @param l    the <code>NBPairProbabilitiesLoadedListener</code> to be removed 
	 */
	
	public void removeNBPairProbabilitiesLoadedListener(NBPairProbabilitiesLoadedListener l) {
		listenerList.remove(NBPairProbabilitiesLoadedListener.class, l);
	}

	/**
	 * Gets the conditional probability and create the conditional
	 * probability table model.
	 *
	 * @return the conditional probability table model
	 */

	public Object construct() {
		try {
			// Be in running state
			if (s_thread == 0)
				m_threadManager.setRunningState(LOADING_OBJECTS);
			// This count is separate from the other worker classes, so each class may set and
			// remove running state 2 on its own.
			s_thread++;

			// Create the conditional probability table model
			m_tableModel= new NBPairProbabilitiesTableModel();
			// Any exception from the load is caught below, so a failed load yields a null result
			// instead of an error for the caller.
			m_tableModel.load(m_miningModel, m_targetValue, m_condition);
		} catch (Exception e) {
			// Clearing the field keeps a partly loaded table model from being handed to listeners.
			m_tableModel = null;
			e.printStackTrace();
		};
		return m_tableModel;
	}

	/**
	 * Fires the conditional probability table loaded event to listeners.
	 *
	 * @see NBPairProbabilitiesLoadedListener
	 */
	
	public void finished() {
		// The counter is static and shared by every worker of this class; running state 2 is
		// cleared only when it returns to zero.
		s_thread--;
		// Remove the running state
		if (s_thread == 0)
			m_threadManager.removeRunningState(LOADING_OBJECTS);
		// The entries alternate between listener class and listener, so index i is the class and i
		// + 1 is the listener.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Only listeners registered under this class are notified; the event source is the
			// value from construct, which may be null.
			if (listeners[i] == NBPairProbabilitiesLoadedListener.class) {
				((NBPairProbabilitiesLoadedListener) listeners[i + 1]).pairProbabilitiesLoaded(
					getValueEvent());
			}
		}
	}
}
