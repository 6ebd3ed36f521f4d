/*
 * Builds the last page of the mining wizards as five label and text field pairs, one for each
 * object the wizard may create beside its result. The keys array, getFields, m_labels and the
 * enabled and names arrays in init are parallel by index, so their orders must stay the same. init
 * copies the names from FinishState into the fields and hides each pair whose object is disabled.
 * processUserInput writes back only the names of enabled objects, so a hidden field never changes
 * the state.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Last step of the mining wizards: the names of the objects the wizard creates beside its result
 * (the data usage view, cost matrix, confusion matrix, ROC and lift results), each shown only when
 * the wizard creates it.
 */
public class FinishPanel extends DM4JStep
{
  FinishState    m_state;
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JTextField     txtDataUsageView = new JTextField();
  JTextField     txtCostMatrix = new JTextField();
  JTextField     txtConfusionMatrix = new JTextField();
  JTextField     txtROC = new JTextField();
  JTextField     txtLift = new JTextField();
  /**
   * One label per field, indexed like getFields, so init can hide a label together with its field.
   */
  JLabel[]       m_labels;

  public FinishPanel(WizardState wizardState, FinishState state) throws Exception
  {
    super(wizardState, state);
    m_state = state;
    int row = 0;
    mlblStepDescription.setText(ResourceUtilities.getUILabel("FINISH_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 2);

    // Index i labels field i of getFields; for example, index 3 pairs ROC_NAME with txtROC, so
    // adding an object means adding it at the same place in every parallel array.
    String[] keys = { "DATA_USAGE_VIEW_NAME", "COST_MATRIX_NAME", "CONFUSION_MATRIX_NAME", "ROC_NAME",
                      "LIFT_NAME" };
    JTextField[] fields = getFields();
    m_labels = new JLabel[keys.length];
    // Each pair takes one row, starting at row 1 below the description, so the five pairs fill
    // rows 1 to 5.
    for (int i = 0; i < keys.length; i++)
    {
      m_labels[i] = new JLabel(ResourceUtilities.getUILabel(keys[i]));
      m_labels[i].setLabelFor(fields[i]);
      addComponent(m_labels[i], GriddedPanel.COL1_LABEL, row, 0);
      addFilledComponent(fields[i], GriddedPanel.COL_VALUE, row++, 1);
    }
    // An empty label takes the row after the last pair, spanning both columns.
    addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, row, 0, 2, 1, 3);
  }

  /**
   * Builds a new array on each call, but its elements are always the same five field instances, in
   * the order the other arrays follow.
   */
  private JTextField[] getFields()
  {
    return new JTextField[] { txtDataUsageView, txtCostMatrix, txtConfusionMatrix, txtROC, txtLift };
  }

  /**
   * Shows the default names of the objects the wizard creates.
   */
  public void init() throws Exception
  {
    boolean[] enabled = { m_state.isDataUsageViewEnabled(), m_state.isCostMatrixEnabled(),
                          m_state.isConfusionMatrixEnabled(), m_state.isROCEnabled(),
                          m_state.isLiftEnabled() };
    String[] names = { m_state.getDataUsageViewName(), m_state.getCostMatrixName(),
                       m_state.getConfustionMatrixName(), m_state.getROCName(), m_state.getLiftName() };
    JTextField[] fields = getFields();
    for (int i = 0; i < fields.length; i++)
    {
      // The text is set even when the pair is hidden, so a disabled object's name still sits in
      // its field but is never read back.
      fields[i].setText(names[i]);
      fields[i].setVisible(enabled[i]);
      m_labels[i].setVisible(enabled[i]);
    }
  }

  /**
   * Rereads everything from the state, so edits not yet passed through processUserInput are
   * replaced by the stored names.
   */
  public void reinit() throws Exception
  {
    init();
  }

  /**
   * Each name is stored as typed, with no check for empty text, and only when its object is
   * enabled.
   */
  protected void processUserInput()
  {
    if (m_state.isDataUsageViewEnabled())
      m_state.setDataUsageViewName(txtDataUsageView.getText());
    if (m_state.isCostMatrixEnabled())
      m_state.setCostMatrixName(txtCostMatrix.getText());
    if (m_state.isConfusionMatrixEnabled())
      m_state.setConfustionMatrixName(txtConfusionMatrix.getText());
    if (m_state.isROCEnabled())
      m_state.setROCName(txtROC.getText());
    if (m_state.isLiftEnabled())
      m_state.setLiftName(txtLift.getText());
  }
}
