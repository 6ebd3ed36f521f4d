package oracle.dmt.dm4j.browser.viewer.summarization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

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
    final DataSummarizationCommonViewer viewer = new DataSummarizationCommonViewer("W_SUMMARY", "W_PEOPLE", false);
    assertTrue(EngineOutput.texts(viewer.getContentPane()).startsWith("Sample size:4 | Number of attributes:3"));

    final SpreadTable table = EngineOutput.table(viewer.getContentPane(), SpreadTable.class, 3);
    TwoDModel model = table.getModel();
    StringBuffer shown = new StringBuffer();
    for (int r = 0; r < model.getRowCount(); r++)
      for (int c = 0; c < model.getColumnCount(); c++)
        if (table.isColumnVisible(c))
          shown.append(c == 0 ? "\n" : " | ").append(model.getData(c, r));
    assertEquals("\nAGE | categorical | NUMBER | 30.0 | 40.0 | 20.0 | 100.0 | 1" +
                 "\nID | categorical | NUMBER | 2.5 | 4.0 | 1.0 | 1.6666666666666667 | 0" +
                 "\nREGION | categorical | VARCHAR2 | null | null | null | null | 0", shown.toString());

    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        table.setSelection(new TwoDSelection(0, true));
        DialogDriver.press(viewer, "Histogram...");
      }
    });
    HistogramFrame histogram = null;
    for (int i = 0; i < 100 && histogram == null; i++)
    {
      Window[] windows = Window.getWindows();
      for (int w = 0; w < windows.length; w++)
        if (windows[w] instanceof HistogramFrame && windows[w].isShowing())
          histogram = (HistogramFrame)windows[w];
      Thread.sleep(50);
    }
    assertTrue(EngineOutput.texts(histogram.getContentPane()), EngineOutput.texts(histogram.getContentPane()).contains("Sample count: | 3"));
    viewer.dispose();
  }
}
