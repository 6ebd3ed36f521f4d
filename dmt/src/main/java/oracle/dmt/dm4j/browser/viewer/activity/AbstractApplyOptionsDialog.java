package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.ApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.PredictionValueSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Base of the apply option dialogs. The apply output holds the most probable prediction, the top
 * N predictions or the predictions of the values chosen in a table, where each chosen value also
 * gets the name of its output column. Subclasses tell which values the model predicts and may add
 * pages of their own.
 */
public abstract class AbstractApplyOptionsDialog extends AbstractActivityOptionsDialog
{
  protected ApplyStepOptions m_options;
  protected ApplyStepOptions m_copy;
  protected AbstractActivity m_activity;

  private JRadioButton m_radioProbable;
  private JRadioButton m_radioTopN;
  private JRadioButton m_radioSpecific;
  private JTextField m_txtTopN;
  private PredictionTableModel m_predictions = new PredictionTableModel();
  private JTable m_table;
  private boolean m_predictionsLoaded = false;

  /**
   * @param copy the options as they were when the dialog opened, put back on Cancel
   */
  protected AbstractApplyOptionsDialog(DM4JDialog parent, String titleKey, BrowserContext context,
                                       boolean isComplete, ApplyStepOptions copy)
  {
    super(parent, titleKey, isComplete);
    m_activity = context.getActivity();
    // When no model name is set, the options take the name of the mining object the dialog was
    // opened on.
    m_options = (ApplyStepOptions)context.getOptions();
    m_copy = copy;
    if (m_options.getModelName() == null)
      m_options.setModelName(context.getMiningObjectName());
  }

  /**
   * Builds the apply option page and the pages of the subclass and shows the dialog.
   *
   * @param instructionsKey activity text above the options
   * @param optionKeys labels of the most probable, top N and specific value options
   */
  protected void open(String instructionsKey, String[] optionKeys, Dimension size)
  {
    OptionsForm form = new OptionsForm();
    form.addDescription(activityLabel(instructionsKey));
    // optionKeys must have at least three entries, in this order: most probable, top N, specific
    // values.
    JRadioButton[] radios = form.addRadios(null, optionKeys);
    m_radioProbable = radios[0];
    m_radioTopN = radios[1];
    m_radioSpecific = radios[2];
    m_txtTopN = form.addField("APPLY_OPTION_TOPN_VALUE");
    m_table = form.addTable(m_predictions);
    ActionListener enabler = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          enableFields();
        }
      };
    // setSelected in loadSettings fires no ActionEvent, so loadSettings calls enableFields itself.
    for (int i = 0; i < radios.length; i++)
      radios[i].addActionListener(enabler);

    JComponent[] pages = createPages();
    // Without extra pages, the form is shown on its own with no tabs.
    if (pages.length == 0)
    {
      open(form, size, "dm4j_mining_activity_options_html");
    }
    else
    {
      JTabbedPane tabs = new JTabbedPane();
      tabs.addTab(label("OPTION_APPLY_OPTIONS_TAB_TITLE"), form);
      for (int i = 0; i < pages.length; i++)
        tabs.addTab(pages[i].getName(), pages[i]);
      open(tabs, size, "dm4j_mining_activity_options_html");
    }
  }

  private void enableFields()
  {
    m_txtTopN.setEnabled(m_radioTopN.isSelected());
    boolean specific = m_radioSpecific.isSelected();
    m_table.setEnabled(specific);
    // The values are read only when Specific is first chosen, not every time the dialog opens.
    if (specific && !m_predictionsLoaded)
      loadPredictions();
  }

  /**
   * Reads the values the model predicts, marking the ones the options chose.
   */
  private void loadPredictions()
  {
    // The flag is set before reading, so a null source is not read again until loadSettings runs.
    m_predictionsLoaded = true;
    m_predictions.setSource(createPredictionSource());
  }

  /**
   * @return the values the model predicts, with the chosen ones and their column names marked;
   *         null when they cannot be read
   */
  protected abstract PredictionValueSource createPredictionSource();

  /**
   * @return the extra pages; each page's name is its tab title
   */
  protected JComponent[] createPages()
  {
    return new JComponent[0];
  }

  protected void loadSettings()
  {
    String option = m_options.getCurApplyOption();
    if (ApplyStepOptions.SPECIFIC_TARGETS.equals(option))
      m_radioSpecific.setSelected(true);
    else if (ApplyStepOptions.PROBABLE_TARGET.equals(option))
      m_radioProbable.setSelected(true);
    else
      m_radioTopN.setSelected(true);
    m_txtTopN.setText(text(m_options.getCurNumberOfTopNPredictions()));
    // Clearing the table here makes the values be read again after Restore, with the restored
    // choices marked.
    m_predictionsLoaded = false;
    m_predictions.setSource(null);
    enableFields();
  }

  protected void storeSettings() throws Exception
  {
    if (m_radioSpecific.isSelected())
    {
      m_options.setCurApplyOption(ApplyStepOptions.SPECIFIC_TARGETS);
      // If the table was never read, or its source is null, the stored predictions and column
      // names stay as they were.
      if (m_predictions.getSource() != null)
      {
        m_options.setCurPredictions(m_predictions.getIncludedValues());
        m_options.setCurPredictionColumns(m_predictions.getPredictionColumns());
      }
    }
    else if (m_radioProbable.isSelected())
    {
      m_options.setCurApplyOption(ApplyStepOptions.PROBABLE_TARGET);
    }
    else
    {
      m_options.setCurApplyOption(ApplyStepOptions.TOPN_TARGETS);
    }
    // The top N field is stored whatever option is chosen. An empty field stores null; text that
    // is not a number ends the OK with INVALID_NUMBER.
    m_options.setCurNumberOfTopNPredictions(integerOf(m_txtTopN));
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    m_options.restoreSettings(m_copy);
  }

  /**
   * Goes back to the options kept in the apply activity.
   */
  protected void restoreDefaultSettings()
  {
    // For any other activity, Restore changes nothing, but loadSettings still reloads the fields.
    if (m_activity instanceof oracle.dmt.dm4j.activity.AbstractApplyActivity)
      m_options.restoreToDefaultSettings((oracle.dmt.dm4j.activity.AbstractApplyActivity)m_activity);
  }

  /**
   * The predicted values: whether each is chosen, the value and the name of its output column.
   */
  static class PredictionTableModel extends AbstractTableModel
  {
    private PredictionValueSource m_source;

    void setSource(PredictionValueSource source)
    {
      m_source = source;
      fireTableDataChanged();
    }

    PredictionValueSource getSource()
    {
      return m_source;
    }

    Vector getIncludedValues()
    {
      Vector values = new Vector();
      // With no source, getRowCount is 0, so the source is never touched.
      for (int row = 0; row < getRowCount(); row++)
      {
        if (m_source.isIncluded(row))
          values.add(m_source.getData(PredictionValueSource.VALUE, row));
      }
      return values;
    }

    /** @return the column names of all values, by value */
    HashMap getPredictionColumns()
    {
      // Every value is included, chosen or not, mapped to its output column name.
      HashMap columns = new HashMap();
      for (int row = 0; row < getRowCount(); row++)
      {
        columns.put(m_source.getData(PredictionValueSource.VALUE, row),
                    m_source.getData(PredictionValueSource.ALIAS, row));
      }
      return columns;
    }

    public int getRowCount()
    {
      return (m_source == null) ? 0 : m_source.getRowCount();
    }

    public int getColumnCount()
    {
      return 3;
    }

    public String getColumnName(int column)
    {
      if (m_source != null && m_source.getColumnDataSource() != null)
      {
        Object name = m_source.getColumnDataSource().getData(column);
        if (name != null)
          return name.toString();
      }
      return "";
    }

    public Class getColumnClass(int column)
    {
      // Boolean makes the JTable draw and edit the include column as a check box.
      return (column == PredictionValueSource.INCLUDE) ? Boolean.class : Object.class;
    }

    public Object getValueAt(int row, int column)
    {
      if (column == PredictionValueSource.INCLUDE)
        return Boolean.valueOf(m_source.isIncluded(row));
      return m_source.getData(column, row);
    }

    public boolean isCellEditable(int row, int column)
    {
      return column != PredictionValueSource.VALUE;
    }

    public void setValueAt(Object value, int row, int column)
    {
      if (column == PredictionValueSource.ALIAS)
      {
        String alias = (value == null) ? "" : value.toString().trim();
        // A blank name is ignored, so the value keeps its old column name.
        if (alias.length() > 0)
          m_source.setData(column, row, alias);
      }
      else if (column == PredictionValueSource.INCLUDE)
      {
        // Anything other than Boolean.TRUE unchecks the value.
        m_source.setData(column, row, Boolean.valueOf(Boolean.TRUE.equals(value)));
      }
      fireTableRowsUpdated(row, row);
    }
  }
}
