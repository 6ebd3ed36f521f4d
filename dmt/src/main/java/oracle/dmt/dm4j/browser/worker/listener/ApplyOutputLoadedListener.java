package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the rows of an apply result have been loaded.
 */
public interface ApplyOutputLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void tableLoaded(EventObject event);
}
