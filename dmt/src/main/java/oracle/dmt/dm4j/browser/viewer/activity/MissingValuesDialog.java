/*
 * Edits the missing-value treatment for numerical and categorical attributes on two tabs. Each tab
 * has a radio pair, where option code 1 means a statistic and 2 means a custom value. enableFields
 * keeps only the chosen radio's input enabled. The options object is passed in directly and edited
 * in place, with a copy kept for rollbackSettings. Defaults are rebuilt from the options' activity
 * type.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.steps.MissingValuesStepOptions;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Options of the missing values step, for numerical and for categorical attributes: replace a
 * missing value with a statistic of the attribute (option 1: mean, minimum or maximum; mode) or
 * with a custom value (option 2).
 */
public class MissingValuesDialog extends AbstractActivityOptionsDialog
{
  private MissingValuesStepOptions m_options;
  /**
   * Snapshot of the options taken before editing.
   */
  private MissingValuesStepOptions m_copy;

  private JRadioButton m_radioNumStatistic;
  private JRadioButton m_radioNumCustom;
  /**
   * The items are display labels. storeSettings saves the selected label text as the treatment,
   * and loadSettings selects by that stored string.
   */
  private JComboBox m_comboNumStatistic =
    new JComboBox(new String[] { label("MEAN"), label("MIN"), label("MAX") });
  private JTextField m_txtNumCustom;
  private JRadioButton m_radioCatStatistic;
  private JRadioButton m_radioCatCustom;
  /**
   * Holds a single item, so a categorical statistic is always the mode.
   */
  private JComboBox m_comboCatStatistic = new JComboBox(new String[] { label("MODE") });
  private JTextField m_txtCatCustom;

  public MissingValuesDialog(DM4JDialog parent, MissingValuesStepOptions options, boolean isComplete)
  {
    super(parent, "OPTION_MISSING_VALUES_DLG_TITLE", isComplete);
    m_options = options;
    m_copy = new MissingValuesStepOptions(options);

    OptionsForm numerical = new OptionsForm();
    numerical.addDescription(label("MISSING_VALUES_NUMERICAL_STRATEGY_DIALOG_DESCRIPTION"));
    // addRadios returns the buttons in key order: index 0 is the statistic choice and index 1 the
    // custom-value choice.
    JRadioButton[] radios =
      numerical.addRadios(null, new String[] { "MISSING_VALUES_NUMERICAL_STRATEGY_REPLACE_WITH",
                                               "MISSING_VALUES_NUMERICAL_STRATEGY_REPLACE_WITH_CUSTOM_VALUE" });
    m_radioNumStatistic = radios[0];
    m_radioNumCustom = radios[1];
    numerical.addRow("MISSING_VALUES_NUMERICAL_STRATEGY_REPLACE_WITH", m_comboNumStatistic);
    m_txtNumCustom = numerical.addField("MISSING_VALUES_NUMERICAL_STRATEGY_REPLACE_WITH_CUSTOM_VALUE");
    numerical.finish();

    OptionsForm categorical = new OptionsForm();
    categorical.addDescription(label("MISSING_VALUES_CATEGORICAL_STRATEGY_DIALOG_DESCRIPTION"));
    radios =
      categorical.addRadios(null, new String[] { "MISSING_VALUES_CATEGORICAL_STRATEGY_REPLACE_WITH",
                                                 "MISSING_VALUES_CATEGORICAL_STRATEGY_REPLACE_WITH_CUSTOM_VALUE" });
    m_radioCatStatistic = radios[0];
    m_radioCatCustom = radios[1];
    categorical.addRow("MISSING_VALUES_CATEGORICAL_STRATEGY_REPLACE_WITH", m_comboCatStatistic);
    m_txtCatCustom = categorical.addField("MISSING_VALUES_CATEGORICAL_STRATEGY_REPLACE_WITH_CUSTOM_VALUE");
    categorical.finish();

    // One listener on all four radios re-evaluates every field, whichever radio fired.
    ActionListener enabler = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          enableFields();
        }
      };
    m_radioNumStatistic.addActionListener(enabler);
    m_radioNumCustom.addActionListener(enabler);
    m_radioCatStatistic.addActionListener(enabler);
    m_radioCatCustom.addActionListener(enabler);

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(label("NUMERICAL"), numerical);
    tabs.addTab(label("CATEGORICAL"), categorical);
    open(tabs, new Dimension(480, 340), "dm4j_mining_activity_options_html");
  }

  private void enableFields()
  {
    m_comboNumStatistic.setEnabled(m_radioNumStatistic.isSelected());
    m_txtNumCustom.setEnabled(m_radioNumCustom.isSelected());
    m_comboCatStatistic.setEnabled(m_radioCatStatistic.isSelected());
    m_txtCatCustom.setEnabled(m_radioCatCustom.isSelected());
  }

  protected void loadSettings()
  {
    // Any option other than 1, including 0, shows the custom radio and resets the combo to its
    // first item.
    if (m_options.getNumericalMissingValueOption() == 1)
    {
      m_radioNumStatistic.setSelected(true);
      select(m_comboNumStatistic, m_options.getNumericalMissingValueTreatment());
    }
    else
    {
      m_radioNumCustom.setSelected(true);
      m_comboNumStatistic.setSelectedIndex(0);
    }
    // The custom value is loaded whichever radio is chosen, so it is already in the field when the
    // user switches radios.
    m_txtNumCustom.setText(text(m_options.getNumericalMissingValueCustomValue()));
    if (m_options.getCategoricalMissingValueOption() == 1)
      m_radioCatStatistic.setSelected(true);
    else
      m_radioCatCustom.setSelected(true);
    // Always index 0 because mode is the only statistic. The stored categorical treatment is not
    // read.
    m_comboCatStatistic.setSelectedIndex(0);
    m_txtCatCustom.setText(text(m_options.getCategoricalMissingValueCustomValue()));
    // Called explicitly because setSelected does not fire ActionEvents, so the listener has not
    // updated the enabled state.
    enableFields();
  }

  protected void storeSettings() throws Exception
  {
    // Only the chosen branch writes its value. The unused value, such as an old custom number,
    // stays in the options.
    if (m_radioNumStatistic.isSelected())
    {
      m_options.setNumericalMissingValueOption(1);
      m_options.setNumericalMissingValueTreatment((String)m_comboNumStatistic.getSelectedItem());
    }
    else
    {
      m_options.setNumericalMissingValueOption(2);
      // The option is already 2 if doubleOf throws here.
      m_options.setNumericalMissingValueCustomValue(doubleOf(m_txtNumCustom));
    }
    if (m_radioCatStatistic.isSelected())
    {
      m_options.setCategoricalMissingValueOption(1);
      m_options.setCategoricalMissingValueTreatment((String)m_comboCatStatistic.getSelectedItem());
    }
    else
    {
      // The text is trimmed and a blank entry is stored as null. For example, "  " gives null and
      // " n/a " gives "n/a".
      String value = m_txtCatCustom.getText().trim();
      m_options.setCategoricalMissingValueOption(2);
      m_options.setCategoricalMissingValueCustomValue(value.length() == 0 ? null : value);
    }
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    // Restores the snapshot taken in the constructor.
    m_options.restoreSettings(m_copy);
  }

  protected void restoreDefaultSettings()
  {
    // Defaults come from the activity type held by the options, not from an activity object.
    m_options.init(m_options.getActivityType());
  }
}
