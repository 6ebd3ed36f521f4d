/*
 * construct runs in the background and marks the shared LOADING_DETAIL state while any instance is
 * loading. It restores the task through restoreTask and picks a panel class by the task's runtime
 * type. finished then runs on the event thread and hands a non-null panel to every registered
 * listener as the source of a fresh event.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import java.util.EventObject;
import java.util.ResourceBundle;

import javax.datamining.JDMException;
import javax.datamining.NamedObject;
import javax.datamining.base.Task;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.TestTask;
import javax.datamining.task.BuildTask;
import javax.datamining.task.apply.ApplyTask;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.task.OraExplainTask;
import oracle.dmt.jdm.task.OraPredictTask;
import oracle.dmt.jdm.task.OraTransformationTask;

/**
 * Restores one named task in the background and passes the matching detail panel, if any, to
 * listeners on the event thread.
 */
public class LoadTaskDetailWorker extends SwingWorker implements ThreadState
{ 
  /**
   * Counts loads in progress across all instances, so the first load to start sets the running
   * state and the last to finish clears it.
   */
  private static int s_thread = 0;
  
  private EventListenerList listenerList = new EventListenerList();
  
  private String m_taskName;
  private String m_taskType;
  
  public LoadTaskDetailWorker( WorkerThreadManager threadManager, String taskName, String taskType)
  {
    super( threadManager);

    m_taskName = taskName;
    m_taskType = taskType;
  }

  /**
   * Adds a TaskDetailLoadedListener to the task detail load worker thread.
   *
   * @param taskDetailLoadedListener the TaskDetailLoadedListener to add
   */
  public void addTaskDetailLoadedListener( TaskDetailLoadedListener taskDetailLoadedListener)
  {
    listenerList.add( TaskDetailLoadedListener.class, taskDetailLoadedListener);
  }

  /**
   * Removes a TaskDetailLoadedListener from the task detail load worker thread.
   *
   * @param taskDetailLoadedListener the TaskDetailLoadedListener to remove
   */
  public void removeTaskDetailLoadedListener( TaskDetailLoadedListener taskDetailLoadedListener)
  {
    listenerList.remove( TaskDetailLoadedListener.class, taskDetailLoadedListener);
  }
  
  //Compute the value to be returned by the <code>get</code> method. 
  public Object construct()
  {
    // This stays null if createDetailViewer throws, so get() then yields null.
    GriddedPanel taskPanel = null;
      
    try
    { 
      // With two overlapping loads, the first sees 0 and sets the state, and the count goes 0→1→2.
      // The first to finish leaves 1 and the state stays; the second leaves 0 and the state is
      // removed.
      if( s_thread == 0)
      { 
        m_threadManager.setRunningState( LOADING_DETAIL);
      }
      
      s_thread++;

      taskPanel = createDetailViewer( m_taskName, m_taskType);
    }
    catch( Exception e)
    {
    }
    finally
    {
      s_thread--;
      if( s_thread == 0)
      { 
        m_threadManager.removeRunningState( LOADING_DETAIL);
      }
    }

    return taskPanel;
  }
  
  //Runs on the event-dispatching thread.
  public void finished()
  {
    // When no panel was built, listeners are not notified, as an event cannot have a null source.
    if( getValue() == null)
      return;
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores flat (class, listener) pairs, so the loop walks backward two at a
    // time from the last pair. That notifies the most recently added listener first.
    for( int i=listeners.length-2; i>=0; i-=2)
    {
      if( listeners[i]== TaskDetailLoadedListener.class)
      {
        TaskDetailLoadedListener tdll = (TaskDetailLoadedListener)listeners[i+1];
        // A new event is built for each listener, always with the built panel as its source.
        EventObject taskDetailLoadedEvent = new EventObject( getValue());
        tdll.taskDetailLoaded( taskDetailLoadedEvent);
      }
    }
  }

  private GriddedPanel createDetailViewer( String taskName, String taskType)
  {
    TaskDetailPanel taskPanel        = null;
    Task task         = null;
    
    BrowserFrame bfw  = BrowserFrame.getMainFrame();
    ResourceBundle res   = BrowserUtils.getBundleInstance();

    Connection conn = null;
    
    try
    {
      // The same connection is used for the restore and then closed in the finally block below.
      conn = DM4JConnectionManager.getConnection();
      
      // If the task is null, or is of a type not tested below, no branch matches and null is
      // returned, so finished notifies no one.
      task = restoreTask( conn, taskName, taskType);

      // The instanceof checks run in this order and the first match wins.
      if (task instanceof BuildTask)
      { 
        taskPanel = new BuildTaskDetailPanel(task);
      }
      else if (task instanceof ApplyTask)
      { 
        taskPanel = new ApplyTaskDetailPanel(task);
      }
      else if (task instanceof TestTask)
      { 
        taskPanel = new TestTaskDetailPanel(task);
      }
      else if (task instanceof OraPredictTask)
      { 
        taskPanel = new PredictTaskDetailPanel(task);
      }
      else if (task instanceof OraExplainTask)
      { 
        taskPanel = new ExplainTaskDetailPanel(task);
      }
      else if (task instanceof OraTransformationTask)
      { 
        taskPanel = new TransformationTaskDetailPanel(task);
      }
    }
    catch( Exception e)
    {      
      // Unable to restore task
      JOptionPane.showMessageDialog( bfw,
                                     res.getString( "COMMON_TASK_NOT_FOUND"),
                                     res.getString( "APPLICATION_TITLE"),
                                     JOptionPane.ERROR_MESSAGE);
      // The finally block still closes the connection after this return.
      return null;
    }
    finally
    {
      try
      {
        // A failure to close is ignored, so the panel or null already chosen is still returned.
        if ( conn != null)
          conn.close();
      }
      catch( JDMException e)
      {
      }
    }
    
    return taskPanel;
  }

  private Task restoreTask( Connection connection, String taskName, String taskType)
      throws Exception
  {
    Task task = null;

    // Type codes are compared without regard to case, so "build" matches "BUILD". These six codes
    // have the name passed through DMEMetadata.fixObjectNameWhenLoad before retrieval. "XTEXT"
    // uses the name as given, and any other code returns null. A null taskType throws here, and
    // createDetailViewer reports that as task not found.
    if ( taskType.equalsIgnoreCase( "BUILD") ||
        taskType.equalsIgnoreCase( "TEST") ||
        taskType.equalsIgnoreCase( "APPLY") ||
        taskType.equalsIgnoreCase( "PLOT") ||
        taskType.equalsIgnoreCase( "PRDCT") ||
        taskType.equalsIgnoreCase( "EXPLN"))
    {
      task =
          (Task)connection.retrieveObject( DMEMetadata.fixObjectNameWhenLoad(taskName),
                                           NamedObject.task);
    }
    else if (taskType.equalsIgnoreCase( "XTEXT"))
    {
      task =
          (Task)connection.retrieveObject( taskName,
                                           NamedObject.task);
    }
    return task;
  }
}
