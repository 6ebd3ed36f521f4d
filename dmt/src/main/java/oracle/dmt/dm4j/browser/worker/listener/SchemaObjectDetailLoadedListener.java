package oracle.dmt.dm4j.browser.worker.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the viewer of a table or view has been built.
 */
public interface SchemaObjectDetailLoadedListener extends EventListener
{
  /**
   * @param event event whose source is a list of the tree node, the table viewer (null on failure) and the tab index
   */
  public void schemaObjectDetailLoaded(EventObject event);
}
