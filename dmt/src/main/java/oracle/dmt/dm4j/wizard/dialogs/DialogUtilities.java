package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

import oracle.bali.ewt.model.TwoDModel;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * Shows dialogs and the validations of a step to the user.
 */
public class DialogUtilities
{
  /**
   * Only static helpers; never instantiated.
   */
  private DialogUtilities()
  {
  }

  /**
   * Shows the validations. Errors are shown and keep the user where he is; warnings and
   * informations are shown, and for warnings the user chooses whether to go on.
   *
   * @param validations StateValidation objects
   * @param event the OK event of a DM4JDialog, cancelled when the user may not go on; may be null
   * @param parent owner of the message dialog
   * @return true when the user may go on
   */
  public static boolean displayValidations(Vector validations, DM4JEvent event, Component parent)
  {
    // With nothing to show, the user may go on and event is untouched.
    if (validations == null || validations.isEmpty())
    {
      return true;
    }
    boolean proceed;
    String title = ResourceUtilities.getUILabel("WIZARD_VALIDATION_TITLE");
    // Errors take precedence: warnings and informations in the same list are not shown then.
    if (ValidationUtil.validationsContainsErrors(validations))
    {
      String text = listMessages(validations, StateValidation.ERROR,
                                 ResourceUtilities.getUILabel("VALIDATION_ERRORS_HEADER"));
      JOptionPane.showMessageDialog(parent, createMessageArea(text), title, JOptionPane.ERROR_MESSAGE);
      proceed = false;
    }
    else if (!StateValidation.getWarningValidations(validations).isEmpty())
    {
      String text = listMessages(validations, StateValidation.WARNING,
                                 ResourceUtilities.getUILabel("VALIDATION_WARNINGS_HEADER")) +
                    "\n" + ResourceUtilities.getUILabel("VALIDATION_WARNINGS_CONTINUE");
      // Closing the confirm box counts as No.
      int answer = JOptionPane.showConfirmDialog(parent, createMessageArea(text), title,
                                                 JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      proceed = (answer == JOptionPane.YES_OPTION);
    }
    else
    {
      // Informations get no header.
      String text = listMessages(validations, StateValidation.INFORMATION, "");
      JOptionPane.showMessageDialog(parent, createMessageArea(text), title,
                                    JOptionPane.INFORMATION_MESSAGE);
      proceed = true;
    }
    // Only a refusal cancels the event, so an earlier cancel by another listener is never undone.
    if (!proceed && event != null)
    {
      event.cancel();
    }
    return proceed;
  }

  private static String listMessages(Vector validations, String validationType, String header)
  {
    StringBuffer text = new StringBuffer();
    // An empty header adds no blank lines.
    if (header.length() > 0)
    {
      text.append(header).append("\n\n");
    }
    for (int i = 0; i < validations.size(); i++)
    {
      Object item = validations.elementAt(i);
      // Entries that are not StateValidation are skipped.
      if (item instanceof StateValidation &&
          validationType.equals(((StateValidation)item).getValidationType()))
      {
        text.append("- ").append(((StateValidation)item).getDescription()).append("\n");
      }
    }
    return text.toString();
  }

  private static Component createMessageArea(String text)
  {
    JTextArea area = new JTextArea(text);
    area.setEditable(false);
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
    area.setOpaque(false);
    area.setColumns(50);
    // Rows are the newline count plus one, kept between 3 and 15. Two lines give 3 rows, 6 give 7,
    // 40 give 15, and longer text scrolls.
    area.setRows(Math.min(15, Math.max(3, area.getLineCount() + 1)));
    JScrollPane scroll = new JScrollPane(area);
    scroll.setBorder(null);
    return scroll;
  }

  /**
   * Tells the user of an unexpected failure, with the exception's message and stack trace.
   */
  public static void createSystemErrorDialog(Component parent, Exception ex)
  {
    StringWriter trace = new StringWriter();
    // A null exception gives an empty trace and no message text.
    if (ex != null)
    {
      ex.printStackTrace(new PrintWriter(trace));
    }
    String message = ResourceUtilities.getstateExceptionMessage("SYSTEM_ERROR") + "\n\n" +
                     (ex == null ? "" : String.valueOf(ex.getMessage()));
    JTextArea details = new JTextArea(trace.toString(), 10, 60);
    details.setEditable(false);
    Object[] content = { message, new JScrollPane(details) };
    JOptionPane.showMessageDialog(parent, content, ResourceUtilities.getUILabel("ERROR_DIALOG_TITLE"),
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Tells the user of a mistake; the message is the state exception text of the key.
   */
  public static void createUIErrorDialog(Component parent, String messageKey)
  {
    JOptionPane.showMessageDialog(parent, ResourceUtilities.getstateExceptionMessage(messageKey),
                                  ResourceUtilities.getUILabel("ERROR_DIALOG_TITLE"),
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Puts the panel into the dialog, sizes and centres it over its owner, and shows it.
   */
  public static void displayDialog(DM4JDialog dialog, JComponent panel, Dimension size, String helpTopic)
  {
    displayDialog(dialog, panel, size, helpTopic, true);
  }

  /**
   * @param modal false shows the dialog without blocking the caller
   */
  public static void displayDialog(DM4JDialog dialog, JComponent panel, Dimension size,
                                   String helpTopic, boolean modal)
  {
    dialog.setDialogPanel(panel);
    dialog.setHelpTopic(helpTopic);
    // Set before setVisible, which then blocks the caller until the dialog closes.
    dialog.setModal(modal);
    // A null size packs the dialog to its panel's preferred size.
    if (size != null)
    {
      dialog.setSize(size);
    }
    else
    {
      dialog.pack();
    }
    dialog.setLocationRelativeTo(dialog.getOwner());
    dialog.setVisible(true);
  }

  /**
   * A table over a two-dimensional model of the data sources; only the given columns can be
   * edited, and an edited number is stored as a Double.
   */
  static JTable createModelTable(final TwoDModel model, final int[] editableColumns,
                                 final String[] columnNames)
  {
    JTable table = new JTable(new AbstractTableModel()
      {
        public int getRowCount()
        {
          return model.getRowCount();
        }

        public int getColumnCount()
        {
          return columnNames.length;
        }

        public String getColumnName(int column)
        {
          return columnNames[column];
        }

        public Object getValueAt(int row, int column)
        {
          // The model is addressed column first.
          return model.getData(column, row);
        }

        // An empty array makes every cell read-only.
        public boolean isCellEditable(int row, int column)
        {
          for (int i = 0; i < editableColumns.length; i++)
          {
            if (editableColumns[i] == column)
            {
              return true;
            }
          }
          return false;
        }

        public void setValueAt(Object value, int row, int column)
        {
          Object stored = value;
          // Text that parses as a number is stored as a Double; " 2.5 " becomes 2.5. Other text is
          // stored unchanged.
          if (value instanceof String)
          {
            try
            {
              stored = Double.valueOf(((String)value).trim());
            }
            catch (NumberFormatException ex)
            {
              stored = value;
            }
          }
          model.setData(column, row, stored);
          fireTableCellUpdated(row, column);
        }
      });
    // Focus leaving the table commits a pending edit, so the typed value reaches the model.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    return table;
  }
}
