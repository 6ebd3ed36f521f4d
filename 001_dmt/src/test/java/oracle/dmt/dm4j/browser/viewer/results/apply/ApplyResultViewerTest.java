package oracle.dmt.dm4j.browser.viewer.results.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import java.io.File;
import java.sql.Connection;
import java.util.List;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.browser.table.SupplementalAttributeTable;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The viewer of an apply result, opened as a result link opens it: the output table that the
 * engine's apply program wrote, the apply settings its job kept, the task; its rows exported.
 */
public class ApplyResultViewerTest
{
  private static String s_applied;
  private static String s_gone;
  private static String s_model;
  private static String s_data;

  @BeforeClass
  public static void applyTheModel() throws Exception
  {
    // a naive Bayes model built and applied by activities, as the main window runs them: one apply
    // writes the probability of each target value beside the copied BUY, another the most probable
    StandInDatabase.connect("V_APPLY", "CREATE TABLE CUST (ID INT PRIMARY KEY, AGE INT, INCOME NUMBER, BUY VARCHAR2(1))",
      "INSERT INTO CUST SELECT X, MOD(X, 7), X * 3.5, CASE WHEN (MOD(X, 7) = 6) <> (MOD(X, 10) = 0) THEN 'Y' ELSE 'N' END " +
      "FROM SYSTEM_RANGE(1, 300)");
    Connection conn = DM4JConnectionManager.getDbConnection();
    DMEMetadata.createSchema(conn);
    conn.close();
    AbstractActivity build = BuildActivityWizardStateTest.createNaiveBayesActivity();
    EngineOutput.run(build);
    s_model = (String)build.findModelStepOutput().get("MODEL");
    AbstractActivity apply = BuildActivityWizardStateTest.createApplyActivity(build.getName(), true, "BUY");
    EngineOutput.run(apply);
    ApplyStep step = apply.findApplyStep();
    s_applied = step.getOutputMiningName().replace("\"", "");
    s_data = EngineOutput.data(step);
    AbstractActivity gone = BuildActivityWizardStateTest.createApplyActivity(build.getName(), false);
    EngineOutput.run(gone);
    s_gone = gone.findApplyStep().getOutputMiningName().replace("\"", "");
    StandInDatabase.execute("DROP TABLE \"" + s_gone + "\"");

    // a regression apply for the residual plot, as its job leaves it
    StandInDatabase.execute(
      "INSERT INTO SYS.MODEL$ (OWNER, NAME, FUNCTION_NAME, ALGORITHM_NAME, TARGET_ATTRIBUTE) " +
      "VALUES ('V_APPLY', 'V_SVM', 'REGRESSION', 'SUPPORT_VECTOR_MACHINES', 'INCOME')",
      "CREATE TABLE V_POUT (ID NUMBER, INCOME NUMBER, PREDICTION NUMBER)",
      "INSERT INTO V_POUT VALUES (1, 100, 110), (2, 200, 190), (3, 300, 305), (4, 150, 140)");
    StandInDatabase.execute(EngineOutput.job("V_APPLY", "V_POUT_TASK", "SQL_APPLY_PROGRAM", "MODEL_NAME", "V_SVM",
      "DATA_TABLE_NAME", "\"V_ADATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "RESULT_TABLE_NAME", "V_POUT",
      "PDS_NAME", "V_ADATA_PDS", "APPLY_SETTINGS_NAME", "V_AS", "MINING_FUNCTION", "REGRESSION"));
    EngineOutput.register("PLOT", "V_PLOT", "V_POUT_TASK", "V_SVM");
  }

  @AfterClass
  public static void close() throws Exception
  {
    EngineOutput.closeViewers();
  }

  @Test
  public void showsTheOutputSettingsAndTask() throws Exception
  {
    final ApplyResultViewer viewer = (ApplyResultViewer)EngineOutput.open(s_applied, "APPLY_RESULT");
    ApplyOutputTable output = EngineOutput.table(viewer, ApplyOutputTable.class, 3);
    // every case of the apply data, with the probabilities the scoring function gives it
    List shown = EngineOutput.rows(output);
    List scored = EngineOutput.query("SELECT d.DMR$CASE_ID, d.BUY, PREDICTION_PROBABILITY(" +
      s_model + ", 'Y' USING d.*), PREDICTION_PROBABILITY(" + s_model + ", 'N' USING d.*) FROM " + s_data + " d ORDER BY 1");
    assertEquals(300, scored.size());
    assertEquals("300", EngineOutput.query("SELECT COUNT(*) FROM \"" + s_applied + "\"").get(0));
    for (int r = 0; r < 3; r++)
    {
      String[] cells = ((String)shown.get(r)).split(" \\| ");
      String[] expected = ((String)scored.get(r)).split(" \\| ");
      assertEquals(expected[0] + " | " + expected[1], cells[0] + " | " + cells[1]);
      assertEquals(Double.parseDouble(expected[2]), Double.parseDouble(cells[2]), 1e-6);
      assertEquals(1, Double.parseDouble(cells[2]) + Double.parseDouble(cells[3]), 1e-6);
    }
    // the columns share the width left beside the vertical scroll bar
    Thread.sleep(500);
    assertFalse(output.getHorizontalScrollBar().isShowing());
    JTabbedPane tabs = DialogDriver.find(viewer, JTabbedPane.class);
    assertEquals("Apply option: | Specific target values | Specific target values: | N | Cost Matrix... | View | " +
                 "Supplemental attributes:", EngineOutput.texts(tabs.getComponentAt(1)));
    assertEquals("[\"BUY\" | \"BUY\"]", EngineOutput.rows(EngineOutput.table(tabs.getComponentAt(1),
                 SupplementalAttributeTable.class, 1)).toString());
    String task = EngineOutput.texts(tabs.getComponentAt(2));
    assertTrue(task, task.contains(" | Model: | " + s_model + " | Input data: | Schema: | V_APPLY | ") &&
               task.endsWith(" | Output data: | Schema: | V_APPLY | Table or view: | \"" + s_applied + "\""));

    // two rows at a time, exported as the output's save button does
    DialogDriver.find(viewer, NumberTextField.class).setNumber(new Integer(2));
    DialogDriver.press(viewer, "Refresh");
    assertEquals(2, EngineOutput.table(viewer, ApplyOutputTable.class, 2).getModel().getRowCount());
    final File file = new File(Files.createTempDirectory("apply").toFile(), "scores");
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        JFileChooser chooser = DialogDriver.find(dialog, JFileChooser.class);
        if (chooser != null)
        {
          chooser.setSelectedFile(file);
          chooser.approveSelection();
        }
        else if (dialog instanceof ExportDialog)
          DialogDriver.press(dialog, "OK");
      }
    });
    SwingUtilities.invokeAndWait(() -> tooltipped(viewer, "Export...").doClick());
    driver.interrupt();
    StringBuffer csv = new StringBuffer("\"DMR$CASE_ID\",\"BUY\",\"PROB_Y\",\"PROB_N\"\n");
    for (int r = 0; r < 2; r++)
      csv.append("\"").append(((String)shown.get(r)).replace(" | ", "\",\"")).append("\"\n");
    assertEquals(csv.toString(), new String(Files.readAllBytes(new File(file.getPath() + ".csv").toPath()), "UTF-8"));
  }

  private static AbstractButton tooltipped(Container c, String tip)
  {
    for (Component child : c.getComponents())
    {
      if (child instanceof AbstractButton && tip.equals(((AbstractButton)child).getToolTipText()) && child.isShowing())
        return (AbstractButton)child;
      AbstractButton found = (child instanceof Container) ? tooltipped((Container)child, tip) : null;
      if (found != null)
        return found;
    }
    return null;
  }

  @Test
  public void saysWhenTheOutputTableIsGone() throws Exception
  {
    ApplyResultViewer viewer = (ApplyResultViewer)EngineOutput.open(s_gone, "APPLY_RESULT");
    for (int i = 0; i < 100 && !EngineOutput.texts(viewer).startsWith("Output table: | "); i++)
      Thread.sleep(50);
    assertTrue(EngineOutput.texts(viewer).startsWith("Output table: | The output table of the apply result does not exist."));
  }

  /** The residual plot of a regression apply: the cases of its output by their actual value. */
  @Test
  public void residualPlotShowsTheCasesByActualValue() throws Exception
  {
    ResidualPlotResultViewer viewer = (ResidualPlotResultViewer)EngineOutput.open("V_PLOT", "RESIDUAL_PLOT_RESULT");
    ResidualPlotTable cases = EngineOutput.table(viewer, ResidualPlotTable.class, 4);
    assertEquals("[1.0 | 100.0 | 110.0, 4.0 | 150.0 | 140.0, 2.0 | 200.0 | 190.0, 3.0 | 300.0 | 305.0]",
                 EngineOutput.rows(cases).subList(0, 4).toString());
  }
}
