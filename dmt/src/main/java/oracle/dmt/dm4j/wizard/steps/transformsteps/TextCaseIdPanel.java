/*
 * Lets the user pick the case ID attribute of a text wizard. init turns the state's list of
 * attribute indexes, stored as strings, into attribute names looked up in the LDS data source and
 * fills the combo box with them, selecting the stored attribute if there is one. processUserInput
 * writes the selected name back into the same TextCaseIdState; init and reinit do the same work.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextCaseIdState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Case ID step of the text wizards: the attribute that identifies the cases, chosen among the
 * numeric attributes of the data whose values are all different.
 */
public class TextCaseIdPanel extends DM4JStep
{
  /**
   * Same object as the superclass state, typed so its case ID getters and setters can be called.
   */
  private TextCaseIdState m_caseIdState;
  private MultiLineLabel  mlblStepDescription = new MultiLineLabel();
  private JLabel          lblCaseId = new JLabel();
  private JComboBox       comboCaseId = new JComboBox();

  public TextCaseIdPanel(TextCaseIdState state) throws Exception
  {
    super(state);
    m_caseIdState = state;
    jbInit();
  }

  private void jbInit() throws Exception
  {
    int row = 0;
    mlblStepDescription.setText(ResourceUtilities.getUILabel("TEXT_CASE_ID_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 2);

    lblCaseId.setText(ResourceUtilities.getUILabel("TEXT_CASE_ID"));
    lblCaseId.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("TEXT_CASE_ID"));
    lblCaseId.setLabelFor(comboCaseId);
    addComponent(lblCaseId, GriddedPanel.COL1_LABEL, row, 0);
    addFilledComponent(comboCaseId, GriddedPanel.COL_VALUE, row++, 1);
    addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, row, 0, 2, 1, 3);
  }

  /**
   * Offers the eligible attributes, the chosen one selected.
   */
  public void init() throws Exception
  {
    LDSDataSource lds = m_caseIdState.getLDSDataSource();
    // Indexes are strings; one that is not numeric makes parseInt throw a NumberFormatException
    // out of init.
    Vector indexes = m_caseIdState.getInSequenceAttributes();
    Vector names = new Vector();
    // With indexes "0" and "3", the list holds the names of attributes 0 and 3, in that order.
    for (int i = 0; i < indexes.size(); i++)
      names.add(lds.getData(LDSDataSource.NAME, Integer.parseInt((String)indexes.elementAt(i))));
    comboCaseId.setModel(new DefaultComboBoxModel(names));
    // Selection is by name; a stored name missing from the list leaves the selection unchanged,
    // since the combo box is not editable.
    if (m_caseIdState.getSequenceAttribute() != null)
      comboCaseId.setSelectedItem(m_caseIdState.getSequenceAttribute());
  }

  public void reinit() throws Exception
  {
    init();
  }

  protected void processUserInput()
  {
    // With an empty list the selected item is null, which becomes the stored sequence attribute.
    m_caseIdState.setSequenceAttribute((String)comboCaseId.getSelectedItem());
  }
}
