package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.EventObject;

import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * This class extends SwingWorker class and creates the ABN rules table model.
 *
 * @see			RulesTableModel
 * @see			ABNRulesLoadedListener
 * @see			SwingWorker
 */
public class LoadABNRulesWorker extends SwingWorker implements ThreadState {

	// Number of running workers of this kind
	private static int s_thread = 0;

	// Event listener list 
	private EventListenerList listenerList = new EventListenerList();

	// Classification model
	private ClassificationModel m_miningModel = null; 

	// Rules table model
	private RulesTableModel m_tableModel = null;

	/**
	 * Constructs the worker.
	 *
	 * @param threadManager    worker thread manager
	 * @param miningModel      classification model
	 */

	public LoadABNRulesWorker(WorkerThreadManager threadManager,
							   ClassificationModel miningModel)
	{
		// The manager passed here supplies m_threadManager, which construct and finished use to
		// set and clear running state 2.
		super(threadManager);
		m_miningModel = miningModel;
	}

	/**
	 * Adds an <code>ABNRulesLoadedListener</code>.
	 *
	 * @param l    the <code>ABNRulesLoadedListener</code> to be added 
	 */
	
	public void addABNRulesLoadedListener(ABNRulesLoadedListener l) {
		listenerList.add(ABNRulesLoadedListener.class, l);
	}

	/**
	 * Removes an <code>ABNRulesLoadedListener</code>.
	 *
	 * @param l   the <code>ABNRulesLoadedListener</code> to be removed 
	 */
	
	public void removeABNRulesLoadedListener(ABNRulesLoadedListener l) {
		listenerList.remove(ABNRulesLoadedListener.class, l);
	}

	/**
	 * Gets the ABN rules and create the ABN rules table model.
	 *
	 * @return the rule table model
	 */
	
	public Object construct() {
		try {
			// Be in running state
			if (s_thread == 0)
				m_threadManager.setRunningState(LOADING_OBJECTS);
			// The count rises only when construct reaches this point, so finished must run once
			// per construct to keep the count balanced.
			s_thread++;

			// Create the rules table model
			m_tableModel = new RulesTableModel();
			m_tableModel.load(m_miningModel);
		} catch (Exception e) {
			// On any failure the result is null, and listeners are not notified, since an event
			// cannot have a null source.
			m_tableModel = null;
			e.printStackTrace();
		};
		return m_tableModel;
	}

	/**
	 * Fires the ABN rules loaded event to listeners.
	 *
	 * @see ABNRulesLoadedListener
	 */
	
	public void finished() {
		// The counter is static and shared by all workers of this class, so running state 2 is
		// removed only when the last one finishes.
		s_thread--;
		// Remove the running state
		if (s_thread == 0)
			m_threadManager.removeRunningState(LOADING_OBJECTS);
		if (getValue() == null)
			return;
		// The listener list holds pairs of class and listener, which is why the loop steps by two
		// from the end.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ABNRulesLoadedListener.class) {
				((ABNRulesLoadedListener) listeners[i + 1]).rulesLoaded(
					new EventObject(getValue()));
			}
		}
	}
}
