package oracle.dmt.dm4j.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.ConnectionPersistence;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.viewer.task.ActiveTasksTableModel;
import oracle.dmt.dm4j.datasources.DMEMetadata;

import org.junit.After;
import org.junit.Test;

/**
 * The start: the main window asks for a connection in its dialog, checks it, prepares the user's
 * schema and shows the navigator; the dialog refuses what cannot connect, keeping the connection
 * in use.
 */
public class BrowserFrameConnectTest
{
  /**
   * Written by the dialog handler and read by the test thread, hence synchronized.
   */
  private final List m_messages = Collections.synchronizedList(new ArrayList());
  private BrowserFrame m_frame;
  private DialogDriver m_driver;

  @After
  public void close() throws Exception
  {
    // The driver is stopped before the frame is disposed on the event thread.
    m_driver.interrupt();
    SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          m_frame.dispose();
        }
      });
  }

  /**
   * Opens the main window and connects; the dialog is answered with each user, SID and password
   * in turn, every message shown is noted and closed, and when the answers run out the dialog is
   * cancelled.
   */
  private boolean connect(final String[][] answers) throws Exception
  {
    final String port = String.valueOf(StandInDatabase.port());
    m_driver = new DialogDriver(new DialogDriver.Handler()
      {
        int m_next = 0;
        JDialog m_dialog;

        public void handle(JDialog dialog)
        {
          if (dialog instanceof ConnectionDialog)
            m_dialog = dialog;
          else
          {
            m_messages.add(DialogDriver.find(dialog, JOptionPane.class).getMessage());
            DialogDriver.press(dialog, "OK");
          }
          // Filled later on the event thread, after this dialog is handled; this also runs after
          // each message, so every refusal is followed by the next answer.
          SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                // Nothing is left to do once the connection dialog has closed.
                if (!m_dialog.isShowing())
                  return;
                if (m_next == answers.length)
                {
                  // Cancelling when the answers run out makes connect() return false.
                  DialogDriver.press(m_dialog, "Cancel");
                  return;
                }
                List fields = fields(m_dialog, new ArrayList());
                String[] a = answers[m_next++];
                // Answers are given as user, SID, password, but the fields run user, password,
                // host, port, SID; so {FRAME_USER, test, secret} puts secret in the password field
                // and test in SID.
                String[] values = { a[0], a[2], "localhost", port, a[1] };
                for (int i = 0; i < values.length; i++)
                  ((JTextField)fields.get(i)).setText(values[i]);
                DialogDriver.press(m_dialog, "OK");
              }
            });
        }
      });
    final boolean[] connected = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          m_frame = new BrowserFrame();
          // Connecting runs on the event thread; the array carries the result out of the inner
          // class.
          connected[0] = m_frame.connect();
        }
      });
    return connected[0];
  }

  /** The text fields of the dialog in their order: user, password, host, port, SID. */
  private static List fields(Container c, List found)
  {
    for (Component child : c.getComponents())
      if (child instanceof JTextField)
        found.add(child);
      else if (child instanceof Container && !(child instanceof JComboBox))
        fields((Container)child, found);
    return found;
  }

  @Test
  public void connectingPreparesTheSchemaAndShowsTheNavigator() throws Exception
  {
    assertTrue(connect(new String[][] { { "FRAME_USER", "test", "secret" } }));
    // the new user has the mining and text roles and may create what the workbench needs: no warning
    assertEquals("[]", m_messages.toString());
    Connection conn = DM4JConnectionManager.getDbConnection();
    assertTrue(DMEMetadata.isSchemaTablesExisted(conn) && DMEMetadata.isSchemaViewsExisted(conn));
    conn.close();
    DefaultMutableTreeNode top = m_frame.getNavigatorTree().getTop();
    assertEquals("[Data Sources, Models, Results, Activities, Tasks, Report Gateway]",
                 Collections.list(top.children()).toString());
    // "Save password" was off: the password is not stored, yet at hand for this run (the file import needs it)
    String name = ConnectionPersistence.getInstance().getDefaultConnectionName();
    assertNull(ConnectionPersistence.retrieveStoredCredential(name));
    assertEquals("secret", new String(ConnectionPersistence.retrieveCredential(name)));
    // the tasks monitor reads through the new connection
    for (int i = 0; i < 200 && !(m_frame.getActiveTasksTable().getModel() instanceof ActiveTasksTableModel); i++)
      Thread.sleep(100);
    assertTrue(m_frame.getActiveTasksTable().getModel() instanceof ActiveTasksTableModel);
  }

  @Test
  public void incompleteOrWrongDetailsAreRefused() throws Exception
  {
    // A working connection is made first, so the test can check that the refused attempts leave it
    // in place.
    StandInDatabase.connect("FRAME_USER");
    assertFalse(connect(new String[][] { { "FRAME_USER", "", "secret" }, { "FRAME_USER", "test", "wrong" } }));
    assertEquals(DM4JResourceUtilities.getUIString("CONNECT_ERROR_MISSING"), m_messages.get(0));
    assertTrue(((String)m_messages.get(1)).startsWith(DM4JResourceUtilities.getUIString("CONNECT_ERROR_FAILED")));
    // One message per refused attempt; the cancel adds none.
    assertEquals(2, m_messages.size());
    // the connection made before the refused attempts still works
    DM4JConnectionManager.getDbConnection().close();
  }

  @Test
  public void userWithoutTheMiningRoleIsRefused() throws Exception
  {
    StandInDatabase.connect("NOROLE_USER", "REVOKE DMUSER_ROLE FROM NOROLE_USER");
    assertFalse(connect(new String[][] { { "NOROLE_USER", "test", "secret" } }));
    assertEquals(1, m_messages.size());
    Connection conn = DM4JConnectionManager.getDbConnection();
    // A refused user's schema is not prepared.
    assertFalse(DMEMetadata.isSchemaTablesExisted(conn));
    conn.close();
  }
}
