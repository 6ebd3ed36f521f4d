package oracle.dmt.dm4j.browser.viewer.results.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.sql.Timestamp;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.text.NumberTextField;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.table.SupplementalAttributeTable;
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
  @BeforeClass
  public static void applyTheModel() throws Exception
  {
    StandInDatabase.connect("V_APPLY",
      "CREATE TABLE V_ADATA (ID NUMBER, AGE NUMBER)",
      "CREATE TABLE V_AOUT (ID NUMBER, AGE NUMBER, PREDICTION VARCHAR2(10), PROBABILITY NUMBER)",
      "INSERT INTO V_AOUT VALUES (1, 30, 'yes', 0.9), (2, 40, 'no', 0.75), (3, 50, 'yes', 0.6)",
      "INSERT INTO SYS.MODEL$ (OWNER, NAME, FUNCTION_NAME, ALGORITHM_NAME, TARGET_ATTRIBUTE) " +
      "VALUES ('V_APPLY', 'V_NB', 'CLASSIFICATION', 'NAIVE_BAYES', 'BUY'), " +
      "('V_APPLY', 'V_SVM', 'REGRESSION', 'SUPPORT_VECTOR_MACHINES', 'INCOME')",
      "CREATE TABLE V_POUT (ID NUMBER, INCOME NUMBER, PREDICTION NUMBER)",
      "INSERT INTO V_POUT VALUES (1, 100, 110), (2, 200, 190), (3, 300, 305), (4, 150, 140)");
    StandInDatabase.execute(EngineOutput.job("V_APPLY", "V_POUT_TASK", "SQL_APPLY_PROGRAM", "MODEL_NAME", "V_SVM",
      "DATA_TABLE_NAME", "\"V_ADATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "RESULT_TABLE_NAME", "V_POUT",
      "PDS_NAME", "V_ADATA_PDS", "APPLY_SETTINGS_NAME", "V_AS", "MINING_FUNCTION", "REGRESSION"));
    EngineOutput.register("PLOT", "V_PLOT", "V_POUT_TASK", "V_SVM");
    for (String result : new String[] { "V_AOUT", "V_GONE" })
    {
      StandInDatabase.execute(EngineOutput.job("V_APPLY", result + "_TASK", "SQL_APPLY_PROGRAM", "MODEL_NAME", "V_NB",
        "DATA_TABLE_NAME", "\"V_ADATA\"", "CASE_ID_COLUMN_NAME", "\"ID\"", "RESULT_TABLE_NAME", result,
        "PDS_NAME", "V_ADATA_PDS", "APPLY_SETTINGS_NAME", "V_AS", "MINING_FUNCTION", "CLASSIFICATION",
        "APPLY_SETTINGS", "SRC\tAGE\tAGE\nRANK\tpredictedCategory\tPREDICTION\ttrue\nRANK\tprobability\tPROBABILITY\ttrue\n"));
      EngineOutput.register("APPLY", result, result + "_TASK", "V_NB");
    }
  }

  @AfterClass
  public static void close() throws Exception
  {
    EngineOutput.closeViewers();
  }

  @Test
  public void showsTheOutputSettingsAndTask() throws Exception
  {
    final ApplyResultViewer viewer = (ApplyResultViewer)EngineOutput.open("V_AOUT", "APPLY_RESULT");
    ApplyOutputTable output = EngineOutput.table(viewer, ApplyOutputTable.class, 3);
    assertEquals("[1.0 | 30.0 | yes | 0.9, 2.0 | 40.0 | no | 0.75, 3.0 | 50.0 | yes | 0.6]",
                 EngineOutput.rows(output).subList(0, 3).toString());
    // the columns share the width left beside the vertical scroll bar
    Thread.sleep(500);
    assertFalse(output.getHorizontalScrollBar().isShowing());
    JTabbedPane tabs = DialogDriver.find(viewer, JTabbedPane.class);
    assertEquals("Apply option: | Most likely value | Most likely value: | 1 | Cost Matrix... | View | " +
                 "Supplemental attributes:", EngineOutput.texts(tabs.getComponentAt(1)));
    assertEquals("[AGE | AGE]", EngineOutput.rows(EngineOutput.table(tabs.getComponentAt(1),
                 SupplementalAttributeTable.class, 1)).toString());
    String ended = DateFormat.getTimeInstance(DateFormat.SHORT).format(Timestamp.valueOf("2024-03-05 10:01:30"));
    assertTrue(EngineOutput.texts(tabs.getComponentAt(2)).endsWith("End time: | " + ended + " | Model: | V_NB | " +
               "Input data: | Schema: | V_APPLY | Table or view: | \"V_ADATA\" | Output data: | Schema: | V_APPLY | " +
               "Table or view: | V_AOUT"));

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
    assertEquals("\"ID\",\"AGE\",\"PREDICTION\",\"PROBABILITY\"\n\"1.0\",\"30.0\",\"yes\",\"0.9\"\n" +
                 "\"2.0\",\"40.0\",\"no\",\"0.75\"\n",
                 new String(Files.readAllBytes(new File(file.getPath() + ".csv").toPath()), "UTF-8"));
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
    ApplyResultViewer viewer = (ApplyResultViewer)EngineOutput.open("V_GONE", "APPLY_RESULT");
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
