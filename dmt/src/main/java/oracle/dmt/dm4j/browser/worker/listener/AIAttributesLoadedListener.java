package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the attribute importance ranking of a model has been loaded.
 */
public interface AIAttributesLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void attributesLoaded(EventObject event);
}
