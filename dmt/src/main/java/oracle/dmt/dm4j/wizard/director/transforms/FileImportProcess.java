/*
 * Runs a FileImportDirector's run() as a cancelable long-running task, marking the progress bar
 * done whether the import succeeds or fails.
 */
package oracle.dmt.dm4j.wizard.director.transforms;

import oracle.bali.ewt.event.Cancelable;
import oracle.dmt.dm4j.browser.LongRunningProcess;

public class FileImportProcess extends LongRunningProcess
                                implements Cancelable
  {

  // data members
  private boolean              m_canceled = false;
  private FileImportDirector   m_director;


  //
  // Constructors
  //

  public FileImportProcess( FileImportDirector director)
    {
    m_director = director;
    }


  public void run()
    {
    try
      {
      m_director.run();
      getProgressBar().setDoneStatus();
      }
    catch (Exception e)
      {
      // The failure is kept through setException rather than escaping run().
      setException(e);
      getProgressBar().setDoneStatus();
      }
    }


  // ========== Methods implementing Cancelable ===========

  public boolean isCancelled() { return m_canceled; }

  public void cancel()
    {
    if (m_director != null)
      {
      }
    m_canceled = true;
    }
   
  
  }
