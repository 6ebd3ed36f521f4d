/*
 * Checks how task state reaches the task list. The first test saves a classification build through
 * the mining API and registers it in the workbench metadata. It then drops the task's table, runs
 * the task, and waits for a scheduler run record. Next it builds a TaskListPanel on the event
 * thread inside a split pane and polls until the row reads FAILED. Selecting the row fills the
 * bottom pane with the database's message. The second test asks the metadata about a task with no
 * job; all three state checks must be false. Every wait is capped at 100 polls.
 */
package oracle.dmt.dm4j.browser.viewer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.datamining.data.AttributeDataType;
import javax.datamining.data.PhysicalAttributeFactory;
import javax.datamining.data.PhysicalAttributeRole;
import javax.datamining.data.PhysicalDataSet;
import javax.datamining.data.PhysicalDataSetFactory;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.datamining.supervised.classification.ClassificationSettingsFactory;
import javax.datamining.task.BuildTaskFactory;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.resource.OraConnection;

import org.junit.Test;

/**
 * A build task saved through the mining API and registered as the build wizard registers it, whose
 * data table is dropped before it runs: the scheduler's run ends FAILED, and the task list shows
 * that state and the database's message.
 */
public class TaskFailureTest
{
  @Test
  public void runOfADroppedTableEndsFailedWithTheDatabasesMessage() throws Exception
  {
    StandInDatabase.connectWithWorkbenchTables("V_FAIL", "CREATE TABLE V_GONE (ID INT, AGE INT, BUY VARCHAR2(1))",
                            "INSERT INTO V_GONE VALUES (1, 20, 'N'), (2, 40, 'Y')");
    OraConnection api = (OraConnection)DM4JConnectionManager.getConnection();
    // A physical data set over the quoted table, with the ID column as its case id.
    PhysicalDataSet pds = ((PhysicalDataSetFactory)api.getFactory("javax.datamining.data.PhysicalDataSet"))
      .create("\"V_GONE\"", false);
    pds.addAttribute(((PhysicalAttributeFactory)api.getFactory("javax.datamining.data.PhysicalAttribute"))
      .create("\"ID\"", AttributeDataType.integerType, PhysicalAttributeRole.caseId));
    // The data set and the settings are saved under names, and the build task refers to them only
    // by those names.
    api.saveObject("\"V_GONE_PDS\"", pds, true);
    ClassificationSettings settings = ((ClassificationSettingsFactory)api.getFactory(
      "javax.datamining.supervised.classification.ClassificationSettings")).create();
    settings.setTargetAttributeName("\"BUY\"");
    api.saveObject("\"V_GONE_SET\"", settings, true);
    api.saveObject("V_GONE_TASK", ((BuildTaskFactory)api.getFactory("javax.datamining.task.BuildTask"))
      .create("\"V_GONE_PDS\"", "\"V_GONE_SET\"", "V_GONE_NB"), true);
    // registered as the build wizard registers its task
    java.sql.Connection conn = DM4JConnectionManager.getDbConnection();
    // The task is registered under its quoted name, together with its model and activity names.
    DMEMetadata.getInstance().insertBuildRec(conn, "\"V_GONE_TASK\"", "V_GONE_NB", "V_GONE_ACT");
    conn.close();
    // The table is dropped after the task is saved and registered but before it runs, so the run
    // itself hits the missing table.
    StandInDatabase.execute("DROP TABLE V_GONE");
    api.execute("V_GONE_TASK");
    // Polls up to 100 times at 100 ms until the scheduler has recorded a run.
    for (int i = 0; i < 100 && EngineOutput.query("SELECT 1 FROM USER_SCHEDULER_JOB_RUN_DETAILS").isEmpty(); i++)
      Thread.sleep(100);

    // The list goes in the top half; selecting a task fills the bottom half, which the test reads
    // later.
    final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // A one-element array lets the anonymous Runnable hand the panel back to the test thread.
    final TaskListPanel[] tasks = new TaskListPanel[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        tasks[0] = new TaskListPanel(split, null);
        split.setTopComponent(tasks[0]);
      }
    });
    TaskTable table = EngineOutput.table(tasks[0], TaskTable.class, 1);
    List rows = EngineOutput.rows(table);
    // Polls while the rows still show a Loading placeholder.
    for (int i = 0; i < 100 && rows.toString().contains("Loading"); i++)
    {
      Thread.sleep(50);
      rows = EngineOutput.rows(table);
    }
    assertEquals(1, rows.size());
    // The row must show the task name, the BUILD type and the FAILED state.
    assertTrue(rows.toString(), ((String)rows.get(0)).matches(".*V_GONE_TASK.* \\| BUILD \\| FAILED \\| .*"));
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        // Selects the first row on the event thread, which brings up the task's details.
        tasks[0].m_taskTable.setSelection(new TwoDSelection(0, true));
      }
    });
    String detail = "";
    // Polls until the detail pane shows its Message label.
    for (int i = 0; i < 100 && !detail.contains("Message:"); i++)
    {
      Thread.sleep(50);
      detail = split.getBottomComponent() == null ? "" : EngineOutput.texts(split.getBottomComponent());
    }
    assertTrue(detail, detail.endsWith("Status: | error | Message:"));
    String message = DialogDriver.find(split.getBottomComponent(), JTextArea.class).getText();
    // (?s) lets .* match across line breaks in the database's message.
    assertTrue(message, message.matches("(?s).*V_GONE.*not found.*"));
    api.close();
  }

  /** A task not in the state view (its job removed) is neither running, nor succeeded, nor failed. */
  @Test
  public void taskWithoutAStateIsNeitherRunningNorFinished() throws Exception
  {
    // Only the workbench tables are created; no task or job exists.
    StandInDatabase.connectWithWorkbenchTables("V_NO_STATE");
    java.sql.Connection conn = DM4JConnectionManager.getDbConnection();
    DMEMetadata md = DMEMetadata.getInstance();
    // The name has no job, so it has no state to match.
    assertFalse(md.isTaskRunning(conn, "NO_SUCH_TASK"));
    assertFalse(md.isTaskSuccessful(conn, "NO_SUCH_TASK"));
    assertFalse(md.isTaskFailed(conn, "NO_SUCH_TASK"));
    conn.close();
  }
}
