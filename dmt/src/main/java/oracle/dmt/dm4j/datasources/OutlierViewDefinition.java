/*
 * Fetches an outlier view definition from the model inside run(), keeps it for getView(), and
 * marks the progress bar done whether the call succeeds or throws. Calling cancel only sets a flag
 * that isCancelled reports.
 */
package oracle.dmt.dm4j.datasources;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;

/**
 * This  class is used with ProgressBar to get progress information on long running processes.
 *
 */
public class OutlierViewDefinition extends LongRunningProcess implements Cancelable {
  private boolean m_canceled = false;
  private OutlierDiscretizeDataSource m_model;
  /**
   * Stays null until run has finished, so getView should be read only afterwards.
   */
  protected Object m_resultView;
  private String m_viewName;
  
  public OutlierViewDefinition(OutlierDiscretizeDataSource model, String logicalName) { 
    m_model = model;
    m_viewName = logicalName;
  }
  
  public void run() {
    try  {
      m_resultView = m_model.getOutlierViewDefinition(m_viewName);

      getProgressBar().setDoneStatus();
    }
    catch(Exception e) {
      // A failed run still leaves a non-null, empty view, and the exception is kept through
      // setException for the caller.
      m_resultView = new StringBuffer();
      setException(e);
      getProgressBar().setDoneStatus();
    } 
  }
  
   public boolean isCancelled() {
     return m_canceled;
   }
   
   public void cancel() {
     m_canceled = true;
   }

  public Object getView() {
     return m_resultView;
   }
   
}
