/*
 * Edits the classification test metric options on two tabs: the metric choices and positive target
 * value, and a cost matrix. Changes go into the live options object from the context.
 * storeSettings also writes the test cost matrix flag onto the activity itself. A copy of the
 * options and the activity's flag as it was at opening are both kept, so rollbackSettings can undo
 * both. Check boxes enable the quantile field and the cost table only while their metric or
 * weighting is on.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;

/**
 * Options of the test metric step of a classification activity: which metrics are computed
 * (confusion matrix, lift, ROC), the number of lift quantiles, the positive target value of lift
 * and ROC, and the cost matrix the test is weighted with.
 */
public class ClassificationTestMetricDialog extends AbstractActivityOptionsDialog
{
  private ClassificationTestMetricStepOptions m_options;
  private ClassificationTestMetricStepOptions m_copy;
  private AbstractActivity m_activity;

  private JCheckBox m_checkConfusion;
  private JCheckBox m_checkLift;
  private JCheckBox m_checkROC;
  private JTextField m_txtQuantiles;
  private JComboBox m_comboTarget = new JComboBox();
  private JCheckBox m_checkWeighted;
  /**
   * Cost matrix over the target values, filled in loadSettings from the same list as the target
   * combo.
   */
  private CostTableModel m_costs = new CostTableModel("");
  private JTable m_costTable;
  /**
   * The activity's test cost matrix flag at opening; storeSettings changes it on the activity,
   * outside the copied options, so rollback needs this value.
   */
  private boolean m_useTestCostMatrix;

  public ClassificationTestMetricDialog(DM4JDialog parent, BrowserContext context,
                                        boolean isComplete)
  {
    super(parent, "OPTION_CLASS_TM_DLG_TITLE", isComplete);
    m_activity = context.getActivity();
    m_options = (ClassificationTestMetricStepOptions)context.getOptions();
    m_copy = new ClassificationTestMetricStepOptions(m_options);
    // Null activity counts as not using the test cost matrix.
    m_useTestCostMatrix = (m_activity != null) && m_activity.useTestCostMatrix();

    OptionsForm general = new OptionsForm();
    general.addDescription(activityLabel("CLASSIFICATION_TM_OPTIONS_REQUIRED_SETTINGS"));
    m_checkConfusion = general.addCheck("CONFUSION_MATRIX_NAME");
    m_checkLift = general.addCheck("LIFT_NAME");
    m_txtQuantiles = general.addField("TM_NUM_LIFT_QUANTILE");
    m_checkROC = general.addCheck("ROC_NAME");
    general.addRow("TARGET_VALUE_SELECT_TARGET", m_comboTarget);
    general.finish();
    // The quantile count only matters for lift, so its field follows the lift check box.
    m_checkLift.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_txtQuantiles.setEnabled(m_checkLift.isSelected());
        }
      });

    OptionsForm costs = new OptionsForm();
    costs.addDescription(label("COST_MATRIX_SETTINGS_DESCRIPTION"));
    m_checkWeighted = costs.addCheck("TARGET_VALUE_COST_MATRIX_SETTING");
    m_costTable = costs.addTable(m_costs);
    // The cost table can only be edited while weighted scoring is ticked.
    m_checkWeighted.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_costTable.setEnabled(m_checkWeighted.isSelected());
        }
      });

    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab(label("OPTION_GENERAL_TAB_TITLE"), general);
    tabs.addTab(label("OPTION_COST_MATRIX_TAB_TITLE"), costs);
    open(tabs, new Dimension(500, 440), "dm4j_mining_activity_options_html");
  }

  protected void loadSettings()
  {
    m_checkConfusion.setSelected(m_options.isGenConfusionMatrix());
    m_checkLift.setSelected(m_options.isGenLift());
    m_checkROC.setSelected(m_options.isGenROC());
    m_txtQuantiles.setText(text(m_options.getNumLiftQuantiles()));
    m_txtQuantiles.setEnabled(m_options.isGenLift());
    // Values come from the activity's target priors, or from the priors stored in the options when
    // the activity has none.
    Vector values = ClassificationTargetForm.targetValuesOf(m_activity, m_options.getTargetPrior());
    m_comboTarget.removeAllItems();
    for (int i = 0; i < values.size(); i++)
      m_comboTarget.addItem(values.get(i));
    // With no current target value in the options, the activity's own positive value is used.
    String target = m_options.getCurTargetValue();
    if (target == null && m_activity != null)
      target = m_activity.getTargetValue();
    // A target missing from the list is appended so it can still be selected; for values [no, yes]
    // and target "maybe" the combo holds [no, yes, maybe] with "maybe" selected.
    if (target != null && !values.contains(target))
      m_comboTarget.addItem(target);
    select(m_comboTarget, target);
    m_checkWeighted.setSelected(m_options.isCurWeightedScore());
    m_costs.setCosts(values, m_options.getCurCostValues());
    m_costTable.setEnabled(m_options.isCurWeightedScore());
  }

  protected void storeSettings() throws Exception
  {
    m_options.setGenConfusionMatrix(m_checkConfusion.isSelected());
    m_options.setGenLift(m_checkLift.isSelected());
    m_options.setGenROC(m_checkROC.isSelected());
    // With lift cleared the earlier quantile count stays in the options unchanged.
    if (m_checkLift.isSelected())
      m_options.setNumLiftQuantiles(integerOf(m_txtQuantiles));
    // The selected item is null when the combo is empty.
    m_options.setCurTargetValue((String)m_comboTarget.getSelectedItem());
    m_options.setCurWeightedScore(m_checkWeighted.isSelected());
    m_options.setCurCostValues(m_costs.getCosts());
    // Saves the activity's priors into the options once, so a later load still has a value list
    // when the activity has none.
    if (m_options.getTargetPrior() == null && m_activity != null)
      m_options.setTargetPrior(m_activity.getTargetPriors());
    // Written onto the activity directly, which rollbackSettings undoes with m_useTestCostMatrix.
    if (m_activity != null)
      m_activity.setUseTestCostMatrix(m_checkWeighted.isSelected());
  }

  protected void validateSettings(Vector validations) throws Exception
  {
    m_options.validate(validations);
  }

  protected void rollbackSettings()
  {
    m_options.restoreSettings(m_copy);
    // Also puts back the activity's flag, which the copied options do not cover.
    if (m_activity != null)
      m_activity.setUseTestCostMatrix(m_useTestCostMatrix);
  }

  /**
   * All metrics with the activity's positive target value; the cost matrix is kept.
   */
  protected void restoreDefaultSettings()
  {
    // The activity type comes from the options themselves, and the positive value is null when
    // there is no activity.
    m_options.initOptions(m_options.getActivityType(),
                          m_activity == null ? null : m_activity.getTargetValue());
  }
}
