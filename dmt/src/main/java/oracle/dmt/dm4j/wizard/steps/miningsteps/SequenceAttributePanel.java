/*
 * Builds the case ID step: a check box for using a case ID, and a combo box of eligible attribute
 * names. init turns the attribute indexes held by the state into names through the LDSDataSource,
 * selects the stored choice and sets the check box and combo states. The check box listener then
 * keeps the combo enabled only while the box is checked. processUserInput writes back the use flag
 * where the case ID is optional, and the chosen attribute whenever a case ID is used.
 */
package oracle.dmt.dm4j.wizard.steps.miningsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.SequenceAttributeState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Case ID step of the mining wizards: the attribute that identifies the cases, among the numeric
 * attributes whose values are all different. Where the case ID is optional the user may go
 * without one.
 */
public class SequenceAttributePanel extends DM4JStep
{
  SequenceAttributeState m_state;
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  /**
   * Shown only where the state says the case ID is optional; otherwise a case ID is always used.
   */
  JCheckBox      chkUseCaseId = new JCheckBox();
  JLabel         lblCaseId = new JLabel();
  JComboBox      comboCaseId = new JComboBox();

  public SequenceAttributePanel(WizardState wizardState, SequenceAttributeState state) throws Exception
  {
    super(wizardState, state);
    m_state = state;
    jbInit();
  }

  private void jbInit() throws Exception
  {
    int row = 0;
    mlblStepDescription.setText(ResourceUtilities.getUILabel("SEQUENCEID_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 2);

    chkUseCaseId.setText(ResourceUtilities.getUILabel("SEQUENCEID_USE_CASE_ID"));
    chkUseCaseId.setMnemonic(ResourceUtilities.getUIMnemonic("SEQUENCEID_USE_CASE_ID"));
    // setSelected does not fire action events, so this listener reacts only to the user's clicks;
    // init sets the combo's enabled state itself.
    chkUseCaseId.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          comboCaseId.setEnabled(chkUseCaseId.isSelected());
        }
      });
    // The check box spans both columns of row 1; the label and combo box share row 2.
    addComponent(chkUseCaseId, GriddedPanel.COL1_CONTROL, row++, 0, 2, 1);

    lblCaseId.setText(ResourceUtilities.getUILabel("SEQUENCEID_ATTRIBUTE"));
    lblCaseId.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("SEQUENCEID_ATTRIBUTE"));
    lblCaseId.setLabelFor(comboCaseId);
    addComponent(lblCaseId, GriddedPanel.COL1_LABEL, row, 0);
    addFilledComponent(comboCaseId, GriddedPanel.COL_VALUE, row++, 1);
    addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, row, 0, 2, 1, 3);
  }

  /**
   * Offers the eligible attributes, the chosen one selected; the check box only where the case
   * ID is optional.
   */
  public void init() throws Exception
  {
    LDSDataSource lds = m_state.getLDSDataSource();
    // The state holds the indexes as strings; each is parsed with Integer.parseInt, so a
    // non-numeric entry makes init throw NumberFormatException. For the string "3", the NAME data
    // for index 3 goes into the list.
    Vector indexes = m_state.getInSequenceAttributes();
    Vector names = new Vector();
    for (int i = 0; i < indexes.size(); i++)
      names.add(lds.getData(LDSDataSource.NAME, Integer.parseInt((String)indexes.elementAt(i))));
    comboCaseId.setModel(new DefaultComboBoxModel(names));
    // With no stored choice the new model keeps its first item selected; a stored name missing
    // from the list leaves the selection unchanged, because the combo box is not editable.
    if (m_state.getSequenceAttribute() != null)
      comboCaseId.setSelectedItem(m_state.getSequenceAttribute());
    chkUseCaseId.setVisible(m_state.isCaseIdOptional());
    chkUseCaseId.setSelected(m_state.isCaseIdUsed());
    // A required case ID keeps the combo enabled; an optional one enables it only when used. For
    // example, optional and unused gives false.
    comboCaseId.setEnabled(!m_state.isCaseIdOptional() || m_state.isCaseIdUsed());
  }

  public void reinit() throws Exception
  {
    init();
  }

  /**
   * When the case ID is required, use is always true and the flag in the state is left as it is.
   */
  protected void processUserInput()
  {
    boolean use = !m_state.isCaseIdOptional() || chkUseCaseId.isSelected();
    if (m_state.isCaseIdOptional())
      m_state.setUseCaseId(use);
    // Unchecking the box keeps the previously stored attribute in the state. An empty list stores
    // null.
    if (use)
      m_state.setSequenceAttribute((String)comboCaseId.getSelectedItem());
  }
}
