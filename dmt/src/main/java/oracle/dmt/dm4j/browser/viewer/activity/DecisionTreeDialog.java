/*
 * Edits a decision tree build step's options in two tabs: one for the tree parameters, and one for
 * the target value and cost matrix form. The options object taken from the context is changed in
 * place, and a copy taken in the constructor holds the state that rollbackSettings returns to.
 * loadSettings copies option values into the widgets, and storeSettings writes them back through
 * the options' setters. validateSettings and restoreDefaultSettings hand the work to the options
 * object.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.DecisionTreeBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Build options of a decision tree activity: the homogeneity metric, the maximum depth, the
 * minimum node and split sizes, and on a second page the positive target value and the cost
 * matrix scoring is weighted with.
 */
public class DecisionTreeDialog extends AbstractActivityOptionsDialog
{
  /**
   * Internal metric names, in the same order as the combo box items. storeSettings turns the
   * selected index into a name, and loadSettings turns a name back into a display item.
   */
  private static final String[] METRICS = { "gini", "entropy" };

  private DecisionTreeBuildStepOptions m_options;
  /**
   * Snapshot of the options before this dialog edits them. rollbackSettings restores from it.
   */
  private DecisionTreeBuildStepOptions m_copy;
  private AbstractActivity m_activity;

  private JComboBox m_comboMetric = new JComboBox(new String[] { "Gini", "Entropy" });
  private JTextField m_txtMaxDepth;
  private JTextField m_txtMinSizeCnt;
  private JTextField m_txtMinSizePercent;
  private JTextField m_txtSplitCnt;
  private JTextField m_txtSplitPercent;
  /**
   * Passed into the target form and also filled and read here, so the form and load/store work on
   * the same cost data.
   */
  private CostTableModel m_costs = new CostTableModel("");
  private ClassificationTargetForm m_targetForm;

  public DecisionTreeDialog(DM4JDialog parent, BrowserContext context, boolean isComplete)
  {
    super(parent, "OPTION_DTREE_DLG_TITLE", isComplete);
    m_activity = context.getActivity();
    m_options = (DecisionTreeBuildStepOptions)context.getOptions();
    // The copy must be taken here, before any storeSettings call changes m_options.
    m_copy = new DecisionTreeBuildStepOptions(m_options);

    OptionsForm algorithm = new OptionsForm();
    algorithm.addDescription(activityLabel("BUILD_DT_INSTRUCTIONS"));
    algorithm.addRow("ALGO_DT_HOMOGENEITY_METRIC", m_comboMetric);
    m_txtMaxDepth = algorithm.addField("ALGO_DT_MAX_DEPTH");
    m_txtMinSizeCnt = algorithm.addField("ALGO_DT_MIN_SIZE_CNT");
    m_txtMinSizePercent = algorithm.addField("ALGO_DT_MIN_SIZE_PERCENT");
    m_txtSplitCnt = algorithm.addField("ALGO_DT_NODE_SIZE_CNT");
    m_txtSplitPercent = algorithm.addField("ALGO_DT_NODE_SIZE_PERCENT");
    algorithm.finish();
    m_targetForm = new ClassificationTargetForm("TARGET_VALUE_COST_MATRIX_SETTING", m_costs);

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(label("OPTION_ALGORITHM_TAB_TITLE"), algorithm);
    tabs.addTab(label("OPTION_COST_MATRIX_TAB_TITLE"), m_targetForm);
    open(tabs, new Dimension(520, 480), "dm4j_mining_activity_options_html");
  }

  protected void loadSettings()
  {
    // Gini is chosen when the name is null or equal to METRICS[0]. Any other name, including one
    // not in METRICS, selects Entropy. For example, "entropy" and "xyz" both show Entropy.
    select(m_comboMetric, m_options.getHomogeneityMetricName() == null ||
                          m_options.getHomogeneityMetricName().equals(METRICS[0]) ? "Gini" : "Entropy");
    m_txtMaxDepth.setText(text(m_options.getMaxDepth()));
    m_txtMinSizeCnt.setText(text(m_options.getMinSizeCnt()));
    m_txtMinSizePercent.setText(text(m_options.getMinSizePercent()));
    m_txtSplitCnt.setText(text(m_options.getNodeSizeForSplitCnt()));
    m_txtSplitPercent.setText(text(m_options.getNodeSizeForSplitPercent()));
    // The same vector of target values goes to the form and to the cost table, so the form's
    // choices and the matrix rows come from one list.
    Vector values = ClassificationTargetForm.targetValuesOf(m_activity, m_options.getTargetPrior());
    m_targetForm.load(values, m_options.isCurBinaryClass(), m_options.getCurTargetValue(),
                      m_options.isCurWeightedScore());
    m_costs.setCosts(values, m_options.getCurCostValues());
  }

  protected void storeSettings() throws Exception
  {
    // Math.max turns the -1 of an empty selection into 0, which falls back to "gini". Index 1
    // stores "entropy".
    m_options.setHomogeneityMetricName(METRICS[Math.max(0, m_comboMetric.getSelectedIndex())]);
    // If a conversion throws, the setters after it are skipped while the earlier ones have already
    // changed m_options. rollbackSettings can undo that from m_copy.
    m_options.setMaxDepth(integerOf(m_txtMaxDepth));
    m_options.setMinSizeCnt(integerOf(m_txtMinSizeCnt));
    m_options.setMinSizePercent(doubleOf(m_txtMinSizePercent));
    m_options.setNodeSizeForSplitCnt(integerOf(m_txtSplitCnt));
    m_options.setNodeSizeForSplitPercent(doubleOf(m_txtSplitPercent));
    m_options.setCurBinaryClass(m_targetForm.isBinary());
    m_options.setCurTargetValue(m_targetForm.getTargetValue());
    m_options.setCurWeightedScore(m_targetForm.isWeighted());
    m_options.setCurCostValues(m_costs.getCosts());
    // The activity's priors are set only when the options have none, so an existing prior is never
    // replaced here.
    if (m_options.getTargetPrior() == null && m_activity != null)
      m_options.setTargetPrior(m_activity.getTargetPriors());
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    // Returns m_options to the state it had when the dialog was built.
    m_options.restoreSettings(m_copy);
  }

  protected void restoreDefaultSettings()
  {
    // The defaults are computed from the activity, which may be null if the context had none.
    m_options.restoreToDefaultSettings(m_activity);
  }
}
