package oracle.dmt.dm4j.diag;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.browser.worker.ThreadState;

/**
 * Limits multi-selection to nodes sharing one parent and blocks selection when the frame's UI
 * state 1 check fails.
 */
public class NavigatorSelectionModel extends DefaultTreeSelectionModel
{
    TreePath m_lastPath = null;
    DiagFrame m_mainFrame = null;

    public void setMainFrame(DiagFrame mf)
    {
        m_mainFrame = mf;
    }

    public void addSelectionPaths(TreePath[] paths)
    {
      // no selection unless the UI state allows it
      if (!m_mainFrame.checkUIState(ThreadState.READY)) return;

      TreePath selPath = getLeadSelectionPath();
      boolean siblingFound = true;

      if ( selPath != null && paths != null)
      {
        TreePath parentPath = selPath.getParentPath();
        for (int i = 0; i < paths.length; i++)
        {
          // Parents are compared by reference, not equals, so equal but separately built paths
          // count as not siblings.
          if ( parentPath != paths[i].getParentPath())
          {
            siblingFound = false;
            break;
          }
        }
      }

      // If any path has a different parent, the whole addition is ignored, not just that path.
      if (siblingFound) // select only siblings at the same level as the currently selected node
      {
        super.addSelectionPaths(paths);
      }
    }

    public void setSelectionPaths(TreePath[] paths)
    {
      // no selection unless the UI state allows it
      if (!m_mainFrame.checkUIState(ThreadState.READY)) return;

      // The first new path sets the parent; an empty or null array passes and clears the
      // selection.
      TreePath selPath = (paths == null || paths.length == 0) ? null : paths[0];
      boolean siblingFound = true;

      if ( selPath != null)
      {
        TreePath parentPath = selPath.getParentPath();
        for (int i = 1; i < paths.length; i++)
        {
          if ( parentPath != paths[i].getParentPath())
          {
            siblingFound = false;
            break;
          }
        }
      }

      if (siblingFound) // select only siblings at the same level
      {
        super.setSelectionPaths(paths);
      }
    }
}
