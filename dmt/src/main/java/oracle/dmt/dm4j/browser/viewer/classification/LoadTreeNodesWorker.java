package oracle.dmt.dm4j.browser.viewer.classification;

import javax.datamining.modeldetail.tree.TreeNode;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * This class extends SwingWorker class and creates the tree node
 * table model for a decision tree classification model.
 *
 * @see			TreeNodeTableModel
 * @see			TreeNodesLoadedListener
 * @see			SwingWorker
 */
public class LoadTreeNodesWorker extends SwingWorker implements ThreadState {

	// Number of running workers of this kind
	private static int s_thread = 0;

	// Event listener list 
	private EventListenerList listenerList = new EventListenerList();

	// Classification model
	private ClassificationModel m_miningModel = null; 

	// Tree node table model
	private TreeNodeTableModel m_tableModel = null;

	// Flag used to indicate whether load only leave nodes or not
	private boolean m_leavesOnly = false;

	// Root node
	private TreeNode m_rootNode = null;

	/**
	 * Constructs the worker.
	 *
	 * @param threadManager    worker thread manager
	 * @param rootNode         root node of a sub-tree to be loaded
	 * @param miningModel      classification model
	 * @param leavesOnly       leaf only flag
	 */

	public LoadTreeNodesWorker(WorkerThreadManager threadManager,
						   TreeNode rootNode,
						   ClassificationModel miningModel,
						   boolean  leavesOnly)
	{
		super(threadManager);
		m_rootNode = rootNode;
		m_miningModel = miningModel;
		// With leavesOnly true, the flag is passed unchanged to the table model load along with
		// the subtree root.
		m_leavesOnly = leavesOnly;
	}

	/**
	 * Adds a <code>TreeNodesLoadedListener</code>.
	 *
	 * @param l    the <code>TreeNodesLoadedListener</code> to be added 
	 */
	
	public void addTreeNodesLoadedListener(TreeNodesLoadedListener l) {
		listenerList.add(TreeNodesLoadedListener.class, l);
	}

	/**
	 * Removes a <code>TreeNodesLoadedListener</code>.
	 *
	 * @param l    the <code>TreeNodesLoadedListener</code> to be removed 
	 */
	
	public void removeClustersLoadedListener(TreeNodesLoadedListener l) {
		// Despite its name, this method removes a TreeNodesLoadedListener.
		listenerList.remove(TreeNodesLoadedListener.class, l);
	}

	/**
	 * Gets the tree nodes and create the tree node table model. 
	 *
	 * @return the tree node table model
	 */

	public Object construct() {
		try {
			// Be in running state
			if (s_thread == 0)
				m_threadManager.setRunningState(LOADING_OBJECTS);
			// The static count is shared by all tree node workers; running state 2 is set only
			// when the first one starts.
			s_thread++;

			// Create the tree node table model
			m_tableModel = new TreeNodeTableModel(0);
			m_tableModel.load(m_rootNode, m_miningModel, m_leavesOnly);
		} catch (Exception e) {
			// After a failure listeners still get an event, with a null source.
			m_tableModel = null;
			e.printStackTrace();
		};
		return m_tableModel;
	}

	/**
	 * Fires the tree nodes loaded event to listeners.
	 *
	 * @see TreeNodesLoadedListener
	 */
	
	public void finished() {
		// Running state 2 is cleared only after every overlapping tree node worker has finished.
		s_thread--;
		// Remove the running state
		if (s_thread == 0)
			m_threadManager.removeRunningState(LOADING_OBJECTS);
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Listener entries come in pairs, so the class is at i and the listener at i + 1.
			if (listeners[i] == TreeNodesLoadedListener.class) {
				((TreeNodesLoadedListener) listeners[i + 1]).nodesLoaded(
					getValueEvent());
			}
		}
	}
}
