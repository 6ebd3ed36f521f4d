package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsRemovedListener;
import oracle.dmt.dm4j.integrator.disco.DiscoODMrGateway;

/**
 * Worker for removing mining, schema or activity objects from database.
 */
public  class RemoveObjectsWorker extends SwingWorker implements ThreadState
{
	/**
	 * Count of RemoveObjectsWorker instances in flight, shared across instances; bit 8 stays set
	 * until the last one finishes.
	 */
	private static int s_thread = 0;
	private EventListenerList listenerList = new EventListenerList();
	private Vector m_nodes;
	private boolean m_cascadeDelete;
	private boolean m_deleteOutput;
	
	public RemoveObjectsWorker(WorkerThreadManager mgr, Vector nodes, boolean cascadeDelete, boolean deleteOutput)
	{
		super(mgr);
		m_nodes = nodes;
		m_cascadeDelete = cascadeDelete;
		m_deleteOutput = deleteOutput;
	}
	
	/**
	 * Adds a listener for the ObjectsRemovedEvent posted after
	 * the worker is finished.
	 */
	public void addRemovedListener(ObjectsRemovedListener l) 
	{
 		listenerList.add(ObjectsRemovedListener.class, l);
    }
	
    /**
     * Removes a listener for the ObjectsRemovedEvent posted after
     * the worker is finished.
     */
    public void removeRemovedListener(ObjectsRemovedListener l) 
    {
    	listenerList.remove(ObjectsRemovedListener.class, l);
    }
	
	/**
	 * Returns null when an exception occurs or when the first node is none of mining, schema or
	 * activity object, so listeners get an EventObject whose source is an empty vector.
	 */
	public Object construct()
	{
		Vector result = null; 
		
		try {
			if (s_thread == 0)
				//notify for busy status (remove state bit)
				m_threadManager.setRunningState(REMOVING_OBJECTS);	
			
			s_thread++;
			
			// Only the first node decides which removal path runs, so every node in the vector is
			// expected to be of the same kind; an empty vector throws here and the result stays
			// null.
			LeafNodeData nodedata = (LeafNodeData)((DefaultMutableTreeNode)m_nodes.get(0)).getUserObject();
			
			if (nodedata.isMiningObject())
				//remove mining objects from Oracle data mining server (DMS)
				result = LeafNodeData.removeOdmObjectsFromDMS(m_nodes, m_cascadeDelete, m_deleteOutput);
			else
			if (nodedata.isSchemaObject() || nodedata.isObjectType(DiscoODMrGateway.GW_OBJECT_NODE_TYPE))
				//drop schema objects, published gateway objects among them, from Oracle database
				result = LeafNodeData.dropSchemaObjects(m_nodes);
			else
			if (nodedata.isActivityObject())
				result = LeafNodeData.dropActivityObjects(m_nodes, m_deleteOutput);
				
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The count is decremented and bit 8 cleared before listeners run, so listeners already see
	 * the ready state.
	 */
	public void finished()
	{
		s_thread--;
		
		if (s_thread == 0)
			//notify for ready state
			m_threadManager.removeRunningState(REMOVING_OBJECTS);
		
		Object[] listeners = listenerList.getListenerList();
		// process the listeners last to first, notifying
		// those that are interested in this event
        for (int i=listeners.length-2; i>=0; i-=2) {
            if (listeners[i] == ObjectsRemovedListener.class) {
            	((ObjectsRemovedListener)listeners[i+1]).objectsRemoved(new EventObject(getValue() != null ? getValue() : new Vector()));
            }
        }
	}
}
