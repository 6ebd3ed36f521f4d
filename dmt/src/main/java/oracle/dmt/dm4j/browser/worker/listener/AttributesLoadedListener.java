package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the attributes of a model have been loaded.
 */
public interface AttributesLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void tableLoaded(EventObject event);
}
