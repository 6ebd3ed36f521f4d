package oracle.dmt.dm4j.browser.viewer.summarization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.browser.viewer.EngineOutput;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramFrame;

import org.junit.Test;

/**
 * Data > Summary (Single Record) of a table: the window's grid shows the statistics of each column,
 * and the histogram of the row selected opens.
 */
public class DataSummarizationCommonViewerTest
{
  @Test
  public void summaryShowsEachColumnAndItsHistogram() throws Exception
  {
    StandInDatabase.connect("W_SUMMARY",
      "CREATE TABLE W_PEOPLE (ID NUMBER, AGE NUMBER, REGION VARCHAR2(10))",
      "INSERT INTO W_PEOPLE VALUES (1, 20, 'NORTH'), (2, 30, 'SOUTH'), (3, 40, 'NORTH'), (4, NULL, 'EAST')");
    final DataSummarizationCommonViewer viewer = EngineOutput.onEventThread(() -> new DataSummarizationCommonViewer("W_SUMMARY", "W_PEOPLE", false));
    assertTrue(EngineOutput.texts(viewer.getContentPane()).startsWith("Sample size:4 | Number of attributes:3"));

    final SpreadTable table = EngineOutput.table(viewer.getContentPane(), SpreadTable.class, 3);
    TwoDModel model = table.getModel();
    StringBuffer shown = new StringBuffer();
    for (int r = 0; r < model.getRowCount(); r++)
      for (int c = 0; c < model.getColumnCount(); c++)
        if (table.isColumnVisible(c))
          shown.append(c == 0 ? "\n" : " | ").append(model.getData(c, r));
    // AGE averages 20, 30 and 40 to 30.0, and its null is counted once in the last column. The
    // seventh column is the sample variance: for ID, (2.25 + 0.25 + 0.25 + 2.25) / 3 = 1.6667; for
    // AGE, (100 + 0 + 100) / 2 = 100.0.
    assertEquals("\nAGE | categorical | NUMBER | 30.0 | 40.0 | 20.0 | 100.0 | 1" +
                 "\nID | categorical | NUMBER | 2.5 | 4.0 | 1.0 | 1.6666666666666667 | 0" +
                 "\nREGION | categorical | VARCHAR2 | null | null | null | null | 0", shown.toString());

    HistogramFrame histogram = openHistogram(viewer, table);
    // Row 0 is AGE. Its histogram counts 3 samples, not 4, because the null age is left out.
    assertTrue(EngineOutput.texts(histogram.getContentPane()), EngineOutput.texts(histogram.getContentPane()).contains("Sample count: | 3"));
    viewer.dispose();
  }

  /** A column of negative whole numbers holds no fractions: it stays NUMBER and categorical. */
  @Test
  public void negativeWholeNumbersAreNotFloats() throws Exception
  {
    StandInDatabase.connect("W_SUMMARY_NEG",
      "CREATE TABLE W_DELTA (DELTA NUMBER)", "INSERT INTO W_DELTA VALUES (-1), (-2), (-3)");
    final DataSummarizationCommonViewer viewer = EngineOutput.onEventThread(() -> new DataSummarizationCommonViewer("W_SUMMARY_NEG", "W_DELTA", false));
    TwoDModel model = EngineOutput.table(viewer.getContentPane(), SpreadTable.class, 1).getModel();
    // Name, kind and type, the first three columns of row 0.
    assertEquals("DELTA | categorical | NUMBER", model.getData(0, 0) + " | " + model.getData(1, 0) + " | " + model.getData(2, 0));
    viewer.dispose();
  }

  /**
   * Data > Summary (Multi Record) of a table of case id, attribute name and value: the histogram of
   * a numeric attribute shows its values in equal width bins (the boundary table that the view
   * bins by was not written, so each value came out as a bin of its own).
   */
  @Test
  public void multiRecordHistogramBinsTheValues() throws Exception
  {
    StandInDatabase.connect("W_SUMMARY_MR",
      "CREATE TABLE W_TXN (ID NUMBER, NAME VARCHAR2(10), VAL NUMBER)",
      "INSERT INTO W_TXN SELECT X, 'AGE', CASE WHEN X = 10 THEN 91 ELSE X END FROM SYSTEM_RANGE(1, 10)");
    // Answers the mapping dialog of the multi record viewer by choosing ID, NAME and VAL in the
    // combos' order. With fewer than three combos it only presses OK.
    DialogDriver mappings = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        java.util.List<JComboBox> combos = new java.util.ArrayList<JComboBox>();
        collect(dialog.getContentPane(), combos);
        String[] columns = { "ID", "NAME", "VAL" };
        for (int i = 0; i < columns.length && combos.size() >= columns.length; i++)
          combos.get(i).setSelectedItem(columns[i]);
        DialogDriver.press(dialog.getContentPane(), "OK");
      }
    });
    final DataSummarizationCommonViewer viewer;
    try
    {
      viewer = EngineOutput.onEventThread(() -> new DataSummarizationCommonViewer("W_SUMMARY_MR", "W_TXN", true));
    }
    finally
    {
      // Runs whether or not the constructor threw, so the driver does not outlive this test.
      mappings.interrupt();
    }
    assertTrue(EngineOutput.texts(viewer.getContentPane()), EngineOutput.texts(viewer.getContentPane()).startsWith("Sample size:10 | Number of attributes:1"));
    HistogramFrame histogram = openHistogram(viewer, EngineOutput.table(viewer.getContentPane(), SpreadTable.class, 1));
    javax.swing.table.TableModel bins = null;
    // The bins fill after the window shows, so poll for up to 100 x 50 ms.
    for (int i = 0; i < 100 && (bins == null || bins.getRowCount() == 0); i++)
    {
      Thread.sleep(50);
      bins = DialogDriver.find(histogram.getContentPane(), javax.swing.JTable.class).getModel();
    }
    StringBuffer shown = new StringBuffer();
    for (int r = 0; r < bins.getRowCount(); r++)
      shown.append("\n").append(bins.getValueAt(r, 1)).append(" | ").append(bins.getValueAt(r, 2));
    // the first bin reads "< 10" or "<= 10": which of the data source's label makers names it varies between runs
    assertTrue(shown.toString(), shown.toString().matches("\n <=? 10 \\| 9\n >= 82 \\| 1\nNull \\| 0"));
    viewer.dispose();
  }

  /** Selects the grid's first row, presses Histogram... and waits for the histogram window. */
  private static HistogramFrame openHistogram(final DataSummarizationCommonViewer viewer, final SpreadTable table) throws Exception
  {
    // Selection and the button press run on the event thread.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        table.setSelection(new TwoDSelection(0, true));
        DialogDriver.press(viewer, "Histogram...");
      }
    });
    HistogramFrame histogram = null;
    // Polls for about 5 seconds and returns null if no histogram window shows.
    for (int i = 0; i < 100 && histogram == null; i++)
    {
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++)
        if (windows[w] instanceof HistogramFrame && windows[w].isShowing())
          histogram = (HistogramFrame)windows[w];
      Thread.sleep(50);
    }
    return histogram;
  }

  /**
   * Depth first in component order; the mapping handler relies on this order for its combos.
   */
  private static void collect(java.awt.Container c, java.util.List<JComboBox> combos)
  {
    for (java.awt.Component child : c.getComponents())
      if (child instanceof JComboBox)
        combos.add((JComboBox)child);
      else if (child instanceof java.awt.Container)
        collect((java.awt.Container)child, combos);
  }
}
