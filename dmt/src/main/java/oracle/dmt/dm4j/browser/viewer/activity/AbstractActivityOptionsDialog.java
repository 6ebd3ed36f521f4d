package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
 * Base of the option dialogs of the activity steps. A subclass builds its fields in its
 * constructor and then calls open, which loads the step options into the fields and shows the
 * dialog modally. OK writes the fields into the options and validates them; the dialog stays open
 * while there are errors or the user declines the warnings. Cancel puts back the options as they
 * were when the dialog opened. A step that has already run (isComplete) gets no Restore button.
 */
public abstract class AbstractActivityOptionsDialog extends DM4JDialog
{
  /** OK, Cancel and Help buttons */
  protected static final int BUTTONS = 7;

  /**
   * True when the step has already run. It is fixed at construction, and open reads it to leave
   * out the Restore button.
   */
  protected final boolean m_isComplete;

  private JButton m_butRestore = new JButton();

  protected AbstractActivityOptionsDialog(DM4JDialog parent, String titleKey, boolean isComplete)
  {
    super(parent, label(titleKey), BUTTONS);
    m_isComplete = isComplete;
  }

  /**
   * Loads the options into the fields and shows the dialog; returns when it is closed.
   */
  protected void open(JComponent content, Dimension size, String helpTopic)
  {
    // Restore is offered only before the step has run, and only when the subclass has defaults to
    // go back to.
    if (!m_isComplete && supportsRestore())
    {
      m_butRestore.setText(label("RESTORE_BUTTON"));
      m_butRestore.setMnemonic(ResourceUtilities.getUIMnemonic("RESTORE_BUTTON"));
      m_butRestore.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // Restore changes the options first, then reloads every field so the dialog shows the
            // defaults.
            restoreDefaultSettings();
            loadSettings();
          }
        });
      addCustomButton(m_butRestore);
    }
    // The fields are filled before the dialog is shown, because displayDialog returns only after
    // it closes.
    loadSettings();
    addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          buttonPressed(e);
        }
      });
    DialogUtilities.displayDialog(this, content, size, helpTopic);
  }

  private void buttonPressed(ActionEvent e)
  {
    String command = e.getActionCommand();
    if ("ok".equals(command))
    {
      // The dialog is kept open by cancelling the DM4JEvent. A plain ActionEvent gives no way to
      // cancel, so on an error the dialog closes anyway.
      DM4JEvent event = (e instanceof DM4JEvent) ? (DM4JEvent)e : null;
      Vector validations = new Vector();
      try
      {
        // A table cell still being edited holds its text in the editor, not the model. Without
        // this, a value typed into a cell without pressing Enter would be lost before
        // storeSettings reads the models.
        stopEditing(getContentPane());
        storeSettings();
        validateSettings(validations);
      }
      catch (NumberFormatException ex)
      {
        // This comes from integerOf, longOf or doubleOf on a field that does not hold a number.
        // The user sees a message and the dialog stays open.
        DialogUtilities.createUIErrorDialog(this, "INVALID_NUMBER");
        if (event != null)
          event.cancel();
        return;
      }
      catch (Exception ex)
      {
        DialogUtilities.createSystemErrorDialog(this, ex);
        if (event != null)
          event.cancel();
        return;
      }
      // The validations decide here whether OK closes the dialog.
      DialogUtilities.displayValidations(validations, event, this);
    }
    else if ("cancel".equals(command))
    {
      // Cancel puts back the options, because storeSettings may already have changed them during
      // an OK that failed validation.
      rollbackSettings();
    }
  }

  /**
   * Ends the editing of table cells, so the edited values reach the table models.
   */
  private static void stopEditing(java.awt.Container container)
  {
    Component[] children = container.getComponents();
    for (int i = 0; i < children.length; i++)
    {
      // A JTable is handled before the Container test; otherwise it would be searched as an
      // ordinary container. Tables inside scroll panes and on hidden tabs of a JTabbedPane are
      // reached through the recursion.
      if (children[i] instanceof JTable)
      {
        JTable table = (JTable)children[i];
        if (table.isEditing())
          table.getCellEditor().stopCellEditing();
      }
      else if (children[i] instanceof java.awt.Container)
      {
        stopEditing((java.awt.Container)children[i]);
      }
    }
  }

  /** Puts the options into the fields. */
  protected abstract void loadSettings();

  /**
   * Writes the fields into the options.
   * @throws NumberFormatException when a field does not hold a number
   */
  protected abstract void storeSettings() throws Exception;

  /** Adds the validations of the options. */
  protected abstract void validateSettings(Vector validations) throws Exception;

  /** Puts back the options as they were when the dialog opened. */
  protected abstract void rollbackSettings();

  /** @return true when the options have defaults the Restore button goes back to */
  protected boolean supportsRestore()
  {
    return true;
  }

  /** Sets the options to their defaults; loadSettings follows. */
  protected void restoreDefaultSettings()
  {
  }

  //==========================================================================
  // text and number helpers
  //==========================================================================

  /**
   * @return the wizard label of the key, else its activity text, else the key itself
   */
  public static String label(String key)
  {
    String text = ResourceUtilities.getUILabel(key);
    // A label equal to its key is treated as missing, so the activity texts are tried next.
    if (text.equals(key))
    {
      try
      {
        return DM4JResourceUtilities.getActivityUIString(key);
      }
      catch (MissingResourceException ex)
      {
        // neither the wizard nor the activity texts have it
      }
    }
    return text;
  }

  /**
   * @return the activity text of the key, or the wizard label when the activity texts lack it
   */
  public static String activityLabel(String key)
  {
    // This is the reverse order of label: activity texts come first, then the wizard label, then
    // the key itself.
    try
    {
      return DM4JResourceUtilities.getActivityUIString(key);
    }
    catch (MissingResourceException ex)
    {
      return label(key);
    }
  }

  static String text(Object value)
  {
    return (value == null) ? "" : value.toString();
  }

  /** @return null for an empty field */
  static Integer integerOf(JTextField field)
  {
    String value = field.getText().trim();
    // The text is trimmed first, so " 12 " gives 12. Text that is not a number throws
    // NumberFormatException, which buttonPressed reports as INVALID_NUMBER.
    return (value.length() == 0) ? null : Integer.valueOf(value);
  }

  /** @return null for an empty field */
  static Long longOf(JTextField field)
  {
    String value = field.getText().trim();
    return (value.length() == 0) ? null : Long.valueOf(value);
  }

  /** @return null for an empty field */
  static Double doubleOf(JTextField field)
  {
    String value = field.getText().trim();
    return (value.length() == 0) ? null : Double.valueOf(value);
  }

  /**
   * @return the values of the map's keys as sorted strings; empty for a null map
   */
  public static Vector sortedKeys(HashMap map)
  {
    Vector keys = new Vector();
    if (map != null)
    {
      // Null keys are skipped. The other keys become strings, so they sort as text: 10 comes
      // before 9.
      for (Iterator it = map.keySet().iterator(); it.hasNext(); )
      {
        Object key = it.next();
        if (key != null)
          keys.add(key.toString());
      }
      Collections.sort(keys);
    }
    return keys;
  }

  /**
   * Selects the item equal to the value, or the first item when none is.
   */
  static void select(JComboBox combo, Object value)
  {
    for (int i = 0; i < combo.getItemCount(); i++)
    {
      // A null value matches no item, so the first item is selected.
      if (combo.getItemAt(i).equals(value))
      {
        combo.setSelectedIndex(i);
        return;
      }
    }
    // An empty combo is left with no selection.
    if (combo.getItemCount() > 0)
      combo.setSelectedIndex(0);
  }

  //==========================================================================
  // Form: a panel of labelled rows
  //==========================================================================

  /**
   * A panel of rows: a description across the panel, then labels in the first column and their
   * fields in the second.
   */
  public static class OptionsForm extends GriddedPanel
  {
    /**
     * This is the next free grid row. Every add method takes it and moves it on, so rows appear in
     * call order.
     */
    private int m_row = 0;

    public void addDescription(String text)
    {
      JTextArea area = new JTextArea(text);
      area.setEditable(false);
      area.setFocusable(false);
      area.setLineWrap(true);
      area.setWrapStyleWord(true);
      area.setOpaque(false);
      // Forty columns give the wrapping text area a preferred width. Without it, the area has no
      // width to wrap lines at.
      area.setColumns(40);
      // The description spans three grid columns, across the labels and the fields.
      addFilledComponent(area, TOP_DESC, m_row++, 0, 3, 1, GridBagConstraints.HORIZONTAL);
    }

    /** Adds a labelled field of about ten characters. */
    public JTextField addField(String labelKey)
    {
      JTextField field = new JTextField(10);
      // kept at its width when the form is narrower than it would like
      field.setMinimumSize(field.getPreferredSize());
      addRow(labelKey, field);
      return field;
    }

    /** Adds the component under the label of the key. */
    public void addRow(String labelKey, JComponent field)
    {
      JLabel lbl = new JLabel(label(labelKey));
      lbl.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic(labelKey));
      lbl.setLabelFor(field);
      addComponent(lbl, COL1_LABEL, m_row, 0);
      // The label and its field share one row; the row count advances only after the field is
      // placed.
      addComponent(field, COL_VALUE, m_row++, 1);
    }

    /** Adds a hint under the field of the previous row. */
    public void addHint(String text)
    {
      // The hint takes a row of its own, in the field column only.
      addComponent(new JLabel(text), COL_VALUE_BOTTOM_HINT, m_row++, 1);
    }

    public JCheckBox addCheck(String labelKey)
    {
      JCheckBox check = new JCheckBox(label(labelKey));
      check.setMnemonic(ResourceUtilities.getUIMnemonic(labelKey));
      addComponent(check, COL1_CONTROL, m_row++, 0, 3, 1);
      return check;
    }

    /**
     * Adds radio buttons of one group, one per row, under a label of the first key (null for
     * none).
     */
    public JRadioButton[] addRadios(String labelKey, String[] keys)
    {
      if (labelKey != null)
        addComponent(new JLabel(label(labelKey)), COL1_LABEL, m_row++, 0, 3, 1);
      ButtonGroup group = new ButtonGroup();
      JRadioButton[] radios = new JRadioButton[keys.length];
      for (int i = 0; i < keys.length; i++)
      {
        radios[i] = new JRadioButton(label(keys[i]));
        radios[i].setMnemonic(ResourceUtilities.getUIMnemonic(keys[i]));
        group.add(radios[i]);
        // Each radio gets its own row. The ButtonGroup makes choosing one clear the others.
        addComponent(radios[i], labelKey == null ? COL1_CONTROL : COL1_INDENTED1_CONTROL,
                     m_row++, 0, 3, 1);
      }
      return radios;
    }

    /** Adds the component across the panel. */
    public void addWide(Component component)
    {
      addFilledComponent(component, COL1_CONTROL, m_row++, 0, 3, 1, GridBagConstraints.HORIZONTAL);
    }

    /** Adds a table that takes the room left. */
    public JTable addTable(AbstractTableModel model)
    {
      JTable table = new JTable(model);
      table.getTableHeader().setReorderingAllowed(false);
      JScrollPane pane = new JScrollPane(table);
      pane.setPreferredSize(new Dimension(300, 120));
      // LASTINGROUP with BOTH fill lets the table take the spare room of the form.
      addFilledComponent(pane, LASTINGROUP, m_row++, 0, 3, 1, GridBagConstraints.BOTH);
      return table;
    }

    /** Ends the form with a filler that keeps the rows at the top. */
    public void finish()
    {
      // This empty label fills the spare room in both directions, so the rows above stay packed at
      // the top.
      addFilledComponent(new JLabel(), COL1_LABEL, m_row++, 0, 3, 1, GridBagConstraints.BOTH);
    }
  }

  //==========================================================================
  // Table models
  //==========================================================================

  /**
   * Two columns: the target values and a number kept for each (priors or weights). Empty cells
   * stand for no number.
   */
  public static class ValueMapTableModel extends AbstractTableModel
  {
    private Vector m_keys = new Vector();
    private HashMap m_values = new HashMap();
    private String[] m_headers;
    private boolean m_editable = true;

    public ValueMapTableModel(String keyHeader, String valueHeader)
    {
      m_headers = new String[] { keyHeader, valueHeader };
    }

    /** Shows the map; the keys of keys (or of the map when null) are the rows. */
    public void setValues(Vector keys, HashMap values)
    {
      // Without keys, the rows are the map's keys as sorted strings. Given keys must be strings,
      // because values are stored under the string form of each map key.
      m_keys = (keys == null || keys.isEmpty()) ? sortedKeys(values) : new Vector(keys);
      m_values = new HashMap();
      if (values != null)
      {
        for (Iterator it = values.keySet().iterator(); it.hasNext(); )
        {
          Object key = it.next();
          if (key != null)
            m_values.put(key.toString(), values.get(key));
        }
      }
      fireTableDataChanged();
    }

    /** @return the numbers by target value, null when there are no rows */
    public HashMap getValues()
    {
      // No rows gives null, not an empty map. Rows without a number are left out, and map entries
      // with no row are dropped.
      if (m_keys.isEmpty())
        return null;
      HashMap map = new HashMap();
      for (int i = 0; i < m_keys.size(); i++)
      {
        Object value = m_values.get(m_keys.get(i));
        if (value != null)
          map.put(m_keys.get(i), value);
      }
      return map;
    }

    public void setEditable(boolean editable)
    {
      m_editable = editable;
    }

    public int getRowCount()
    {
      return m_keys.size();
    }

    public int getColumnCount()
    {
      return 2;
    }

    public String getColumnName(int column)
    {
      return m_headers[column];
    }

    public Object getValueAt(int row, int column)
    {
      Object key = m_keys.get(row);
      return (column == 0) ? key : m_values.get(key);
    }

    public boolean isCellEditable(int row, int column)
    {
      return m_editable && column == 1;
    }

    public void setValueAt(Object value, int row, int column)
    {
      if (column != 1)
        return;
      // A blank cell clears the number to null. Text that is not a number leaves the old number;
      // the update event still fires, so the cell shows the old value again.
      String number = (value == null) ? "" : value.toString().trim();
      try
      {
        m_values.put(m_keys.get(row), number.length() == 0 ? null : Double.valueOf(number));
      }
      catch (NumberFormatException ex)
      {
        // the cell keeps its old number
      }
      fireTableCellUpdated(row, column);
    }
  }

  /**
   * The cost matrix: a row per actual target value, a column per predicted one. The costs are
   * kept by ClassificationTestMetricStepOptions.costKey; a missing cost is 0 off the diagonal.
   */
  public static class CostTableModel extends AbstractTableModel
  {
    private Vector m_values = new Vector();
    private HashMap m_costs = new HashMap();
    private String m_corner;

    public CostTableModel(String corner)
    {
      m_corner = corner;
    }

    public void setCosts(Vector targetValues, HashMap costs)
    {
      m_values = (targetValues == null) ? new Vector() : new Vector(targetValues);
      m_costs = (costs == null) ? new HashMap() : new HashMap(costs);
      // The column count depends on the number of target values, so the whole structure is
      // refreshed, not only the data.
      fireTableStructureChanged();
    }

    /** @return the costs of every cell, null when there are no target values */
    public HashMap getCosts()
    {
      // Every cell is included, defaults too: two target values give four entries.
      if (m_values.isEmpty())
        return null;
      HashMap costs = new HashMap();
      for (int r = 0; r < m_values.size(); r++)
      {
        for (int c = 0; c < m_values.size(); c++)
        {
          costs.put(key(r, c), getCost(r, c));
        }
      }
      return costs;
    }

    private String key(int row, int column)
    {
      // The target values must be strings, or this cast fails.
      return ClassificationTestMetricStepOptions.costKey((String)m_values.get(row),
                                                          (String)m_values.get(column));
    }

    private Double getCost(int row, int column)
    {
      Object cost = m_costs.get(key(row, column));
      if (cost instanceof Number)
        return new Double(((Number)cost).doubleValue());
      // A missing cost, or one that is not a Number, reads as 0 on the diagonal and 1 off it.
      return new Double(row == column ? 0 : 1);
    }

    public int getRowCount()
    {
      return m_values.size();
    }

    public int getColumnCount()
    {
      // Column 0 holds the actual value. Cost columns are shifted by one, so cost column c is
      // table column c + 1.
      return m_values.size() + 1;
    }

    public String getColumnName(int column)
    {
      return (column == 0) ? m_corner : (String)m_values.get(column - 1);
    }

    public Object getValueAt(int row, int column)
    {
      return (column == 0) ? m_values.get(row) : getCost(row, column - 1);
    }

    public boolean isCellEditable(int row, int column)
    {
      // Diagonal cells are not editable. For example, row 1 meets its own value at column 2.
      return column > 0 && row != column - 1;
    }

    public void setValueAt(Object value, int row, int column)
    {
      if (column == 0)
        return;
      try
      {
        // A null value becomes the text "null", which fails to parse and is ignored. Negative
        // costs are also ignored, so the old cost stays.
        Double cost = Double.valueOf(String.valueOf(value).trim());
        if (cost.doubleValue() >= 0)
          m_costs.put(key(row, column - 1), cost);
      }
      catch (NumberFormatException ex)
      {
        // the cell keeps its old cost
      }
      fireTableCellUpdated(row, column);
    }
  }
}
