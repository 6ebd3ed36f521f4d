package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;

/**
 * Lists the problems found in a table chosen for an apply or test activity: a row per column
 * with its severity, name, data type and message. With errors the table is not accepted; with
 * warnings only it is.
 */
public class ApplySourceValidationPanel extends GriddedPanel
{
  public ApplySourceValidationPanel(DefaultTableModel messages, boolean hasError)
  {
    super();
    // The intro depends on the outcome: the errors text when the table is rejected, the warnings
    // text otherwise.
    String intro = DM4JResourceUtilities.getActivityUIString(
      hasError ? "VALIDATION_MSG_ERRORS" : "VALIDATION_MSG_WARNINGS");
    addFilledComponent(new JLabel(DM4JResourceUtilities.wrapInHTML(intro)), TOP_DESC, 0, 0, 1, 1,
                       GridBagConstraints.HORIZONTAL);
    SourceValidationMsgTable table = new SourceValidationMsgTable();
    table.setModel(messages);
    String[] headers = { "VALIDATION_DLG_COL_ICON", "VALIDATION_DLG_COL_NAME",
                         "VALIDATION_DLG_COL_TYPE", "VALIDATION_DLG_COL_MSG" };
    // Bounded by both counts, so a model with fewer than four columns leaves the remaining headers
    // unused, and any extra columns keep whatever header they had.
    for (int i = 0; i < headers.length && i < table.getColumnCount(); i++)
    {
      table.getColumnModel().getColumn(i).setHeaderValue(
        DM4JResourceUtilities.getActivityUIString(headers[i]));
    }
    if (table.getColumnCount() > 0)
    {
      // The first column holds the severity icon, so it is capped at 40 pixels; the check keeps an
      // empty model from failing here.
      table.getColumnModel().getColumn(0).setMaxWidth(40);
    }
    addFilledComponent(new JScrollPane(table), new Insets(5, 10, 10, 10), 1, 0, 1, 1,
                       GridBagConstraints.BOTH);
  }
}
