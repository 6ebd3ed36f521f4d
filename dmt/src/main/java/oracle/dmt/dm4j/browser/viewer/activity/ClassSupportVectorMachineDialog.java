/*
 * Edits support vector machine classification build options in place on two tabs. The first tab is
 * a shared SVM settings form plus the complexity factor, and the second covers the binary target
 * and the target weights. A copy of the live options taken in the constructor is what
 * rollbackSettings restores. loadSettings and storeSettings move values between the two forms and
 * the live options, and the weights table uses the same target value list as the target combo.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTabbedPane;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.SVMCBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of a support vector machine classification activity: the kernel settings and the
 * complexity factor, and on a second page the positive target value and the target weights.
 */
public class ClassSupportVectorMachineDialog extends AbstractActivityOptionsDialog
{
  private SVMCBuildStepOptions m_options;
  /**
   * Snapshot taken before any edit, used only by rollbackSettings.
   */
  private SVMCBuildStepOptions m_copy;
  private AbstractActivity m_activity;

  private SVMSettingsForm m_settings;
  /**
   * Holds one weight per target value, read back into the options by storeSettings.
   */
  private ValueMapTableModel m_weights =
    new ValueMapTableModel(label("TARGET_VALUE_COLUMN"), label("TARGET_VALUE_WEIGHT_COLUMN"));
  private ClassificationTargetForm m_targetForm;

  public ClassSupportVectorMachineDialog(DM4JDialog parent, BrowserContext context,
                                         boolean isComplete)
  {
    super(parent, "OPTION_SVMC_DLG_TITLE", isComplete);
    m_activity = context.getActivity();
    m_options = (SVMCBuildStepOptions)context.getOptions();
    m_copy = new SVMCBuildStepOptions(m_options);

    m_settings = new SVMSettingsForm(activityLabel("BUILD_SVM_C_INSTRUCTIONS"), true, false, false);
    m_targetForm = new ClassificationTargetForm("TARGET_VALUE_WEIGHTS_SETTING", m_weights);
    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(label("OPTION_ALGORITHM_TAB_TITLE"), m_settings);
    tabs.addTab(label("TARGET_VALUE_STEP_TITLE"), m_targetForm);
    open(tabs, new Dimension(520, 480), "dm4j_mining_activity_options_html");
  }

  protected void loadSettings()
  {
    m_settings.load(m_options);
    // The complexity factor lives in a field of the shared settings form but is loaded and stored
    // here.
    m_settings.m_txtComplexity.setText(text(m_options.getComplexityFactor()));
    HashMap weights = m_options.getCurTargetWeights();
    // Without target priors on the activity, the keys of the stored weights give the value list;
    // no other source is tried.
    Vector values = ClassificationTargetForm.targetValuesOf(m_activity, weights);
    m_targetForm.load(values, m_options.isCurBinaryClass(), m_options.getCurTargetValue(),
                      m_options.isCurTargetWeighted());
    // The weights table is built over the same values as the target combo.
    m_weights.setValues(values, weights);
  }

  protected void storeSettings() throws Exception
  {
    m_settings.store(m_options);
    // Read after m_settings.store, straight from the form's complexity field.
    m_options.setComplexityFactor(doubleOf(m_settings.m_txtComplexity));
    m_options.setCurBinaryClass(m_targetForm.isBinary());
    m_options.setCurTargetValue(m_targetForm.getTargetValue());
    m_options.setCurTargetWeighted(m_targetForm.isWeighted());
    m_options.setCurTargetWeights(m_weights.getValues());
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    // Puts back every setting from the constructor's snapshot.
    m_options.restoreSettings(m_copy);
  }

  protected void restoreDefaultSettings()
  {
    // Defaults are derived from the activity, which may be null.
    m_options.restoreToDefaultSettings(m_activity);
  }
}
