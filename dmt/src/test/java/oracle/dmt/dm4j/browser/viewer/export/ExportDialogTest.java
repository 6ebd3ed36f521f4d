/*
 * Drives a real ExportDialog through its dialogs and reads back the file it writes. A DialogDriver
 * handler answers each dialog it gets: it sets the temporary file in a file chooser, or picks the
 * format and delimiter in the ExportDialog and presses OK. The test then compares the file's text
 * with the expected rows.
 */
package oracle.dmt.dm4j.browser.viewer.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import oracle.dmt.dm4j.DialogDriver;
import oracle.dmt.dm4j.StandInDatabase;

import org.junit.Test;

/**
 * Exporting the rows a viewer shows, as its Export buttons do: the dialog asks for the format and
 * delimiter, then for the file, and the table is written to it.
 */
public class ExportDialogTest
{
  /**
   * The first name holds double quotes, so the expected output shows them doubled inside its
   * quoted field; the numbers are written as 1.5 and 2.
   */
  private static final Object[][] ROWS = { { "Al \"the\" first", 1.5 }, { "Bo", 2 } };

  @Test
  public void writesTheRowsAsCsvOrAsTextWithTheChosenDelimiter() throws Exception
  {
    assertEquals("\"NAME\",\"SCORE\"\n\"Al \"\"the\"\" first\",\"1.5\"\n\"Bo\",\"2\"\n", export("csv", false));
    // Text format with the second delimiter entry gives "|" between the fields, while CSV keeps
    // ",".
    assertEquals("\"NAME\"|\"SCORE\"\n\"Al \"\"the\"\" first\"|\"1.5\"\n\"Bo\"|\"2\"\n", export("txt", true));
  }

  @Test
  public void writesToTheChosenFileWhenItHasTheExtension() throws Exception
  {
    // The chosen name already ends in ".csv", so the file is read from that exact path.
    assertEquals("\"NAME\",\"SCORE\"\n\"Al \"\"the\"\" first\",\"1.5\"\n\"Bo\",\"2\"\n", export("csv", false, "scores.csv"));
  }

  private String export(String extension, final boolean text) throws Exception
  {
    return export(extension, text, "scores");
  }

  private String export(String extension, final boolean text, String name) throws Exception
  {
    StandInDatabase.port(); // preferences of a temporary home
    final File out = new File(Files.createTempDirectory("export").toFile(), name);
    DialogDriver driver = new DialogDriver(new DialogDriver.Handler()
    {
      public void handle(JDialog dialog)
      {
        JFileChooser chooser = DialogDriver.find(dialog, JFileChooser.class);
        if (chooser != null)
        {
          // Both the file chooser and the ExportDialog come through this one handler, so it checks
          // which one it has before acting.
          chooser.setSelectedFile(out);
          chooser.approveSelection();
        }
        else if (dialog instanceof ExportDialog)
        {
          if (text)
          {
            ((ExportDialog)dialog).getExportPanel().textFormat.doClick();
            ((ExportDialog)dialog).getExportPanel().comboFieldDelimiter.setSelectedIndex(1);
          }
          DialogDriver.press(dialog, "OK");
        }
      }
    });
    final JTable table = new JTable(ROWS, new Object[] { "NAME", "SCORE" });
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        try
        {
          ExportDialog dialog = new ExportDialog(null, "Export");
          assertFalse(dialog.isCancelled());
          dialog.export(table);
        }
        catch (Exception e)
        {
          throw new RuntimeException(e);
        }
      }
    });
    // The driver is stopped only after dialog.export has returned on the event thread.
    driver.interrupt();
    // For example, "scores" with "csv" is read from "scores.csv", and "scores.csv" is read
    // unchanged.
    String path = out.getPath().endsWith("." + extension) ? out.getPath() : out.getPath() + "." + extension;
    return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
  }
}
