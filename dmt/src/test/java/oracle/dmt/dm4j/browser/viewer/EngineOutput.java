package oracle.dmt.dm4j.browser.viewer;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.AbstractStep;
import oracle.dmt.dm4j.browser.HyperlinkButtonMiningResult;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.activity.MiningResultViewerFrame;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.base.OraTask;

/**
 * Test fixture: activities run as the activity task runs them, with the engine's jobs they start;
 * what the engine's programs leave behind written by hand where no part of the engine's stand-in
 * computes it yet; and the result viewers opened as the program opens them.
 */
public class EngineOutput
{
  /**
   * Runs the steps of the activity after the last completed one as the activity task does,
   * waiting for the jobs they start.
   */
  public static void run(AbstractActivity activity) throws Exception
  {
    AbstractStep last = activity.findLastCompletedStep();
    // Resumes after the last completed step, or from step 0 when none has completed.
    for (int i = last == null ? 0 : activity.findStepIndex(last) + 1; i < activity.getSteps().size(); i++)
    {
      AbstractStep step = activity.getStep(i);
      // Disabled steps are skipped, but the jobs are still waited for after them.
      if (step.getIsEnabled())
        assertTrue(step.getTitle() + " " + step.getValidations(), step.launchWizard(activity, false));
      waitForJobs();
    }
  }

  /** Waits for the scheduler's jobs to end, as the activity task does. */
  public static void waitForJobs() throws Exception
  {
    // Waits at most 300 times 100 ms, about 30 s, then returns without failing. DISABLED jobs
    // count as still pending.
    for (int w = 0; w < 300 && !query("SELECT 1 FROM USER_SCHEDULER_JOBS WHERE STATE IN ('RUNNING', 'DISABLED')").isEmpty(); w++)
      Thread.sleep(100);
  }

  /** The output data of a step, as a quoted schema and table. */
  public static String data(AbstractStep step)
  {
    return "\"" + step.getOutputDataDescriptor().getCaseSchema() + "\".\"" +
           step.getOutputDataDescriptor().getCaseTable() + "\"";
  }

  /** The rows of a query of the user's, each its columns joined by " | ". */
  public static List query(String sql) throws Exception
  {
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      ResultSet rs = conn.createStatement().executeQuery(sql);
      List rows = new ArrayList();
      while (rs.next())
      {
        StringBuffer row = new StringBuffer();
        // Columns are 1-based in JDBC. A SQL NULL is appended as the text "null", as the cluster
        // report expects.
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

  /**
   * The statements that record a job of the scheduler that ran the program once, from 10:00 to
   * 10:01:30, with the given arguments as (name, value) pairs; the others are null, as a saved
   * task leaves them.
   */
  public static String[] job(String owner, String job, String program, String... args)
  {
    List sql = new ArrayList();
    sql.add("INSERT INTO SYS.SCHEDULER_JOB$ (OWNER, JOB_NAME, PROGRAM_NAME, STATE, LAST_START_DATE) VALUES ('" +
            owner + "', '" + job + "', '" + program + "', 'SUCCEEDED', TIMESTAMP '2024-03-05 10:00:00')");
    sql.add("INSERT INTO SYS.SCHEDULER_JOB_RUN$ (OWNER, JOB_NAME, STATUS, ACTUAL_START_DATE, LOG_DATE) VALUES ('" +
            owner + "', '" + job + "', 'SUCCEEDED', TIMESTAMP '2024-03-05 10:00:00', TIMESTAMP '2024-03-05 10:01:30')");
    List names = Arrays.asList(OraTask.getProgramArguments(program));
    // Every declared argument of the program gets a row, at its 1-based position. A declared
    // argument missing from args gets NULL, names not declared are ignored, and a repeated name
    // keeps its last value. args must come in name, value pairs.
    for (int i = 0; i < names.size(); i++)
    {
      String value = null;
      for (int a = 0; a < args.length; a += 2)
        if (args[a].equals(names.get(i)))
          value = args[a + 1];
      sql.add("INSERT INTO SYS.SCHEDULER_JOB_ARG$ (OWNER, JOB_NAME, ARGUMENT_NAME, ARGUMENT_POSITION, \"VALUE\") VALUES ('" +
              owner + "', '" + job + "', '" + names.get(i) + "', " + (i + 1) + ", " +
              (value == null ? "NULL" : "'" + value.replace("'", "''") + "'") + ")");
    }
    return (String[])sql.toArray(new String[sql.size()]);
  }

  /**
   * Records a result in the workbench's registry, as the activity that ran the task does: type
   * TEST, APPLY or PLOT.
   */
  public static void register(String type, String result, String task, String model) throws Exception
  {
    Connection conn = DM4JConnectionManager.getDbConnection();
    try
    {
      if (!DMEMetadata.isSchemaTablesExisted(conn))
        DMEMetadata.createSchema(conn);
      // Any type other than TEST or APPLY is registered as a plot.
      if (type.equals("TEST"))
        DMEMetadata.getInstance().insertTestRec(conn, result, task, model, "ACT_" + result);
      else if (type.equals("APPLY"))
        DMEMetadata.getInstance().insertApplyRec(conn, result, task, model, "ACT_" + result);
      else
        DMEMetadata.getInstance().insertPlotsRec(conn, result, task, model, "ACT_" + result);
    }
    finally
    {
      conn.close();
    }
  }

  /**
   * Opens the viewer of a result in a window, as a result link does, and waits for it.
   */
  public static Component open(String name, String nodeType) throws Exception
  {
    final HyperlinkButtonMiningResult link = new HyperlinkButtonMiningResult();
    link.setLeafNodeData(new LeafNodeData(name, nodeType));
    final JFrame[] frame = new JFrame[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        frame[0] = new MiningResultViewerFrame(link);
      }
    });
    // Waits for the first child of the content pane to stop being a loading panel.
    return waitFor(frame[0].getContentPane(), 0);
  }

  /**
   * The value of the call, made on the event thread, where the program makes it; its exception is
   * thrown here.
   */
  public static <T> T onEventThread(final java.util.concurrent.Callable<T> call) throws Exception
  {
    final Object[] value = new Object[1];
    final Exception[] failure = new Exception[1];
    // The exception is caught on the event thread and rethrown here with its own type. Errors are
    // not caught here.
    SwingUtilities.invokeAndWait(() -> { try { value[0] = call.call(); } catch (Exception e) { failure[0] = e; } });
    if (failure[0] != null)
      throw failure[0];
    return (T)value[0];
  }

  /**
   * Shows a tab of a viewer and waits for its panel to be loaded.
   */
  public static Component tab(final JTabbedPane viewer, final int index) throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        viewer.setSelectedIndex(index);
      }
    });
    return waitFor(viewer, index);
  }

  /**
   * Waits for a component of the type inside the viewer whose table shows at least the rows.
   */
  public static <T extends SpreadTable> T table(Component viewer, Class<T> type, int rows)
    throws Exception
  {
    // Waits at most 300 times 50 ms, about 15 s. Readiness needs the cell in column 0 of row rows
    // - 1 to be filled, so rows must be at least 1.
    for (int i = 0; i < 300; i++)
    {
      T table = DialogDriver.find(viewer, type);
      if (table != null && table.getModel() != null && table.getModel().getRowCount() >= rows &&
          table.getModel().getColumnCount() > 0 && table.getModel().getData(0, rows - 1) != null)
        return table;
      Thread.sleep(50);
    }
    throw new AssertionError("no rows");
  }

  /**
   * The rows of a table of a viewer, each as its cells joined by " | ".
   */
  public static List rows(SpreadTable table)
  {
    TwoDModel model = table.getModel();
    List rows = new ArrayList();
    for (int r = 0; r < model.getRowCount(); r++)
    {
      StringBuffer row = new StringBuffer();
      for (int c = 0; c < model.getColumnCount(); c++)
        row.append(c == 0 ? "" : " | ").append(model.getData(c, r));
      rows.add(row.toString());
    }
    return rows;
  }

  /**
   * The texts of the labels and buttons of a panel, in their order, joined by " | ".
   */
  public static String texts(Component c)
  {
    StringBuffer texts = new StringBuffer();
    // Only labels and buttons contribute text. Blank texts are dropped so no empty field sits
    // between separators.
    if (c instanceof JLabel || c instanceof AbstractButton)
    {
      String text = (c instanceof JLabel) ? ((JLabel)c).getText() : ((AbstractButton)c).getText();
      if (text != null && text.trim().length() > 0)
        texts.append(text.trim());
    }
    else if (c instanceof Container)
      for (Component child : ((Container)c).getComponents())
      {
        String inner = texts(child);
        if (inner.length() > 0)
          texts.append(texts.length() == 0 ? "" : " | ").append(inner);
      }
    return texts.toString();
  }

  /**
   * Closes the viewer windows that open opened.
   */
  public static void closeViewers() throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // Disposes every MiningResultViewerFrame, whichever code opened it.
        for (Window window : Window.getWindows())
          if (window instanceof MiningResultViewerFrame)
            window.dispose();
      }
    });
  }

  /**
   * Polls at most 300 times 50 ms, about 15 s. For a tabbed pane it checks the tab at index,
   * otherwise the first child. A LoadingStatusPanel means the panel is still loading.
   */
  private static Component waitFor(final Container parent, final int index) throws Exception
  {
    for (int i = 0; i < 300; i++)
    {
      Thread.sleep(50);
      final Component[] shown = new Component[1];
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          shown[0] = (parent instanceof JTabbedPane) ? ((JTabbedPane)parent).getComponentAt(index)
                     : (parent.getComponentCount() > 0 ? parent.getComponent(0) : null);
        }
      });
      if (shown[0] != null && !(shown[0] instanceof LoadingStatusPanel))
        return shown[0];
    }
    throw new AssertionError("not loaded");
  }
}
