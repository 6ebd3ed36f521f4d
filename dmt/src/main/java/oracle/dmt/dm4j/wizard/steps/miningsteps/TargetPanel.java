/*
 * Builds a target step whose description comes from a resource key given by the caller. init
 * offers every attribute of the state except the ineligible ones and selects the stored target.
 * processUserInput stores the combo's selection back as the target.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.TargetState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Target step of the mining wizards: the attribute to predict (or explain), among the attributes
 * of the data that can be a target.
 */
public class TargetPanel extends DM4JStep
{
  TargetState    m_state;
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel         lblTarget = new JLabel();
  JComboBox      comboTarget = new JComboBox();

  public TargetPanel(WizardState wizardState, TargetState state, String panelDescriptionResourceKey)
    throws Exception
  {
    super(wizardState, state);
    m_state = state;
    int row = 0;
    // The description key is a constructor argument, so each wizard that uses this panel can show
    // its own text.
    mlblStepDescription.setText(ResourceUtilities.getUILabel(panelDescriptionResourceKey));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 2);

    lblTarget.setText(ResourceUtilities.getUILabel("TARGET_ATTRIBUTE"));
    lblTarget.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TARGET_ATTRIBUTE"));
    lblTarget.setLabelFor(comboTarget);
    addComponent(lblTarget, GriddedPanel.COL1_LABEL, row, 0);
    addFilledComponent(comboTarget, GriddedPanel.COL_VALUE, row++, 1);
    addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, row, 0, 2, 1, 3);
  }

  /**
   * Offers the attributes that can be a target, the chosen one selected.
   */
  public void init() throws Exception
  {
    // The attributes are copied into a new Vector, so removeAll does not change the state's own
    // list. removeAll drops every entry equal to an ineligible name; for example, A, B, C minus B
    // gives A, C.
    Vector names = new Vector(m_state.getAttributes());
    names.removeAll(m_state.getInEligibleTargetAttributes());
    comboTarget.setModel(new DefaultComboBoxModel(names));
    // The target must not be null here; an empty string means no choice yet and leaves the model's
    // first item selected.
    String target = m_state.getTargetAttribute();
    if (target.length() > 0)
      comboTarget.setSelectedItem(target);
  }

  public void reinit() throws Exception
  {
    init();
  }

  protected void processUserInput()
  {
    // Stores whatever is selected, which is null when no attribute is eligible.
    m_state.setTargetAttribute((String)comboTarget.getSelectedItem());
  }
}
