/*
 * Edits association rules build options in place on a single form. The constructor fills an empty
 * options object from the given one as a snapshot. loadSettings and storeSettings move values
 * between the widgets and the live options. rollbackSettings copies the snapshot back. The check
 * box controls whether a rule length limit is kept and whether its field can be edited.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.steps.ARBuildStepOptions;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of an association rules activity: the minimum support and confidence (percent)
 * and, when limited, the maximum number of attributes in a rule.
 */
public class AssociationDialog extends AbstractActivityOptionsDialog
{
  private ARBuildStepOptions m_options;
  /**
   * Starts empty and gets its values from restoreSettings in the constructor, before any edit.
   */
  private ARBuildStepOptions m_copy = new ARBuildStepOptions();

  private JTextField m_txtSupport;
  private JTextField m_txtConfidence;
  private JCheckBox m_checkLength;
  private JTextField m_txtLength;

  public AssociationDialog(DM4JDialog parent, ARBuildStepOptions options, boolean isComplete)
  {
    super(parent, "OPTION_ASSOC_DLG_TITLE", isComplete);
    m_options = options;
    m_copy.restoreSettings(options);

    OptionsForm form = new OptionsForm();
    form.addDescription(activityLabel("BUILD_AR_INSTRUCTIONS"));
    m_txtSupport = form.addField("ASSOC_MINIMUM_SUPPORT");
    m_txtConfidence = form.addField("ASSOC_MINIMUM_CONFIDENCE");
    m_checkLength = form.addCheck("ASSOC_LIMIT_RULE_LENGTH");
    m_txtLength = form.addField("ASSOC_MAXIMUM_RULE_LENGTH");
    form.finish();
    // Ticking or clearing the limit check box enables or disables the length field at once.
    m_checkLength.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_txtLength.setEnabled(m_checkLength.isSelected());
        }
      });
    open(form, new Dimension(460, 320), "dm4j_mining_activity_options_html");
  }

  protected void loadSettings()
  {
    m_txtSupport.setText(text(m_options.getMinimumSupport()));
    m_txtConfidence.setText(text(m_options.getMinimumConfidence()));
    m_checkLength.setSelected(m_options.getNumberOfAttributesSelected());
    // The stored length is shown even when no limit is set, so ticking the box offers the last
    // value.
    m_txtLength.setText(text(m_options.getNumberOfAttributes()));
    m_txtLength.setEnabled(m_options.getNumberOfAttributesSelected());
  }

  protected void storeSettings() throws Exception
  {
    m_options.setMinimumSupport(doubleOf(m_txtSupport));
    m_options.setMinimumConfidence(doubleOf(m_txtConfidence));
    m_options.setNumberOfAttributesSelected(m_checkLength.isSelected());
    // With the box cleared the old attribute count is left in the options untouched; only the flag
    // records that no limit applies.
    if (m_checkLength.isSelected())
      m_options.setNumberOfAttributes(integerOf(m_txtLength));
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    // Copies back the values saved in the constructor.
    m_options.restoreSettings(m_copy);
  }

  /**
   * The defaults do not depend on the activity type, so none is given.
   */
  protected void restoreDefaultSettings()
  {
    m_options.init(null);
  }
}
