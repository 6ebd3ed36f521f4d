/*
 * Edits the options of a normalize step through a form with two radio buttons (min-max or z-score)
 * and a min and a max field. The constructor snapshots the options, builds the form and hooks both
 * radios to enableRange, so the range fields can be edited only while min-max is selected.
 * loadSettings fills the form from the options, and storeSettings writes the form back.
 * validateSettings leaves the checking to the options, and rollbackSettings returns them to the
 * snapshot.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.steps.NormalizeStepOptions;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Options of the normalize step: min-max normalization into a range, or z-score normalization.
 */
public class NormalizeDialog extends AbstractActivityOptionsDialog
{
  private NormalizeStepOptions m_options;
  private NormalizeStepOptions m_copy;

  private JRadioButton m_radioMinMax;
  private JRadioButton m_radioZScore;
  private JTextField m_txtMin;
  private JTextField m_txtMax;

  public NormalizeDialog(DM4JDialog parent, NormalizeStepOptions options, boolean isComplete)
  {
    super(parent, "OPTION_NORMALIZE_DLG_TITLE", isComplete);
    m_options = options;
    // This copy is taken before any edit, so rollback returns the options to their state when the
    // dialog opened.
    m_copy = new NormalizeStepOptions(options);

    OptionsForm form = new OptionsForm();
    form.addDescription(label("NORMALIZE_SETTINGS_STEP_DESCRIPTION"));
    JRadioButton[] radios =
      form.addRadios("NORMALIZATION_OPTIONS_QUESTION",
                     new String[] { "NORMALIZATION_MINMAX_OPTION", "NORMALIZATION_ZSCORE_OPTION" });
    m_radioMinMax = radios[0];
    m_radioZScore = radios[1];
    m_txtMin = form.addField("NORMALIZE_SCHEME_NEW_MIN");
    m_txtMax = form.addField("NORMALIZE_SCHEME_NEW_MAX");
    form.finish();
    ActionListener enabler = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          enableRange();
        }
      };
    m_radioMinMax.addActionListener(enabler);
    m_radioZScore.addActionListener(enabler);
    open(form, new Dimension(440, 300), "dm4j_mining_activity_options_html");
  }

  private void enableRange()
  {
    m_txtMin.setEnabled(m_radioMinMax.isSelected());
    m_txtMax.setEnabled(m_radioMinMax.isSelected());
  }

  protected void loadSettings()
  {
    if (m_options.isMinMaxScheme())
      m_radioMinMax.setSelected(true);
    else
      m_radioZScore.setSelected(true);
    m_txtMin.setText(String.valueOf(m_options.getMinValue()));
    m_txtMax.setText(String.valueOf(m_options.getMaxValue()));
    // Selecting a button in code fires no action event, so the listener does not run here and the
    // fields have to be enabled directly.
    enableRange();
  }

  /**
   * The range is linear scaling of the min-max scheme; z-score uses neither.
   */
  protected void storeSettings() throws Exception
  {
    boolean minMax = m_radioMinMax.isSelected();
    m_options.setMinMaxScheme(minMax);
    m_options.setLinScaleScheme(minMax);
    // The range is parsed only for min-max, so text that cannot be parsed in the disabled fields
    // cannot make a z-score store fail. With min-max selected, empty or non-numeric text makes
    // Float.parseFloat throw NumberFormatException.
    if (minMax)
    {
      m_options.setMinValue(Float.parseFloat(m_txtMin.getText().trim()));
      m_options.setMaxValue(Float.parseFloat(m_txtMax.getText().trim()));
    }
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    m_options.restoreSettings(m_copy);
  }

  protected void restoreDefaultSettings()
  {
    // The defaults depend on the activity type that the options already hold.
    m_options.init(m_options.getActivityType());
  }
}
