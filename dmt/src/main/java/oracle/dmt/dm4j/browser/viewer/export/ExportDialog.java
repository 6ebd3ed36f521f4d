package oracle.dmt.dm4j.browser.viewer.export;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JTable;

import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;

/**
 * Modal dialog that asks for the export format (CSV or delimited text) and delimiter of a table
 * export; it is shown when it is created. When it was closed with OK, export asks for the file
 * and writes the table's rows to it.
 */
public class ExportDialog extends DM4JDialog
{
  private static final int OK_CANCEL_HELP = 7;

  private ExportPanel m_panel;

  public ExportDialog(Frame owner, String title) throws Exception
  {
    super(owner, title, OK_CANCEL_HELP);
    // The panel is given this dialog so that it can listen to the dialog's buttons.
    m_panel = new ExportPanel(this);
    DialogUtilities.displayDialog(this, m_panel, new Dimension(420, 260),
                                  "dm4j_browser_export_html");
  }

  public ExportPanel getExportPanel()
  {
    return m_panel;
  }

  public void export(Dm4jSpreadTable table) throws Exception
  {
    m_panel.export(table);
  }

  public void export(JTable table) throws Exception
  {
    m_panel.export(table);
  }

  /**
   * Exports a spread table or a table; for any other component only the file is asked for.
   */
  public void export(Object component) throws Exception
  {
    // Spread tables are tested first and take their own path. Any other object only gets a file
    // prompt.
    if (component instanceof Dm4jSpreadTable)
      m_panel.export((Dm4jSpreadTable)component);
    else if (component instanceof JTable)
      m_panel.export((JTable)component);
    else
      m_panel.export(component);
  }

  /**
   * Asks for the file of a later exportWithExistingNameSpecification; false when cancelled.
   */
  public boolean specifyFileNameAndLocation()
  {
    // The chosen file stays in the panel for exportWithExistingNameSpecification.
    return m_panel.specifyFileNameAndLocation();
  }

  public void exportWithExistingNameSpecification(JTable table) throws Exception
  {
    // Call this only after specifyFileNameAndLocation returned true, when the panel holds the
    // file.
    m_panel.exportWithExistingNameSpecification(table);
  }
}
