package oracle.dmt.dm4j.browser.viewer.export;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

/**
 * Modal dialog that asks for the image format (PNG or JPEG) of a chart export; it is shown when
 * it is created. When it was closed with OK, export asks for the file and writes the chart,
 * drawn at its current size, as an image.
 */
public class ExportChartDialog extends DM4JDialog
{
  private static final int OK_CANCEL_HELP = 7;

  private JRadioButton m_png = new JRadioButton("PNG", true);
  private JRadioButton m_jpeg = new JRadioButton("JPEG", false);

  public ExportChartDialog(Frame owner, String title) throws Exception
  {
    super(owner, title, OK_CANCEL_HELP);
    GriddedPanel panel = new GriddedPanel();
    // The group makes PNG and JPEG mutually exclusive, and PNG starts selected.
    ButtonGroup group = new ButtonGroup();
    group.add(m_png);
    group.add(m_jpeg);
    panel.addComponent(new JLabel("Image format:"), GriddedPanel.TOP_DESC, 0, 0);
    panel.addComponent(m_png, GriddedPanel.COL1_INDENTED1_CONTROL, 1, 0);
    panel.addComponent(m_jpeg, GriddedPanel.COL1_INDENTED1_CONTROL, 2, 0);
    panel.addFilledComponent(new JLabel(" "), GriddedPanel.COL1_LABEL, 3, 0, 1, 1,
                             java.awt.GridBagConstraints.BOTH);
    DialogUtilities.displayDialog(this, panel, new Dimension(320, 200),
                                  "dm4j_browser_export_html");
  }

  /**
   * The extension of the chosen format, "png" or "jpg".
   */
  public String getImageExtension()
  {
    // The file extension is "jpg", while the ImageIO format name passed in export is "jpeg".
    return m_jpeg.isSelected() ? "jpg" : "png";
  }

  /**
   * Asks for a file and writes the chart to it; nothing is written when the user cancels.
   */
  public void export(JComponent chart) throws Exception
  {
    String workingDir = UserPreferences.getInstance().getWorkingDirectory();
    JFileChooser fc = (workingDir != null) ? new JFileChooser(workingDir) : new JFileChooser();
    fc.setDialogTitle(getTitle());
    String extension = getImageExtension();
    ExampleFileFilter filter = new ExampleFileFilter(extension, m_jpeg.isSelected() ? "JPEG" : "PNG");
    fc.setFileFilter(filter);
    if (fc.showSaveDialog(getOwner()) != JFileChooser.APPROVE_OPTION)
      return;
    File file = fc.getSelectedFile();
    // The extension is added only when it is missing, ignoring case. "chart" becomes "chart.png"
    // and "chart.PNG" is kept, but "chart.jpg" with PNG chosen becomes "chart.jpg.png".
    if (!extension.equals(filter.getExtension(file)))
      file = new File(file.getAbsolutePath() + "." + extension);
    writeImage(chart, file, m_jpeg.isSelected() ? "jpeg" : "png");
  }

  /**
   * Draws the component on a white image of its size (or its preferred size when it is not laid
   * out) and writes the image in the given format.
   */
  public static void writeImage(JComponent chart, File file, String format) throws Exception
  {
    int width = chart.getWidth();
    int height = chart.getHeight();
    // A component that was never laid out has zero size, so its preferred size is used instead.
    // Each side is at least 1 pixel because BufferedImage rejects zero or negative dimensions.
    if (width <= 0 || height <= 0)
    {
      Dimension size = chart.getPreferredSize();
      width = Math.max(1, size.width);
      height = Math.max(1, size.height);
      chart.setSize(width, height);
      chart.doLayout();
    }
    // An image type without alpha is used, so it can be written as JPEG as well as PNG. The white
    // fill gives the transparent chart areas a background.
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    try
    {
      g.setColor(Color.white);
      g.fillRect(0, 0, width, height);
      chart.paint(g);
    }
    finally
    {
      g.dispose();
    }
    // ImageIO.write returns false when no writer handles the format, and that is turned into an
    // exception.
    if (!ImageIO.write(image, format, file))
      throw new Exception("No image writer for the format " + format);
  }
}
