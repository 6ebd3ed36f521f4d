/*
 * Edits a Naive Bayes build step's options on two tabs: the two thresholds, and a target form
 * holding a priors table. Priors are loaded from the options, or from the activity's build priors
 * when the options have none. One list of target values feeds both the form and the table.
 * storeSettings writes everything back in place, and a constructor-time copy is what
 * rollbackSettings restores.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.NaiveBayesBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of a Naive Bayes activity: the singleton and pairwise thresholds, and on a second
 * page the positive target value and the target priors.
 */
public class NaiveBayesDialog extends AbstractActivityOptionsDialog
{
  private NaiveBayesBuildStepOptions m_options;
  /**
   * Snapshot of the options before editing.
   */
  private NaiveBayesBuildStepOptions m_copy;
  private AbstractActivity m_activity;

  private JTextField m_txtSingleton;
  private JTextField m_txtPairwise;
  /**
   * Passed to the target form and also filled and read here, so both use the same prior values.
   */
  private ValueMapTableModel m_priors =
    new ValueMapTableModel(label("TARGET_VALUE_COLUMN"), label("TARGET_VALUE_PRIOR_COLUMN"));
  private ClassificationTargetForm m_targetForm;

  public NaiveBayesDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    super(parent, "OPTION_NB_DLG_TITLE", isComplete);
    m_activity = context.getActivity();
    m_options = (NaiveBayesBuildStepOptions)context.getOptions();
    m_copy = new NaiveBayesBuildStepOptions(m_options);

    OptionsForm algorithm = new OptionsForm();
    algorithm.addDescription(activityLabel("BUILD_NB_INSTRUCTIONS"));
    m_txtSingleton = algorithm.addField("ALGO_NB_SINGLETON_THRESHOLD");
    algorithm.addHint(label("ALGO_NB_SINGLETON_THRESHOLD_HINT1"));
    m_txtPairwise = algorithm.addField("ALGO_NB_PAIRWISE_THRESHOLD");
    algorithm.addHint(label("ALGO_NB_PAIRWISE_THRESHOLD_HINT1"));
    algorithm.finish();
    m_targetForm = new ClassificationTargetForm("TARGET_VALUE_PRIORS_SETTING", m_priors);

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(label("OPTION_ALGORITHM_TAB_TITLE"), algorithm);
    tabs.addTab(label("TARGET_VALUE_STEP_TITLE"), m_targetForm);
    open(tabs, new Dimension(500, 440), "dm4j_mining_activity_options_html");
  }

  protected void loadSettings()
  {
    m_txtSingleton.setText(text(m_options.getSingletonThreshold()));
    m_txtPairwise.setText(text(m_options.getPairwiseThreshold()));
    // Priors stored in the options take precedence. The activity's build priors are used only when
    // none are stored and an activity exists.
    HashMap priors = m_options.getCurTargetPriors();
    if (priors == null && m_activity != null)
      priors = m_activity.getBuildPriors();
    // The same values go to the form and to the priors table, so their rows match.
    Vector values = ClassificationTargetForm.targetValuesOf(m_activity, priors);
    m_targetForm.load(values, m_options.isCurBinaryClass(), m_options.getCurTargetValue(),
                      m_options.isCurWeightedScore());
    m_priors.setValues(values, priors);
  }

  protected void storeSettings() throws Exception
  {
    m_options.setSingletonThreshold(doubleOf(m_txtSingleton));
    m_options.setPairwiseThreshold(doubleOf(m_txtPairwise));
    m_options.setCurBinaryClass(m_targetForm.isBinary());
    m_options.setCurTargetValue(m_targetForm.getTargetValue());
    m_options.setCurWeightedScore(m_targetForm.isWeighted());
    // Priors are always written from the table, so priors that were loaded from the activity
    // become the options' own after a store.
    m_options.setCurTargetPriors(m_priors.getValues());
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
    // Defaults depend on the activity, which may be null.
    m_options.restoreToDefaultSettings(m_activity);
  }
}
