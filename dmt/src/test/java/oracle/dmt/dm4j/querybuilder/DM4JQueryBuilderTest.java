/*
 * Drives the query builder window on the event thread: it picks a schema, a table and columns
 * through the window's own components, waits for the result rows that are read in the background,
 * then runs Create View from the first menu while a DialogDriver answers the dialogs that open.
 * The first case checks that the new view holds the table's two rows. The second drops the table
 * so the save fails, then closes the window and checks that Cancel in the unsaved-query warning
 * keeps it open.
 */
package oracle.dmt.dm4j.querybuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.bali.dbUI.resultsTable.ResultsTable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.jdm.resource.OraConnection;

import org.junit.Test;

/**
 * The query builder: choosing a table and columns shows the query's rows, and Create View saves
 * the query as a view of the user's schema under the name given in the dialog.
 */
public class DM4JQueryBuilderTest
{
  @Test
  public void createsAViewOfTheChosenColumns() throws Exception
  {
    // Two rows, so the wait below can tell when the results are complete.
    StandInDatabase.connect("QB_USER",
                            "CREATE TABLE PEOPLE (ID NUMBER, NAME VARCHAR2(20), AGE NUMBER)",
                            "INSERT INTO PEOPLE VALUES (1, 'ANN', 31)",
                            "INSERT INTO PEOPLE VALUES (2, 'BOB', 45)");
    final DM4JQueryBuilder[] builder = new DM4JQueryBuilder[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          // A main frame is made before the builder; the second case makes one only when none
          // exists yet.
          new BrowserFrame();
          builder[0] = new DM4JQueryBuilder((OraConnection)DM4JConnectionManager.getConnection());
          builder[0].setVisible(true);
          // The first combo box found is taken as the schema chooser, and the first list as the
          // table list.
          JComboBox schemas = DialogDriver.find(builder[0], JComboBox.class);
          schemas.setSelectedItem("QB_USER");
          JList tables = DialogDriver.find(builder[0], JList.class);
          tables.setSelectedValue("PEOPLE", false);
          // The column list is reached by climbing five parents from the table list and taking
          // that container's second child, so a change in the window's layout would land on a
          // different list. Indices 0 and 1 choose ID and NAME, which gives the two result columns
          // asserted below.
          JList columns = (JList)DialogDriver.find(((java.awt.Container)tables.getParent().getParent().getParent().getParent().getParent()).getComponent(1), JList.class);
          columns.setSelectedIndices(new int[] { 0, 1 });
        }
        catch (Exception e)
        {
          // Rethrown unchecked, so invokeAndWait reports it as an InvocationTargetException and
          // fails the case.
          throw new RuntimeException(e);
        }
      }
    });
    // the rows of the query are read in the background, each row added before its cells are set
    ResultsTable results = DialogDriver.find(builder[0], ResultsTable.class);
    // Polls up to 200 times at 50 ms, about ten seconds, until both rows exist and the second
    // row's cell is set. The loop ends without failing, so a timeout shows up in the assertions
    // below.
    for (int i = 0; i < 200 && !(results.getModel().getRowCount() == 2 && results.getModel().getData(1, 1) != null); i++)
      Thread.sleep(50);
    assertEquals(2, results.getModel().getColumnCount());
    assertEquals(2, results.getModel().getRowCount());
    assertEquals("ANN", results.getModel().getData(1, 0));

    // A flag array lets the handler signal the waiting thread.
    final boolean[] told = new boolean[1];
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        JOptionPane message = DialogDriver.find(dialog, JOptionPane.class);
        if (dialog instanceof CreateViewDialog)
        {
          DialogDriver.find(dialog, JTextField.class).setText("PEOPLE_NAMES");
          // The view name is typed before OK, which makes the builder create the view under that
          // name in QB_USER.
          DialogDriver.press(dialog, "OK");
        }
        else if (message != null)
        {
          // the navigator of this test is not loaded, so the main window tells that it does not
          // find the new view there
          told[0] = true;
          // Option 0 closes the message so the create path can finish.
          message.setValue(Integer.valueOf(0));
        }
      }
    });
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // The first item of the first menu is taken as Create View.
        JMenuItem create = builder[0].getJMenuBar().getMenu(0).getItem(0);
        create.doClick();
      }
    });
    // Waits at most five seconds (50 × 100 ms) for the message that follows the creation; if none
    // comes, the count query below still decides.
    for (int i = 0; i < 50 && !told[0]; i++)
      Thread.sleep(100);
    driver.interrupt();
    Connection conn = DM4JConnectionManager.getDbConnection();
    // Counting through the view shows that it exists in QB_USER and returns both rows.
    ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM QB_USER.PEOPLE_NAMES");
    rs.next();
    assertEquals(2, rs.getInt(1));
    conn.close();
    // Disposed so the window does not outlive the case.
    builder[0].dispose();
  }

  @Test
  public void cancelInTheWarningOfAnUnsavedQueryKeepsTheWindowOpen() throws Exception
  {
    StandInDatabase.connect("QB_USER", "CREATE TABLE PETS (ID NUMBER, NAME VARCHAR2(20))");
    final DM4JQueryBuilder[] builder = new DM4JQueryBuilder[1];
    // The same setup as above, but with a single column chosen.
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        if (BrowserFrame.getMainFrame() == null)
          new BrowserFrame();
        builder[0] = new DM4JQueryBuilder((OraConnection)DM4JConnectionManager.getConnection());
        builder[0].setVisible(true);
        DialogDriver.find(builder[0], JComboBox.class).setSelectedItem("QB_USER");
        JList tables = DialogDriver.find(builder[0], JList.class);
        tables.setSelectedValue("PETS", false);
        ((JList)DialogDriver.find(((java.awt.Container)tables.getParent().getParent().getParent().getParent().getParent())
                                  .getComponent(1), JList.class)).setSelectedIndex(0);
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    });
    // a save that the database refuses, its table being gone, leaves the query unsaved
    Connection conn = DM4JConnectionManager.getDbConnection();
    // Dropping the table after the query is built makes Create View fail, so the query stays
    // unsaved.
    conn.createStatement().execute("DROP TABLE PETS");
    conn.close();
    // The view dialog gets a name; every other dialog is expected to hold an option pane, which is
    // answered with Cancel.
    DialogDriver driver = new DialogDriver(dialog -> {
      if (dialog instanceof CreateViewDialog)
      {
        DialogDriver.find(dialog, JTextField.class).setText("PET_NAMES");
        DialogDriver.press(dialog, "OK");
      }
      else
        DialogDriver.find(dialog, JOptionPane.class).setValue(Integer.valueOf(JOptionPane.CANCEL_OPTION));
    });
    SwingUtilities.invokeAndWait(() -> builder[0].getJMenuBar().getMenu(0).getItem(0).doClick());
    // WINDOW_CLOSING takes the same path as the window's close button and raises the unsaved-query
    // warning that the handler cancels.
    SwingUtilities.invokeAndWait(() -> builder[0].dispatchEvent(new WindowEvent(builder[0], WindowEvent.WINDOW_CLOSING)));
    driver.interrupt();
    // The window still showing after the close event shows that Cancel kept it open.
    assertTrue(builder[0].isShowing());
    builder[0].dispose();
  }
}
