package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultTreeModel;

import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsRefreshedListener;

/**
 * Worker for refreshing (resynchronizing) the folder objects loaded in the miner browser tree.
 */
public  class RefreshObjectsWorker extends SwingWorker implements ThreadState
{
	/**
	 * Count of RefreshObjectsWorker instances between construct and finished, shared by all
	 * instances; the busy bit 16 is set only when it rises from zero and cleared only when it
	 * returns to zero.
	 */
	private static int s_thread = 0;
	private EventListenerList listenerList = new EventListenerList();
	private DefaultTreeModel m_model;
	
	public RefreshObjectsWorker(WorkerThreadManager mgr, DefaultTreeModel model)
	{
		super(mgr);
		m_model = model;	
	}
	
	/**
	 * Adds a listener for the ObjectsRefreshedEvent posted after
	 * the worker is finished.
	 */
	public void addRefreshedListener(ObjectsRefreshedListener l) 
	{
 		listenerList.add(ObjectsRefreshedListener.class, l);
    }
	
    /**
     * Removes a listener for the ObjectsRefreshedEvent posted after
     * the worker is finished.
     */
    public void removeRefreshedListener(ObjectsRefreshedListener l) 
    {
    	listenerList.remove(ObjectsRefreshedListener.class, l);
    }
	
	/**
	 * Any exception from the refresh is swallowed, so finished still runs, the count still drops
	 * and listeners still receive the model.
	 */
	public Object construct()
	{
		try {
			if (s_thread == 0)
				//notify for busy status (refresh state bit)
				m_threadManager.setRunningState(REFRESHING);	
			
			s_thread++;
			
			//refresh the whole folder nodes loaded in the tree
			FolderNodeData.refresh(m_model);
			
		} catch (Exception ex) {
		}
		
		// The model is returned even when the refresh failed, so the event source is never null
		// here.
		return m_model;
	}
	
	/**
	 * Decrementing here pairs with the increment in construct; if construct threw before the
	 * increment, the count would go one below its true value.
	 */
	public void finished()
	{
		s_thread--;
		
		if (s_thread == 0)
			//notify for ready state
			m_threadManager.removeRunningState(REFRESHING);
		
		Object[] listeners = listenerList.getListenerList();
		// process the listeners last to first, notifying
		// those that are interested in this event
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ObjectsRefreshedListener.class) {
            	((ObjectsRefreshedListener)listeners[i+1]).objectsRefreshed(new EventObject(getValue()));
            }
        }
	}
}
