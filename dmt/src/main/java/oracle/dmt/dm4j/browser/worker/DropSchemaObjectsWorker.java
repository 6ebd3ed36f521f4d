package oracle.dmt.dm4j.browser.worker;

import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.worker.listener.ObjectsRemovedListener;

/**
 * Background worker that drops the schema objects behind the given tree nodes and reports the
 * result to ObjectsRemovedListener listeners.
 */
public class DropSchemaObjectsWorker extends SwingWorker implements ThreadState
{
    /**
     * Count of workers of this class between construct and finished, shared by all instances;
     * running state 8 is set only when it leaves zero and cleared only when it returns to zero.
     */
    private static int s_thread = 0;

    /**
     * The list of registered listeners for this worker
     */
    private EventListenerList listenerList = new EventListenerList();

    private Vector m_nodes;

    public DropSchemaObjectsWorker(WorkerThreadManager threadManager,
                                   Vector              nodes)
    {
        super(threadManager);
        m_nodes = nodes;
    }

    /**
     * Register a listener for schema objects removed events
     *
     * @param listener  an ObjectsRemovedListener object
     **/
    public void addRemovedListener(ObjectsRemovedListener listener)
    {
        listenerList.add(ObjectsRemovedListener.class, listener);
    }

    /**
     * Remove a listener for schema objects removed events
     *
     * @param listener  an ObjectsRemovedListener object
     **/
    public void removeRemovedListener(ObjectsRemovedListener listener)
    {
        listenerList.remove(ObjectsRemovedListener.class, listener);
    }

    /**
     * Drop the schema objects of the given nodes.
     *
     * @return the dropped nodes, or null on failure
     */
    public Object construct()
    {
        Vector droppedNodes = null;

        try
        {
            // Only the first of several overlapping drops sets the running state, so a later one
            // finishing early does not clear it for the rest.
            if (s_thread == 0)
            {
                m_threadManager.setRunningState(REMOVING_OBJECTS);
            }
            s_thread++;

            // Left null if the drop throws; the exception is printed and listeners get an event
            // whose source is an empty vector.
            droppedNodes = LeafNodeData.dropSchemaObjects(m_nodes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return droppedNodes;
    }

    /**
     * Run this method when the worker is done
     */
    public void finished()
    {
        s_thread--;
        if (s_thread == 0)
        {
            m_threadManager.removeRunningState(REMOVING_OBJECTS);
        }

        // handle the listeners safely and notify them
        final Object[] listeners = listenerList.getListenerList();
        final Object source = (getValue() != null) ? getValue() : new Vector();
        // Listener entries are stored as class and listener pairs, so the step is two and the loop
        // runs from the last pair back to the first.
        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i] == ObjectsRemovedListener.class)
            {
                ((ObjectsRemovedListener)listeners[i+1]).objectsRemoved(new EventObject(source));
            }
        }
    }
}
