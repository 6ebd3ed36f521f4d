package oracle.dmt.dm4j.lineage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.worker.WorkerThreadManager;

import org.junit.Test;

/**
 * The lineage viewer of a view: expanding its node lists the views and tables it is built from,
 * and selecting a view shows its defining query.
 */
public class LineageViewerFrameTest
{
  @Test
  public void showsWhatAViewIsBuiltFrom() throws Exception
  {
    StandInDatabase.connect("LINEAGE_USER",
                            "CREATE TABLE CUSTOMERS (ID NUMBER, AGE NUMBER)",
                            "CREATE VIEW ADULTS AS SELECT ID, AGE FROM CUSTOMERS WHERE AGE >= 18",
                            "CREATE VIEW ADULT_IDS AS SELECT ID FROM ADULTS");
    final LineageViewerFrame[] frame = new LineageViewerFrame[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // The frame is opened on ADULT_IDS, which becomes the tree's root.
        frame[0] = new LineageViewerFrame("LINEAGE_USER", "ADULT_IDS");
        frame[0].setVisible(true);
      }
    });
    final JTree tree = find(frame[0], JTree.class);
    final LineageTreeNode root = (LineageTreeNode)tree.getModel().getRoot();
    expand(tree, root);
    LineageTreeNode adults = (LineageTreeNode)root.getChildAt(0);
    // ADULT_IDS reads only ADULTS, so the root has one child. ADULTS reads the table CUSTOMERS.
    assertEquals(1, root.getChildCount());
    assertEquals("ADULTS", adults.getViewName());
    assertEquals(LineageTreeNode.TYPE_VIEW, adults.getType());
    expand(tree, adults);
    LineageTreeNode customers = (LineageTreeNode)adults.getChildAt(0);
    assertEquals("CUSTOMERS", customers.getViewName());
    assertEquals(LineageTreeNode.TYPE_TABLE, customers.getType());

    // the view opened shows its query, then the one selected
    assertTrue(definition(frame[0], "ADULT_IDS").contains("\"ADULTS\""));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // The selection is changed on the event thread, like every other touch of the tree here.
        tree.setSelectionPath(new javax.swing.tree.TreePath(((LineageTreeNode)root.getChildAt(0)).getPath()));
      }
    });
    assertTrue(definition(frame[0], "ADULTS").contains("WHERE"));
    frame[0].dispose();
  }

  /**
   * Expands the node and waits until its loader has finished: looked at on the event thread, where
   * the loader clears its running state and the tree is told of the new children.
   */
  private static void expand(final JTree tree, final LineageTreeNode node) throws Exception
  {
    // Expanding the node starts its loader, which replaces the place holder child with the real
    // children.
    SwingUtilities.invokeAndWait(() -> tree.expandPath(new javax.swing.tree.TreePath(node.getPath())));
    final boolean[] loaded = new boolean[1];
    // Polling runs at most 200 times 50 ms, about 10 seconds, before the assertion below fails.
    for (int i = 0; i < 200 && !loaded[0]; i++)
    {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(() ->
      {
        try
        {
          // The worker state and the first child are read together on the event thread, so a
          // loaded result is never taken while the place holder is still in place.
          loaded[0] = (WorkerThreadManager.getInstance().getState() & 2) == 0 &&
            node.getFirstChild() instanceof LineageTreeNode;
        }
        catch (RuntimeException e)
        {
          // a loader that has not yet marked itself running swaps the place holder meanwhile
        }
      });
    }
    assertTrue(loaded[0]);
  }

  /** The query the detail panel shows once it shows the view (looked at on the event thread). */
  private static String definition(final LineageViewerFrame frame, final String view) throws Exception
  {
    final String[] text = new String[1];
    // Polling runs at most 200 times 100 ms, about 20 seconds.
    for (int i = 0; i < 200 && text[0] == null; i++)
    {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(() ->
      {
        ViewDetailsPanel panel = find(frame, ViewDetailsPanel.class);
        // The panel may not exist yet or may still show the previously selected view, so the check
        // waits for the view asked for.
        if (panel != null && panel.getViewName().equals(view))
          text[0] = find(panel, JTextArea.class).getText().toUpperCase();
      });
    }
    if (text[0] == null)
      throw new AssertionError("no details of " + view);
    return text[0];
  }

  /**
   * The search is depth first, checking the component itself before its children. It returns the
   * first match, or null when there is none.
   */
  private static <T> T find(Component c, Class<T> type)
  {
    if (type.isInstance(c))
      return type.cast(c);
    if (c instanceof Container)
      for (Component child : ((Container)c).getComponents())
      {
        T found = find(child, type);
        if (found != null)
          return found;
      }
    return null;
  }
}
