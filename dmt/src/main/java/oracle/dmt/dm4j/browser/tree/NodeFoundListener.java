package oracle.dmt.dm4j.browser.tree;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Tells the listener that a node was found
 *
 */
public interface NodeFoundListener
    extends EventListener
{

    /**
     * Called when the search for a node has finished
     *
     * @param oEvent Event whose source is the found TreePath or a FindTreeNodeException; null if there is no result
     */
    void nodeFound(EventObject oEvent);

} // end of interface NodeFoundListener
