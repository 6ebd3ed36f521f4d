/*
 * Checks the viewers of apply and residual plot results, which are opened as a result link opens
 * them, against scoring functions run on the same rows. The class setup builds and applies a naive
 * Bayes model once, and stores the apply output name, the model name and the apply data in static
 * fields that the tests share. A second apply has its output table dropped, so the two tests about
 * a missing output have a result with nothing behind it. The regression and clustering tests build
 * their own activities on the PEOPLE table made in setup. Dialogs are answered by DialogDriver,
 * and every viewer is closed after the last test.
 */
package oracle.dmt.dm4j.browser.viewer.results.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.nio.file.Files;
import java.sql.SQLException;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStep;
import oracle.dmt.dm4j.activity.steps.SupervisedBuildTest;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.table.SupplementalAttributeTable;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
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
  /**
   * Output table of the first apply, with quotes removed so it can serve both as a viewer name and
   * inside SQL that adds its own quotes.
   */
  private static String s_applied;
  /**
   * Output name of the second apply, whose table setup drops.
   */
  private static String s_gone;
  /**
   * Model name from the build step's output, placed inside the PREDICTION_PROBABILITY calls.
   */
  private static String s_model;
  /**
   * Apply input data as EngineOutput.data gives it, used as a FROM source.
   */
  private static String s_data;

  @BeforeClass
  public static void applyTheModel() throws Exception
  {
    // a naive Bayes model built and applied by activities, as the main window runs them: one apply
    // writes the probability of each target value beside the copied BUY, another the most probable
    StandInDatabase.connectWithWorkbenchTables("V_APPLY", "CREATE TABLE CUST (ID INT PRIMARY KEY, AGE INT, INCOME NUMBER, BUY VARCHAR2(1))",
      "INSERT INTO CUST SELECT X, MOD(X, 7), X * 3.5, CASE WHEN (MOD(X, 7) = 6) <> (MOD(X, 10) = 0) THEN 'Y' ELSE 'N' END " +
      "FROM SYSTEM_RANGE(1, 300)");
    AbstractActivity build = BuildActivityWizardStateTest.createNaiveBayesActivity();
    EngineOutput.run(build);
    s_model = (String)build.findModelStepOutput().get("MODEL");
    AbstractActivity apply = BuildActivityWizardStateTest.createApplyActivity(build.getName(), true, "BUY");
    EngineOutput.run(apply);
    ApplyStep step = apply.findApplyStep();
    // The name comes back quoted; the quotes are removed here and added again wherever SQL needs
    // them.
    s_applied = step.getOutputMiningName().replace("\"", "");
    s_data = EngineOutput.data(step);
    // A second apply of the same model; only its name is kept, because its table is dropped on the
    // next lines.
    AbstractActivity gone = BuildActivityWizardStateTest.createApplyActivity(build.getName(), false);
    EngineOutput.run(gone);
    s_gone = gone.findApplyStep().getOutputMiningName().replace("\"", "");
    StandInDatabase.execute("DROP TABLE \"" + s_gone + "\"");
    // for the regression and clustering activities: the spend is five times the age, give or take 24
    StandInDatabase.execute("CREATE TABLE PEOPLE (ID INT PRIMARY KEY, AGE INT, SPEND NUMBER)",
      "INSERT INTO PEOPLE SELECT X, 20 + MOD(X * 7, 50), 5 * (20 + MOD(X * 7, 50)) + 4 * MOD(X * 11, 13) - 24 " +
      "FROM SYSTEM_RANGE(1, 200)");
    // The main window is made only when none exists yet, so several setups in one run share one
    // window.
    if (BrowserFrame.getMainFrame() == null)
      new BrowserFrame();

  }

  @AfterClass
  public static void close() throws Exception
  {
    // Closes the viewers that all the tests opened, once the tests are done.
    EngineOutput.closeViewers();
  }

  @Test
  public void showsTheOutputSettingsAndTask() throws Exception
  {
    final ApplyResultViewer viewer = (ApplyResultViewer)EngineOutput.open(s_applied, "APPLY_RESULT");
    ApplyOutputTable output = EngineOutput.table(viewer, ApplyOutputTable.class, 3);
    // every case of the apply data, with the probabilities the scoring function gives it
    List shown = EngineOutput.rows(output);
    // The same cases are scored in case-id order, and the first three rows are compared with the
    // viewer's first three, so the viewer is expected to list them in that order too.
    List scored = EngineOutput.query("SELECT d.DMR$CASE_ID, d.BUY, PREDICTION_PROBABILITY(" +
      s_model + ", 'Y' USING d.*), PREDICTION_PROBABILITY(" + s_model + ", 'N' USING d.*) FROM " + s_data + " d ORDER BY 1");
    // 300 is the number of CUST rows that SYSTEM_RANGE(1, 300) inserted.
    assertEquals(300, scored.size());
    assertEquals("300", EngineOutput.query("SELECT COUNT(*) FROM \"" + s_applied + "\"").get(0));
    for (int r = 0; r < 3; r++)
    {
      String[] cells = ((String)shown.get(r)).split(" \\| ");
      String[] expected = ((String)scored.get(r)).split(" \\| ");
      // The case id and the copied BUY value must match as text; the probabilities are compared as
      // numbers next.
      assertEquals(expected[0] + " | " + expected[1], cells[0] + " | " + cells[1]);
      assertEquals(Double.parseDouble(expected[2]), Double.parseDouble(cells[2]), 1e-6);
      // A target with two values, Y and N, has probabilities that add up to 1.
      assertEquals(1, Double.parseDouble(cells[2]) + Double.parseDouble(cells[3]), 1e-6);
    }
    // the columns share the width left beside the vertical scroll bar
    Thread.sleep(500);
    // The half-second sleep lets the layout settle before the scroll bar's visibility is read.
    assertFalse(output.getHorizontalScrollBar().isShowing());
    JTabbedPane tabs = DialogDriver.find(viewer, JTabbedPane.class);
    // Tab 1 holds the apply settings as EngineOutput.texts joins them with " | ": N is the
    // specific target value, and the supplemental BUY column is listed under its output name,
    // BUY1.
    assertEquals("Apply option: | Specific target values | Specific target values: | N | Cost Matrix... | View | " +
                 "Supplemental attributes:", EngineOutput.texts(tabs.getComponentAt(1)));
    assertEquals("[\"BUY1\" | \"BUY1\"]", EngineOutput.rows(EngineOutput.table(tabs.getComponentAt(1),
                 SupplementalAttributeTable.class, 1)).toString());
    // Tab 2 is the task: the model and input schema appear in the middle, and the quoted output
    // table comes last.
    String task = EngineOutput.texts(tabs.getComponentAt(2));
    assertTrue(task, task.contains(" | Model: | " + s_model + " | Input data: | Schema: | V_APPLY | ") &&
               task.endsWith(" | Output data: | Schema: | V_APPLY | Table or view: | \"" + s_applied + "\""));

    // two rows at a time, exported as the output's save button does
    DialogDriver.find(viewer, NumberTextField.class).setNumber(new Integer(2));
    // Refresh reloads the table using the new limit, so the table then holds two rows.
    DialogDriver.press(viewer, "Refresh");
    assertEquals(2, EngineOutput.table(viewer, ApplyOutputTable.class, 2).getModel().getRowCount());
    // The file name has no extension; the export adds .csv, and the read below relies on that.
    final File file = new File(Files.createTempDirectory("apply").toFile(), "scores");
    // The handler answers each dialog the click opens: the file chooser gets the file and is
    // approved, and the export dialog is confirmed. It is set up before the click because those
    // dialogs block while the click runs.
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
    // invokeAndWait runs the click on the event thread and returns only after the modal dialogs
    // have closed, so the file is written before the driver is stopped.
    SwingUtilities.invokeAndWait(() -> tooltipped(viewer, "Export...").doClick());
    driver.interrupt();
    // The expected CSV is the quoted header followed by the first two rows shown earlier, with
    // each " | " turned into a quoted comma; a row "7 | N | 0.2 | 0.8" becomes
    // "7","N","0.2","0.8".
    StringBuffer csv = new StringBuffer("\"DMR$CASE_ID\",\"BUY1\",\"PROB_Y\",\"PROB_N\"\n");
    for (int r = 0; r < 2; r++)
      csv.append("\"").append(((String)shown.get(r)).replace(" | ", "\",\"")).append("\"\n");
    assertEquals(csv.toString(), new String(Files.readAllBytes(new File(file.getPath() + ".csv").toPath()), "UTF-8"));
  }

  /**
   * Searches the component tree depth-first for the first button that carries this tooltip and is
   * showing, so buttons on hidden tabs are skipped; it returns null when no button matches.
   */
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
    // Waits up to 100 polls of 50 ms, about five seconds, for the output table section to appear
    // in the viewer.
    for (int i = 0; i < 100 && !EngineOutput.texts(viewer).startsWith("Output table: | "); i++)
      Thread.sleep(50);
    assertTrue(EngineOutput.texts(viewer).startsWith("Output table: | The output table of the apply result does not exist."));
  }

  /** The output tables of an apply result whose output is gone fail with the database's error. */
  @Test
  public void outputTablesOfAGoneOutputFailWithTheDatabasesError() throws Exception
  {
    // Loads the result object the way the browser tree loads a leaf node.
    Object result = LeafNodeData.loadOdmObject(DM4JConnectionManager.getConnection(),
                                               new DefaultMutableTreeNode(new LeafNodeData(s_gone, "APPLY_RESULT")));
    try
    {
      // Building the table reads the dropped output. fail() throws an AssertionError, which is an
      // Error, so the catch of Exception below does not swallow it.
      new ResidualPlotTable(result);
      fail();
    }
    catch (Exception e)
    {
      assertTrue(e.toString(), e instanceof SQLException);
    }
  }

  /**
   * The residual plot step of an SVM regression activity applies the model to the test rows: the
   * plot shows each case with its actual value and prediction, ordered by the actual value, both
   * in the target's units (the normalize step scaled the target for the model).
   */
  @Test
  public void residualPlotShowsTheCasesByActualValue() throws Exception
  {
    // On PEOPLE, AGE runs from 20 to 69 and SPEND is 5 times AGE plus 4*MOD(X*11, 13) minus 24.
    // For X = 1 that gives AGE 27 and SPEND 135 + 44 - 24 = 155.
    AbstractActivity activity = SupervisedBuildTest.create(ActivityType.SVM_REGRESSION, "SPEND");
    // With the test metric step disabled, the run does not produce test metrics.
    activity.findTestMetricStep().setIsEnabled(false);
    EngineOutput.run(activity);
    String model = (String)activity.findModelStepOutput().get("MODEL");
    ResidualPlotStep plot = (ResidualPlotStep)activity.findStep(ResidualPlotStep.class.getName());

    ResidualPlotResultViewer viewer = (ResidualPlotResultViewer)EngineOutput.open(
      plot.getOutputMiningName().replace("\"", ""), "RESIDUAL_PLOT_RESULT");
    ResidualPlotTable table = EngineOutput.table(viewer, ResidualPlotTable.class, 3);
    List columns = new ArrayList();
    // Column positions are found from the header names, not assumed.
    for (int c = 0; c < table.getModel().getColumnCount(); c++)
      columns.add(table.getColumnHeader().getModel().getData(c));
    int spend = columns.indexOf("SPEND");
    int prediction = columns.indexOf("PREDICTION");
    Map scored = new HashMap();
    // Every case is scored in the scale the model sees, keyed by case id so each viewer row can
    // find its expected values.
    List rows = EngineOutput.query("SELECT d.DMR$CASE_ID, d.SPEND, PREDICTION(" + model + " USING d.*) FROM " +
                                   EngineOutput.data(plot) + " d");
    for (int r = 0; r < rows.size(); r++)
      scored.put(((String)rows.get(r)).split(" \\| ")[0], ((String)rows.get(r)).split(" \\| "));
    // The normalize step's SHIFT and SCALE for SPEND undo its scaling: a stored value v is shown
    // as v*scale + shift. With shift 100 and scale 50, a value of 1.1 shows as 155.
    Table norm = activity.findNormalizeStep().getNormalizationTable();
    String[] xnorm = ((String)EngineOutput.query("SELECT SHIFT, SCALE FROM \"" + norm.getSchema() + "\".\"" +
                                                 norm.getName() + "\" WHERE COL = 'SPEND'").get(0)).split(" \\| ");
    double shift = Double.parseDouble(xnorm[0]);
    double scale = Double.parseDouble(xnorm[1]);
    double last = Double.NEGATIVE_INFINITY;
    int cases = 0;
    // The loop stops at the first row with no case id, so any empty rows after the cases are not
    // counted.
    for (int r = 0; r < table.getModel().getRowCount() && table.getModel().getData(0, r) != null; r++, cases++)
    {
      String[] expected = (String[])scored.get(String.valueOf(table.getModel().getData(0, r)));
      double actual = ((Number)table.getModel().getData(spend, r)).doubleValue();
      assertEquals(Double.parseDouble(expected[1]) * scale + shift, actual, 1e-3);
      assertEquals(Double.parseDouble(expected[2]) * scale + shift,
                   ((Number)table.getModel().getData(prediction, r)).doubleValue(), 1e-2);
      // The actual values must never decrease, since the plot is ordered by the actual value.
      assertTrue(actual >= last);
      last = actual;
    }
    // Every scored case must appear exactly once among the rows that were counted.
    assertEquals(scored.size(), cases);
  }

  /**
   * A k-means model built and applied by activities: the apply writes each row of the data with
   * the probability of each cluster, as CLUSTER_PROBABILITY gives it, the most probable that of
   * CLUSTER_ID.
   */
  @Test
  public void clusteringApplyWritesTheProbabilitiesOfEveryRow() throws Exception
  {
    // k-means is built with no target column.
    AbstractActivity build = SupervisedBuildTest.create(ActivityType.K_MEANS_CLUSTER, null);
    EngineOutput.run(build);
    String model = (String)build.findModelStepOutput().get("MODEL");
    AbstractActivity apply = BuildActivityWizardStateTest.createApplyActivity(build.getName(), true);
    EngineOutput.run(apply);
    ApplyStep step = apply.findApplyStep();
    String output = step.getOutputMiningName().replace("\"", "");
    // The catalog lists one CLUSTER_ID_<n> column for each cluster.
    List clusters = EngineOutput.query("SELECT COLUMN_NAME FROM USER_TAB_COLUMNS WHERE TABLE_NAME = '" + output +
                                       "' AND COLUMN_NAME LIKE 'CLUSTER_ID_%'");
    // The suffix of the first column is the id of that cluster.
    String one = ((String)clusters.get(0)).substring("CLUSTER_ID_".length());
    // This gives a comma list such as "CLUSTER_ID_1, CLUSTER_ID_2", used as the arguments of
    // GREATEST and, with each comma made " +", as a sum.
    String all = clusters.toString().replace("[", "").replace("]", "");
    assertEquals("200", EngineOutput.query("SELECT COUNT(*) FROM \"" + output + "\"").get(0));
    // A row counts only if its first cluster's probability matches, its largest probability equals
    // that of the most probable cluster, and its probabilities add up to 1; 200 means every PEOPLE
    // row passes.
    assertEquals("200", EngineOutput.query("SELECT COUNT(*) FROM \"" + output + "\" o JOIN " + EngineOutput.data(step) +
      " d ON d.DMR$CASE_ID = o.DMR$CASE_ID WHERE ABS(o.CLUSTER_ID_" + one + " - CLUSTER_PROBABILITY(" + model + ", " +
      one + " USING d.*)) < 1E-9 AND ABS(GREATEST(" + all + ") - CLUSTER_PROBABILITY(" + model + " USING d.*)) < 1E-9 " +
      "AND ABS(" + all.replace(",", " +") + " - 1) < 1E-9").get(0));
  }
}
