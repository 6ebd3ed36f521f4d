package oracle.dmt.dm4j.browser.tree;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Tells the listener that a schema or database node was found
 *
 */
public interface SchemaNodeFoundListener 
  extends EventListener
{
    /**
     * Called if a node was found
     *
     * @param oEvent The event describing the found tree node
     */
    public void nodeFound( EventObject oEvent );

} // end of interface SchemaNodeFoundListener
