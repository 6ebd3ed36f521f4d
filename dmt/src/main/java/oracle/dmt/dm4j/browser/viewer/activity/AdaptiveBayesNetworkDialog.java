/*
 * Edits the adaptive Bayes network build options in place on two tabs, one for the algorithm and
 * one for the classification target. The constructor keeps the live options object from the
 * context and a copy of it taken before any edit. loadSettings fills the widgets from the live
 * options and storeSettings writes them back. rollbackSettings restores the live options from that
 * copy, and restoreDefaultSettings resets them for the activity. The model type combo drives which
 * feature fields can be edited, through enableFeatureFields.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.ABNBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of an adaptive Bayes network activity: the model type, the run time limit and the
 * network feature limits, and on a second page the positive target value and the target priors.
 */
public class AdaptiveBayesNetworkDialog extends AbstractActivityOptionsDialog
{
  /** names of the OraABNModelType values, in the order of the combo box */
  private static final String[] MODEL_TYPES = { "singleFeature", "multiFeature", "naiveBayes" };
  /**
   * Labels in the same order as MODEL_TYPES, so combo index i shows MODEL_TYPE_KEYS[i] and stores
   * MODEL_TYPES[i]; both arrays must keep the same length and order.
   */
  private static final String[] MODEL_TYPE_KEYS =
    { "ALGO_ABN_SINGLE_FEATURE", "ALGO_ABN_MULTI_FEATURE", "ALGO_ABN_NAIVE_BAYES" };

  /**
   * The options object shared with the context, edited directly by storeSettings.
   */
  private ABNBuildStepOptions m_options;
  /**
   * Snapshot of the options as they were when the dialog was built, used only by rollbackSettings.
   */
  private ABNBuildStepOptions m_copy;
  private AbstractActivity m_activity;

  private JComboBox m_comboModelType = new JComboBox();
  private JTextField m_txtRunTime;
  private JTextField m_txtDepth;
  private JTextField m_txtFeatures;
  private JTextField m_txtNBFeatures;
  private JTextField m_txtPruned;
  /**
   * One row per target value with its prior, filled in loadSettings and read back into the options
   * in storeSettings.
   */
  private ValueMapTableModel m_priors =
    new ValueMapTableModel(label("TARGET_VALUE_COLUMN"), label("TARGET_VALUE_PRIOR_COLUMN"));
  private ClassificationTargetForm m_targetForm;

  public AdaptiveBayesNetworkDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    super(parent, "OPTION_ABN_DLG_TITLE", isComplete);
    m_activity = context.getActivity();
    m_options = (ABNBuildStepOptions)context.getOptions();
    // The copy is taken before any widget writes into m_options, so a rollback returns to the
    // state at opening.
    m_copy = new ABNBuildStepOptions(m_options);

    for (int i = 0; i < MODEL_TYPE_KEYS.length; i++)
      m_comboModelType.addItem(label(MODEL_TYPE_KEYS[i]));
    OptionsForm algorithm = new OptionsForm();
    algorithm.addDescription(activityLabel("BUILD_ABN_INSTRUCTIONS"));
    algorithm.addRow("ALGO_ABN_MODEL_TYPE", m_comboModelType);
    m_txtRunTime = algorithm.addField("ALGO_ABN_RUN_TIME_LIMIT");
    m_txtDepth = algorithm.addField("ALGO_ABN_NETWORK_FEATURE_DEPTH");
    m_txtFeatures = algorithm.addField("ALGO_ABN_NUMBER_OF_NETWORK_FEATURES");
    m_txtNBFeatures = algorithm.addField("ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES");
    m_txtPruned = algorithm.addField("ALGO_ABN_PRUNED_NETWORK_FEATURES");
    algorithm.finish();
    // Changing the model type updates at once which feature fields can be edited.
    m_comboModelType.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          enableFeatureFields();
        }
      });
    m_targetForm = new ClassificationTargetForm("TARGET_VALUE_PRIORS_SETTING", m_priors);

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(label("OPTION_ALGORITHM_TAB_TITLE"), algorithm);
    tabs.addTab(label("TARGET_VALUE_STEP_TITLE"), m_targetForm);
    open(tabs, new Dimension(520, 460), "dm4j_mining_activity_options_html");
  }

  /**
   * The feature limits mean something for the multi feature model only; the depth also for the
   * single feature model.
   */
  private void enableFeatureFields()
  {
    int type = m_comboModelType.getSelectedIndex();
    // Index 0 (single feature) enables only the depth, index 1 (multi feature) enables all four
    // fields, and index 2 (naive Bayes) enables none; with no selection (-1) only the depth is
    // enabled.
    m_txtDepth.setEnabled(type != 2);
    m_txtFeatures.setEnabled(type == 1);
    m_txtNBFeatures.setEnabled(type == 1);
    m_txtPruned.setEnabled(type == 1);
  }

  protected void loadSettings()
  {
    // A stored name that matches none of MODEL_TYPES, null included, falls back to index 0, single
    // feature.
    int type = 0;
    for (int i = 0; i < MODEL_TYPES.length; i++)
    {
      if (MODEL_TYPES[i].equals(m_options.getModelBuildTypeName()))
        type = i;
    }
    m_comboModelType.setSelectedIndex(type);
    m_txtRunTime.setText(text(m_options.getRunTime()));
    m_txtDepth.setText(text(m_options.getNetworkFeatureDepth()));
    m_txtFeatures.setText(text(m_options.getNumberOfNetworkFeatures()));
    m_txtNBFeatures.setText(text(m_options.getNumberOfNBNetworkFeatures()));
    m_txtPruned.setText(text(m_options.getPrunedNetworkFeatures()));
    // Called directly so the enabled fields match the loaded type without relying on the combo's
    // listener.
    enableFeatureFields();
    HashMap priors = m_options.getCurTargetPriors();
    // Options without current priors fall back to the activity's build priors.
    if (priors == null && m_activity != null)
      priors = m_activity.getBuildPriors();
    // Target values come from the activity's target priors, or from the keys of these priors when
    // the activity has none.
    Vector values = ClassificationTargetForm.targetValuesOf(m_activity, priors);
    m_targetForm.load(values, m_options.isCurBinaryClass(), m_options.getCurTargetValue(),
                      m_options.isCurWeightedScore());
    // The priors table is built over the same value list as the target combo, so both offer the
    // same values.
    m_priors.setValues(values, priors);
  }

  protected void storeSettings() throws Exception
  {
    // Math.max maps an empty selection (-1) to index 0, so the stored name is never out of range.
    m_options.setModelBuildTypeName(MODEL_TYPES[Math.max(0, m_comboModelType.getSelectedIndex())]);
    // All five numbers are stored even when their fields are disabled for the chosen model type.
    m_options.setRunTime(integerOf(m_txtRunTime));
    m_options.setNetworkFeatureDepth(integerOf(m_txtDepth));
    m_options.setNumberOfNetworkFeatures(integerOf(m_txtFeatures));
    m_options.setNumberOfNBNetworkFeatures(integerOf(m_txtNBFeatures));
    m_options.setPrunedNetworkFeatures(integerOf(m_txtPruned));
    m_options.setCurBinaryClass(m_targetForm.isBinary());
    m_options.setCurTargetValue(m_targetForm.getTargetValue());
    m_options.setCurWeightedScore(m_targetForm.isWeighted());
    m_options.setCurTargetPriors(m_priors.getValues());
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    // Puts back every setting from the snapshot taken in the constructor.
    m_options.restoreSettings(m_copy);
  }

  protected void restoreDefaultSettings()
  {
    // Defaults are derived from the activity, which may be null when the context has none.
    m_options.restoreToDefaultSettings(m_activity);
  }
}
