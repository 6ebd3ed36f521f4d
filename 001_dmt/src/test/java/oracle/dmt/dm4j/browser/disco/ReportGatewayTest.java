package oracle.dmt.dm4j.browser.disco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.tree.node.NodeData;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;

import org.junit.Test;

/**
 * Each kind of report published to the report gateway from the navigator's Publish item: the
 * dialog's OK creates the report's tables or views, which hold the rows the report describes, and
 * registers them with their columns.
 */
public class ReportGatewayTest
{
  /**
   * Publishes the object from its Publish item as the navigator does, every report of the dialog
   * checked and named as the dialog proposes, as a table or as the view the dialog proposes;
   * returns the names of the objects made.
   */
  public static Vector publish(final String name, final String nodeType, final int kind, final boolean table)
    throws Exception
  {
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();
    final Vector[] names = new Vector[1];
    final List errors = new ArrayList();
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        if (dialog instanceof DGWDialog)
        {
          names[0] = ((DGWPanel)((DGWDialog)dialog).getDialogPanel()).getGWObjectNames();
          if (table)
            DialogDriver.press(dialog, "Table");
          DialogDriver.press(dialog, "OK");
        }
        else if (!(dialog instanceof ProgressBar))
        {
          errors.add(EngineOutput.texts(dialog));
          dialog.dispose();
        }
      }
    });
    final BrowserFrame frame = BrowserFrame.getMainFrame();
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          // the navigator of the connection, as the main window shows it after connecting
          frame.getNavigatorTree().setConnection("test (" + DM4JConnectionManager.getUser() + ")");
          frame.publish_ActionPerformed(
            new BrowserContext(new LeafNodeData(name, nodeType), LaunchPoint.CONTEXT_MENU), new Integer(kind));
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    });
    // the navigator selects the first in its report gateway folder
    String shown = null;
    for (int i = 0; i < 100 && !String.valueOf(names[0].get(0)).equals(shown); i++)
    {
      Thread.sleep(50);
      TreePath path = frame.getNavigatorTree().getSelectionPath();
      shown = (path == null) ? null : ((NodeData)((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject()).getName();
    }
    driver.interrupt();
    assertTrue(errors.toString(), errors.isEmpty());
    assertEquals(names[0].get(0), shown);
    return names[0];
  }

  /** The rows of a query, each as its columns joined by " | ". */
  public static List rows(String sql) throws Exception
  {
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      ResultSet rs = conn.createStatement().executeQuery(sql);
      List rows = new ArrayList();
      while (rs.next())
      {
        StringBuffer row = new StringBuffer();
        for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
          row.append(c == 1 ? "" : " | ").append(rs.getString(c));
        rows.add(row.toString());
      }
      return rows;
    }
    finally
    {
      conn.close();
    }
  }

  @Test
  public void anyTableIsPublishedAsAViewOfItsRows() throws Exception
  {
    StandInDatabase.connect("GW_ANY", "CREATE TABLE PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR2(20), AGE NUMBER)",
                            "INSERT INTO PEOPLE VALUES (1, 'Ann', 31), (2, 'Bob', 45.5)");
    Vector names = publish("PEOPLE", "TABLE", DGWDialog.DGW_TABLE, false);
    assertEquals("[PEOPLEGW]", names.toString());
    assertEquals("[1 | Ann | 31, 2 | Bob | 45.5]", rows("SELECT * FROM PEOPLEGW ORDER BY ID").toString());
    assertEquals("[PEOPLEGW | VIEW | 1 | ID | NUMBER, PEOPLEGW | VIEW | 2 | NAME | VARCHAR2, PEOPLEGW | VIEW | 3 | AGE | NUMBER]",
                 rows("SELECT o.OBJECT_NAME, o.OBJECT_TYPE, c.POSITION, c.COLUMN_NAME, c.DATA_TYPE FROM DM4J$GW_OBJECTS o, " +
                      "DM4J$GW_COLUMNS c WHERE c.OBJECT_NAME = o.OBJECT_NAME ORDER BY c.POSITION").toString());
  }
}
