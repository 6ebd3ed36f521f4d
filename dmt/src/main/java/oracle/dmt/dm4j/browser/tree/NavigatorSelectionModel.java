package oracle.dmt.dm4j.browser.tree;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.browser.BrowserFrame;

/**
 * Tree selection model, which checks, whether selected path and already selected element can be
 * selected together
 *
 */
public class NavigatorSelectionModel
    extends    DefaultTreeSelectionModel
{
    /**
     * Not read or written in this class.
     */
    TreePath    m_lastPath = null;
    BrowserFrame m_mainFrame = null;

    /**
     * Sets main frame of application
     *
     * @param    frame    The BrowserFrame
     */
    public void setMainFrame( BrowserFrame frame )
    {
        m_mainFrame = frame;
    } // end of method setMainFrame



    /**
     * Add selection paths. Ignored unless all paths share the parent of the lead selection path.
     *
     * @param  paths TreePath[]
     */
    public void addSelectionPaths( TreePath[] paths )
    {
        // When the main frame reports the ready state as not allowed, the selection is left unchanged.
        if( !m_mainFrame.checkUIState( BrowserFrame.UI_READY ) )
        {
            return;
        }

        TreePath prevSelection = getLeadSelectionPath();
        boolean isSameType = true;

        // Paths are accepted only if they share the lead path's parent; with no lead selection any
        // paths are accepted.
        if( prevSelection != null )
        {
            TreePath parentPath = prevSelection.getParentPath();
            for( TreePath path : paths )
            {
                // Compared with equals, so equal but separate parent paths count as the same.
                if( parentPath == null ? path.getParentPath() != null : !parentPath.equals( path.getParentPath() ) )
                {
                    isSameType = false;
                    break;
                }
            }
        }

        if(isSameType)
        {
            super.addSelectionPaths( paths );
        }

    } // end of method addSelectionPaths

    /**
     * Overrides setSelectionPaths; does nothing, if the given paths don't all have the same
     * parent as the first one.
     *
     * @param    paths        The paths to select
     */
    public void setSelectionPaths( TreePath[] paths )
    {
        if( !m_mainFrame.checkUIState( BrowserFrame.UI_READY ) )
        {
            return;
        }

        // Here the first new path, not the current lead, sets the required parent; null or empty
        // input passes to the superclass.
        TreePath prevSelection = ( paths != null && paths.length > 0 ) ? paths[0] : null;
        boolean isSameType = true;

        if( prevSelection != null )
        {
            TreePath parentPath = prevSelection.getParentPath();
            int len = paths.length;
            for( int i=1; i<len; i++)
            {
                // Any path with a different parent rejects the whole array and keeps the
                // old selection.
                if( parentPath == null ? paths[i].getParentPath() != null : !parentPath.equals( paths[i].getParentPath() ) )
                {
                    isSameType = false;
                    break;
                }
            }
        }

        if(isSameType)
        {
            super.setSelectionPaths( paths );
        }
    }
} // end of class NavigatorSelectionModel
