/*
 * Loads the detail panel for one lineage tree node off the event thread and hands it to listeners.
 * construct builds a ViewDetailsPanel for the node, and finished, run afterwards on the event
 * thread, passes an EventObject wrapping getValue() to every registered ViewDetailLoadedListener.
 * A static counter shared by all instances keeps the thread manager's LOADING_OBJECTS state set
 * while any worker is between construct and finished.
 */
package oracle.dmt.dm4j.lineage;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

public class LoadViewDetailWorker extends SwingWorker implements ThreadState {

    /**
     * Count of workers that have entered construct but not yet finished, guarded by the class
     * lock. For example, two overlapping workers go 0→1 (state set), then 1→2, then 2→1, then 1→0
     * (state removed).
     */
    private static int s_thread = 0;

    private EventListenerList listenerList = new EventListenerList();

    private LineageTreeNode m_node;

	public LoadViewDetailWorker(WorkerThreadManager threadManager, LineageTreeNode node) {
		super(threadManager);
		m_node = node;
	}

    public void addViewDetailLoadedListener(ViewDetailLoadedListener listener) {
        // Resolves the listener Class once through loadClass and caches it in the static field
        // that finished also uses as its lookup key.
        Class listenerClass = viewDetailLoadedListenerClass == null ?
        (viewDetailLoadedListenerClass =
            loadClass("oracle.dmt.dm4j.lineage.ViewDetailLoadedListener")) :
                viewDetailLoadedListenerClass;
        listenerList.add(listenerClass, listener);
    }

    public void removeDependentObjectsLoadedListener(DependentObjectsLoadedListener listener) {
        Class listenerClass = dependentObjectsLoadedListenerClass == null ?
        (dependentObjectsLoadedListenerClass =
            loadClass("oracle.dmt.dm4j.lineage.DependentObjectsLoadedListener")) :
                dependentObjectsLoadedListenerClass;
        listenerList.remove(listenerClass, listener);
    }

	//Compute the value to be returned by the <code>get</code> method.
	public Object construct() {
		ViewDetailsPanel panel = null;

        try {
            synchronized (LoadViewDetailWorker.class) {
                if (s_thread == 0) {
                    m_threadManager.setRunningState(LOADING_OBJECTS);
                }
                s_thread++;
            }
            // Runs on the worker thread and may query the database; any exception is printed and
            // null is returned.
            panel = new ViewDetailsPanel(m_node);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

		return panel;
	}

	//Called on the event dispatching thread (not on the worker thread)
	//after the <code>construct</code> method has returned.
	public void finished() {
        synchronized (LoadViewDetailWorker.class) {
            s_thread--;
            if (s_thread == 0) {
                m_threadManager.removeRunningState(LOADING_OBJECTS);
            }
        }

        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class/listener pairs in one array, so the loop steps by two
        // from the last pair, matches the class slot by identity and casts the listener in the
        // next slot.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] ==
                (viewDetailLoadedListenerClass == null ?
                 (viewDetailLoadedListenerClass =
                loadClass("oracle.dmt.dm4j.lineage.ViewDetailLoadedListener")) :
                    viewDetailLoadedListenerClass )) {
                ((ViewDetailLoadedListener)listeners[i+1]).
                    viewDetailsLoaded(new EventObject(getValue()));
            }
        }
    }

    static Class loadClass(String nm) {
        try {
            // A missing class is rethrown as NoClassDefFoundError, which the callers do not catch.
            return Class.forName(nm);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class viewDetailLoadedListenerClass;
    static Class dependentObjectsLoadedListenerClass;
}
