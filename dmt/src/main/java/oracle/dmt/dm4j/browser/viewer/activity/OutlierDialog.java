/*
 * Edits the outlier treatment options, choosing one of three schemes: a multiple of the standard
 * deviation with an edges checkbox, lower and upper tail percents, or lower and upper values. Each
 * radio enables only the fields of its own scheme. loadSettings maps the stored validation type to
 * a radio and fills every field. storeSettings writes the type and only the fields of the selected
 * scheme, and rollbackSettings restores the snapshot taken in the constructor.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStepOptions;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Options of the outlier treatment step: outliers are the values beyond a multiple of the standard
 * deviation from the mean (replaced by the edges or by nulls), the values in the lower and upper
 * tails given in percent, or the values outside a given range.
 */
public class OutlierDialog extends AbstractActivityOptionsDialog
{
  /** validation types of the options, in the order of the radio buttons */
  private static final int SIGMA = 2;
  private static final int PERCENT = 0;
  private static final int VALUES = 1;

  private OutlierTreatmentStepOptions m_options;
  private OutlierTreatmentStepOptions m_copy;

  private JRadioButton m_radioSigma;
  private JRadioButton m_radioPercent;
  private JRadioButton m_radioValues;
  private JTextField m_txtSigma;
  private JCheckBox m_checkEdges;
  private JTextField m_txtLowerPercent;
  private JTextField m_txtUpperPercent;
  private JTextField m_txtLowerValue;
  private JTextField m_txtUpperValue;

  public OutlierDialog(DM4JDialog parent, OutlierTreatmentStepOptions options, boolean isComplete)
  {
    super(parent, "OPTION_OUTLIER_DLG_TITLE", isComplete);
    m_options = options;
    m_copy = new OutlierTreatmentStepOptions(options);

    OptionsForm form = new OptionsForm();
    form.addDescription(label("OUTLIER_STEP_DESCRIPTION"));
    JRadioButton[] radios = form.addRadios("OUTLIER_SETTINGS_TREATMENT",
                                           new String[] { "OUTLIER_STRATEGY_BY_STDEV" });
    m_radioSigma = radios[0];
    m_txtSigma = form.addField("OUTLIER_STRATEGY_BY_SIGMA");
    m_checkEdges = form.addCheck("OUTLIER_STRATEGY_BY_STDEV_EDGES");
    radios = form.addRadios(null, new String[] { "OUTLIER_STRATEGY_BY_PERCENT" });
    m_radioPercent = radios[0];
    m_txtLowerPercent = form.addField("OUTLIER_STRATEGY_BY_PERCENT_LOWER_TAIL");
    m_txtUpperPercent = form.addField("OUTLIER_STRATEGY_BY_PERCENT_UPPER_TAIL");
    radios = form.addRadios(null, new String[] { "OUTLIER_STRATEGY_BY_VALUE" });
    m_radioValues = radios[0];
    m_txtLowerValue = form.addField("OUTLIER_STRATEGY_BY_VALUE_LOWER_TAIL");
    m_txtUpperValue = form.addField("OUTLIER_STRATEGY_BY_VALUE_UPPER_TAIL");
    form.finish();
    // Each addRadios call adds a single button, and this group ties the three together, so
    // selecting one clears the other two.
    javax.swing.ButtonGroup group = new javax.swing.ButtonGroup();
    group.add(m_radioSigma);
    group.add(m_radioPercent);
    group.add(m_radioValues);
    ActionListener enabler = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          enableFields();
        }
      };
    m_radioSigma.addActionListener(enabler);
    m_radioPercent.addActionListener(enabler);
    m_radioValues.addActionListener(enabler);
    open(form, new Dimension(480, 460), "dm4j_mining_activity_options_html");
  }

  private void enableFields()
  {
    // If no radio is selected, every input ends up disabled.
    m_txtSigma.setEnabled(m_radioSigma.isSelected());
    m_checkEdges.setEnabled(m_radioSigma.isSelected());
    m_txtLowerPercent.setEnabled(m_radioPercent.isSelected());
    m_txtUpperPercent.setEnabled(m_radioPercent.isSelected());
    m_txtLowerValue.setEnabled(m_radioValues.isSelected());
    m_txtUpperValue.setEnabled(m_radioValues.isSelected());
  }

  protected void loadSettings()
  {
    int type = m_options.getValidationType();
    m_radioPercent.setSelected(type == PERCENT);
    m_radioValues.setSelected(type == VALUES);
    // Any stored type other than PERCENT (0) or VALUES (1) selects sigma. An unknown type such as
    // 5 therefore shows as the sigma scheme, and storing rewrites it as SIGMA (2).
    m_radioSigma.setSelected(type != PERCENT && type != VALUES);
    // Every field is filled, not only those of the selected scheme, so switching radios shows the
    // stored values of the other schemes.
    m_txtSigma.setText(String.valueOf(m_options.getSigmaMultiple()));
    m_checkEdges.setSelected(m_options.isUseEdges());
    m_txtLowerPercent.setText(String.valueOf(m_options.getLowerPercent()));
    m_txtUpperPercent.setText(String.valueOf(m_options.getUpperPercent()));
    m_txtLowerValue.setText(String.valueOf(m_options.getLowerValue()));
    m_txtUpperValue.setText(String.valueOf(m_options.getUpperValue()));
    // setSelected fires no action event, so the enabler listener has not run and the fields must
    // be enabled here.
    enableFields();
  }

  /**
   * Empty or non-numeric text makes parseDouble throw NumberFormatException, which leaves
   * storeSettings.
   */
  private static double number(JTextField field)
  {
    return Double.parseDouble(field.getText().trim());
  }

  protected void storeSettings() throws Exception
  {
    // Only the values of the selected scheme are written; the other schemes keep what the options
    // held, even if they were edited in the form.
    if (m_radioPercent.isSelected())
    {
      m_options.setValidationType(PERCENT);
      m_options.setLowerPercent(number(m_txtLowerPercent));
      m_options.setUpperPercent(number(m_txtUpperPercent));
    }
    else if (m_radioValues.isSelected())
    {
      m_options.setValidationType(VALUES);
      m_options.setLowerValue(number(m_txtLowerValue));
      m_options.setUpperValue(number(m_txtUpperValue));
    }
    else
    {
      // This branch runs when neither percent nor values is selected, so with no radio selected
      // the sigma scheme is stored.
      m_options.setValidationType(SIGMA);
      m_options.setSigmaMultiple(number(m_txtSigma));
      m_options.setUseEdges(m_checkEdges.isSelected());
    }
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    // Undoes every store made while the dialog was open, back to the copy taken in the
    // constructor.
    m_options.restoreSettings(m_copy);
  }

  protected void restoreDefaultSettings()
  {
    m_options.init(m_options.getActivityType());
  }
}
