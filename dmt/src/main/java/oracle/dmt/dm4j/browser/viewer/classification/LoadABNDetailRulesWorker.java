/*
 * Loads a DetailRulesTableModel for a classification model on a SwingWorker thread and passes the
 * result to registered DetailRulesLoadedListeners. A static counter shared by all instances tracks
 * loads in progress. The first to start sets LOADING_OBJECTS on the thread manager, and the one
 * that brings the count back to zero removes it. construct yields null when loading fails.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.EventObject;

import javax.datamining.supervised.classification.ClassificationModel;
import javax.swing.event.EventListenerList;

import oracle.dmt.dm4j.browser.worker.SwingWorker;
import oracle.dmt.dm4j.browser.worker.ThreadState;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

public class LoadABNDetailRulesWorker extends SwingWorker implements ThreadState {

  /**
   * Counts loads in progress across all instances; construct increments it and finished decrements
   * it.
   */
  private static int s_thread = 0;

  private EventListenerList listenerList = new EventListenerList();

  private ClassificationModel m_miningModel = null;
  private DetailRulesTableModel m_tableModel = null;
  /**
   * Passed to the DetailRulesTableModel constructor along with 0.
   */
  private int m_columnCount = 0;

  public LoadABNDetailRulesWorker( WorkerThreadManager t, ClassificationModel miningModel, int columnCount )  {
    super( t  );
    m_miningModel = miningModel;
    m_columnCount = columnCount;
  }

  public void addDetailRulesLoadedListener(   DetailRulesLoadedListener drLoadedListener  ) {
    listenerList.add( detailRulesLoadedListenerClass == null ? (detailRulesLoadedListenerClass = classForName(
      "oracle.dmt.dm4j.browser.viewer.classification.DetailRulesLoadedListener")) : detailRulesLoadedListenerClass, 
      drLoadedListener );
  }

  public void removeDetailRulesLoadedListener(  DetailRulesLoadedListener drLoadedListener  ){
    listenerList.remove(
      detailRulesLoadedListenerClass == null ? (detailRulesLoadedListenerClass = classForName(
        "oracle.dmt.dm4j.browser.viewer.classification.DetailRulesLoadedListener")) : detailRulesLoadedListenerClass, 
        drLoadedListener );
  }

  public Object construct(){
    try {
	    // Only the first of several overlapping loads sets the running state.
	    if ( s_thread == 0 ) {
	      m_threadManager.setRunningState( LOADING_OBJECTS );
	    }
      s_thread ++;

      m_tableModel = new DetailRulesTableModel(m_columnCount, 0);
      m_tableModel.load( m_miningModel );

    }
    catch( Exception ex ) {
      // Listeners then get the null from construct instead of a partly loaded model.
      m_tableModel = null;
      ex.printStackTrace();
    }
    return( m_tableModel );
  }

  /**
   * Every finished call decrements the counter, whether or not construct succeeded.
   */
  public void finished() {
    s_thread --;
    if ( s_thread == 0 ) {
      m_threadManager.removeRunningState( LOADING_OBJECTS );
    }
    Object[] listeners = listenerList.getListenerList();
    // The listener list holds pairs of class and listener, so stepping back by two from the end
    // notifies matching listeners in reverse order of registration.
    for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
      if ( listeners[i] == (detailRulesLoadedListenerClass == null ? (detailRulesLoadedListenerClass = classForName(
        "oracle.dmt.dm4j.browser.viewer.classification.DetailRulesLoadedListener")) : detailRulesLoadedListenerClass) )
      {
        EventObject evt = getValueEvent();
        ((DetailRulesLoadedListener)listeners[i+1]).detailRulesLoaded( evt );
      }
    }
  }

  /**
   * Filled on first use by classForName and reused after that.
   */
  static Class detailRulesLoadedListenerClass;

  /**
   * Turns a ClassNotFoundException into a NoClassDefFoundError with the same message, so callers
   * need no checked exception handling.
   */
  static Class classForName( String name  ){
    try {
      return Class.forName( name );
    }
    catch( ClassNotFoundException ex  ){
      throw new NoClassDefFoundError( ex.getMessage() );
    }

  }
}
