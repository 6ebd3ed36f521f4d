package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the number of running workers or the running state of the browser changes.
 */
public interface WorkerThreadListener extends EventListener
{
  /**
   * @param event event whose source is the Integer count of running workers
   */
  public void threadCountChanged(EventObject event);

  /**
   * @param event event whose source is the Integer bitmap of the running state
   */
  public void threadStateChanged(EventObject event);
}
