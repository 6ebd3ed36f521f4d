package oracle.dmt.dm4j.browser.viewer.task;

import java.util.EventObject;

import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

/**
 * Loads the task table model in the background and hands it to listeners on the event thread.
 */
public class LoadTasksWorker extends SwingWorker implements ThreadState
{ 
  /**
   * Shared by every instance: only the first worker to start sets running state 2 and only the
   * last to end clears it.
   */
  private static int s_thread = 0;
  
  private EventListenerList listenerList = new EventListenerList();

  private TaskTableModel   m_tableModel = null;
  
  public LoadTasksWorker( WorkerThreadManager threadManager)
  {
    super( threadManager);
  }

  /**
   * Adds an TasksLoadedListener to the task load worker thread.
   *
   * @param listener the TasksLoadedListener to add
   */
  public void addTasksLoadedListener( TasksLoadedListener listener)
  {
    listenerList.add( TasksLoadedListener.class, listener);
  }

  /**
   * Removes an TasksLoadedListener from the task load worker thread.
   *
   * @param listener the TasksLoadedListener to remove
   */
  public void removeTasksLoadedListener( TasksLoadedListener listener)
  {
    listenerList.remove( TasksLoadedListener.class, listener);
  }
 
  
  //Compute the value to be returned by the <code>get</code> method. 
  public Object construct()
  {
    try
    { 
      if( s_thread == 0)
      { 
        m_threadManager.setRunningState( LOADING_OBJECTS);
      }
      
      s_thread++;
 
      // Load tasks in table model
      m_tableModel = new TaskTableModel();
      m_tableModel.load( null);
    }
    catch( Exception uoe)
    {
      // On failure the result is null, and finished then sends Boolean true as the event source.
      m_tableModel = null;
      uoe.printStackTrace();
    }
    finally
    {
      s_thread--;
      if( s_thread == 0)
      { 
        m_threadManager.removeRunningState( LOADING_OBJECTS);
      }
    }

    return m_tableModel;
  }

  //Runs on the event-dispatching thread.
  public void finished()
  {
    Object[] listeners = listenerList.getListenerList();
    for( int i=listeners.length-2; i>=0; i -= 2)
    {
      if( listeners[i]== TasksLoadedListener.class)
      {
        // Create event based on value returned from task (construct)
        Object value = getValue();
        // EventObject will not take a null source, so a failed load is reported with a Boolean
        // placeholder and listeners have to check the source type.
        EventObject event =
          new EventObject( value != null ? value : new Boolean( true));
        
        // Fire callback in listener
        ((TasksLoadedListener)listeners[i+1]).tasksLoaded( event);
      }
    }
  }

}
