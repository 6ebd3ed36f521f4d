package oracle.dmt.dm4j.browser;

/**
 * A task run on its own thread under a ProgressBar dialog. The task reports its end with
 * getProgressBar().setDoneStatus(), and keeps an exception for the caller, who reads it with
 * getException once the dialog has closed.
 */
public abstract class LongRunningProcess implements Runnable
{
  private ProgressBar m_progressBar = null;
  /**
   * This is set on the task's thread and read by the caller once the dialog has closed. Null means
   * the task ended without error.
   */
  private Exception   m_exception = null;

  public ProgressBar getProgressBar()
  {
    return m_progressBar;
  }

  public void setProgressBar(ProgressBar progressBar)
  {
    // Must be set before the task runs, because the task reports its end through this bar.
    m_progressBar = progressBar;
  }

  /**
   * @return the exception the task ended with, or null
   */
  public Exception getException()
  {
    return m_exception;
  }

  public void setException(Exception exception)
  {
    m_exception = exception;
  }
}
