package oracle.dmt.dm4j.browser.viewer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.browser.viewer.folder.ResultFolderViewer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The results folders of the navigator and the task list, read from the workbench's registry of
 * results and the scheduler's job catalogue: a finished test and apply, and an apply still
 * running.
 */
public class TaskListPanelTest
{
  @BeforeClass
  public static void runTheTasks() throws Exception
  {
    StandInDatabase.connect("V_TASKS");
    String[] applies = { "V_AOUT", "V_RUN" };
    for (int i = 0; i < applies.length; i++)
    {
      StandInDatabase.execute(EngineOutput.job("V_TASKS", applies[i] + "_TASK", "SQL_APPLY_PROGRAM", "MODEL_NAME", "V_NB",
        "DATA_TABLE_NAME", "\"V_ADATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "RESULT_TABLE_NAME", applies[i],
        "PDS_NAME", "V_ADATA_PDS", "APPLY_SETTINGS_NAME", "V_AS", "MINING_FUNCTION", "CLASSIFICATION"));
      EngineOutput.register("APPLY", applies[i], applies[i] + "_TASK", "V_NB");
    }
    StandInDatabase.execute(EngineOutput.job("V_TASKS", "V_TEST_TASK", "TEST_PROGRAM", "MODEL_NAME", "V_NB",
      "DATA_TABLE_NAME", "\"V_TDATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "COMPUTE_CONFUSION_MATRIX", "Y",
      "COMPUTE_LIFT", "N", "COMPUTE_ROC", "N", "NUM_QUANTILES", "10", "TEST_METRICS_NAME", "V_TM",
      "PDS_NAME", "V_TDATA_PDS", "MINING_FUNCTION", "CLASSIFICATION", "CFM_NAME", "DM$CV_TM"));
    EngineOutput.register("TEST", "V_TM", "V_TEST_TASK", "V_NB");
    StandInDatabase.execute("UPDATE SYS.SCHEDULER_JOB$ SET STATE = 'RUNNING' WHERE JOB_NAME = 'V_RUN_TASK'",
                            "DELETE FROM SYS.SCHEDULER_JOB_RUN$ WHERE JOB_NAME = 'V_RUN_TASK'");
  }

  /** The results of finished tasks only, each in the folder of its kind. */
  @Test
  public void resultsFoldersListTheFinishedResults() throws Exception
  {
    assertEquals("[V_TM]", results("TEST_METRICS_RESULTS").toString());
    assertEquals("[V_AOUT]", results("APPLY_RESULTS").toString());
    ResultFolderViewer folder = new ResultFolderViewer(new FolderNodeData("Apply", "APPLY_RESULTS"));
    assertEquals(1, folder.getRowCount());
    assertEquals("V_AOUT", folder.getValueAt(0, 0).toString());
    assertEquals("APPLY | ACT_V_AOUT | V_NB", folder.getValueAt(0, 1) + " | " + folder.getValueAt(0, 2) + " | " +
                 folder.getValueAt(0, 3));
  }

  private static List results(String folderType) throws Exception
  {
    DefaultMutableTreeNode folder = FolderNodeData.createFolderNode("Results", folderType, null);
    FolderNodeData.expandNode(folder, null);
    List names = new ArrayList();
    for (Object child : Collections.list(folder.children()))
      names.add(((DefaultMutableTreeNode)child).getUserObject().toString());
    return names;
  }

  /** Every task with its state; a task selected shows its detail. */
  @Test
  public void taskListShowsEveryTaskAndItsDetail() throws Exception
  {
    final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    final TaskListPanel[] tasks = new TaskListPanel[1];
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        tasks[0] = new TaskListPanel(split, null);
        split.setTopComponent(tasks[0]);
      }
    });
    List rows = EngineOutput.rows(EngineOutput.table(tasks[0], TaskTable.class, 3));
    for (int i = 0; i < rows.size(); i++)
      rows.set(i, ((String)rows.get(i)).replaceAll(" \\| [^|]*$", ""));
    assertEquals("[V_AOUT_TASK | APPLY | SUCCEEDED, V_RUN_TASK | APPLY | RUNNING, V_TEST_TASK | TEST | SUCCEEDED]",
                 rows.toString());
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        tasks[0].m_taskTable.setSelection(new TwoDSelection(2, true));
      }
    });
    for (int i = 0; i < 100 && !(split.getBottomComponent() instanceof javax.swing.JScrollPane); i++)
      Thread.sleep(50);
    String detail = EngineOutput.texts(split.getBottomComponent());
    assertTrue(detail, detail.startsWith("Name | V_TEST_TASK | Type: | Test | Input data: | Model: V_NB | " +
                                         "Table: V_TASKS.V_TDATA | Output data: | Result table: V_TM | End time: | "));
    assertTrue(detail, detail.endsWith("Duration: | 0:01:30 | Status: | success | Message:"));
  }
}
