package oracle.dmt.dm4j.browser.viewer.task;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.tree.node.FolderNodeData;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.browser.viewer.folder.ResultFolderViewer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The results folders of the navigator, read from the workbench's registry of results and the
 * scheduler's job catalogue: a finished test and apply, and an apply still running (a job held in
 * that state, which a test cannot wait for). The task list of real runs: TaskFailureTest.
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
      // The jobs are created, not run; their arguments are what the folders read.
      StandInDatabase.execute(EngineOutput.job("V_TASKS", applies[i] + "_TASK", "SQL_APPLY_PROGRAM", "MODEL_NAME", "V_NB",
        "DATA_TABLE_NAME", "\"V_ADATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "RESULT_TABLE_NAME", applies[i],
        "PDS_NAME", "V_ADATA_PDS", "APPLY_SETTINGS_NAME", "V_AS", "MINING_FUNCTION", "CLASSIFICATION"));
      EngineOutput.register("APPLY", applies[i], applies[i] + "_TASK", "V_NB");
    }
    StandInDatabase.execute(EngineOutput.job("V_TASKS", "V_TEST_TASK", "TEST_PROGRAM", "MODEL_NAME", "V_NB",
      "DATA_TABLE_NAME", "\"V_TDATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "COMPUTE_CONFUSION_MATRIX", "Y",
      "COMPUTE_LIFT", "N", "COMPUTE_ROC", "N", "NUM_QUANTILES", "10", "TEST_METRICS_NAME", "V_TM",
      "PDS_NAME", "V_TDATA_PDS", "MINING_FUNCTION", "CLASSIFICATION", "CFM_NAME", "DM$CV_TM"));
    // Registered as the TEST result V_TM of model V_NB.
    EngineOutput.register("TEST", "V_TM", "V_TEST_TASK", "V_NB");
    // Marked RUNNING with its run record removed, so V_RUN looks unfinished and appears in no
    // results folder.
    StandInDatabase.execute("UPDATE SYS.SCHEDULER_JOB$ SET STATE = 'RUNNING' WHERE JOB_NAME = 'V_RUN_TASK'",
                            "DELETE FROM SYS.SCHEDULER_JOB_RUN$ WHERE JOB_NAME = 'V_RUN_TASK'");
  }

  /** The results of finished tasks only, each in the folder of its kind. */
  @Test
  public void resultsFoldersListTheFinishedResults() throws Exception
  {
    // V_RUN is missing here because its job is still RUNNING.
    assertEquals("[V_TM]", results("TEST_METRICS_RESULTS").toString());
    assertEquals("[V_AOUT]", results("APPLY_RESULTS").toString());
    ResultFolderViewer folder = new ResultFolderViewer(new FolderNodeData("Apply", "APPLY_RESULTS"));
    assertEquals(1, folder.getRowCount());
    assertEquals("V_AOUT", folder.getValueAt(0, 0).toString());
    assertEquals("APPLY | ACT_V_AOUT | V_NB", folder.getValueAt(0, 1) + " | " + folder.getValueAt(0, 2) + " | " +
                 folder.getValueAt(0, 3));
  }

  /**
   * Expands the folder node and returns its children's names in tree order.
   */
  private static List results(String folderType) throws Exception
  {
    DefaultMutableTreeNode folder = FolderNodeData.createFolderNode("Results", folderType, null);
    FolderNodeData.expandNode(folder, null);
    List names = new ArrayList();
    for (Object child : Collections.list(folder.children()))
      names.add(((DefaultMutableTreeNode)child).getUserObject().toString());
    return names;
  }
}
