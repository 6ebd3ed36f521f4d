package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.HashMap;

import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * This class extends SwingWorker class and creates the weight 
 * table model for SVM classification model.
 *
 * @see				SVMCoefficientTableModel
 * @see				SVMCoefficientLoadedListener
 * @see				SwingWorker
 */
public class LoadSVMCoefficientWorker extends SwingWorker implements ThreadState {

	// Number of running workers of this kind
	private static int s_thread = 0;

	// Event listener list 
	private EventListenerList listenerList = new EventListenerList();

	// Classification model
	private ClassificationModel m_miningModel = null;

	// Target value
	private Object m_targetValue = null;

	// Attribute value pair condition for weight
	private HashMap m_condition = null;

	// Weight table model
	private SVMCoefficientTableModel m_tableModel = null;

	/**
	 * Constructs the worker.
	 *
	 * @param threadManager    worker thread manager
	 * @param miningModel      classification model
	 * @param targetValue      target value
	 * @param condition        attribute value pair condition 
	 */

	public LoadSVMCoefficientWorker(WorkerThreadManager threadManager,
							   ClassificationModel miningModel,
							   Object targetValue,
							   HashMap condition)
	{
		super(threadManager);
		m_miningModel = miningModel;
		m_targetValue = targetValue;
		// The condition map is kept by reference, not copied, so later changes made by the caller
		// affect the load.
		m_condition = condition;
	}

	/**
	 * Adds an <code>SVMCoefficientLoadedListener</code>.
	 *
	 * @param l    the <code>SVMCoefficientLoadedListener</code> to be added 
	 */
	
	public void addSVMCoefficientLoadedListener(SVMCoefficientLoadedListener l) {
		listenerList.add(SVMCoefficientLoadedListener.class, l);
	}

	/**
	 * Removes an <code>SVMCoefficientLoadedListener</code>.
	 *
	 * @param l    the <code>SVMCoefficientLoadedListener</code> to be removed 
	 */
	
	public void removeSVMCoefficientLoadedListener(SVMCoefficientLoadedListener l) {
		listenerList.remove(SVMCoefficientLoadedListener.class, l);
	}

	/**
	 * Gets the coefficients and create the weight table model.
	 *
	 * @return the weight table model
	 */

	public Object construct() {
		try {
			// Be in running state
			if (s_thread == 0)
				m_threadManager.setRunningState(LOADING_OBJECTS);
			// The static count lets overlapping workers of this class share running state 2; it is
			// set only by the first one to start.
			s_thread++;

			// Create the svm coefficient table model
			m_tableModel= new SVMCoefficientTableModel();
			// Any exception from the load is caught below, which leaves the returned model null.
			m_tableModel.load(m_miningModel, m_targetValue, m_condition);
		} catch (Exception e) {
			m_tableModel = null;
			e.printStackTrace();
		};
		return m_tableModel;
	}

	/**
	 * Fires the SVM coefficient loaded event to listeners.
	 *
	 * @see SVMCoefficientLoadedListener
	 */
	
	public void finished() {
		// This decrement must be paired with the increment in construct, or running state 2 is
		// cleared too early or never cleared.
		s_thread--;
		// Remove the running state
		if (s_thread == 0)
			m_threadManager.removeRunningState(LOADING_OBJECTS);
		// The listener list is read as pairs of class and listener and walked from last to first.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// The event source is getValue, the construct result, so listeners must handle a null
			// source after a failed load.
			if (listeners[i] == SVMCoefficientLoadedListener.class) {
				((SVMCoefficientLoadedListener) listeners[i + 1]).svmCoefficientLoaded(
					getValueEvent());
			}
		}
	}
}
