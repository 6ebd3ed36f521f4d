/*
 * Copies the package name, package comment and three generation options from CodeGenTargetState
 * into its fields on init, and writes them back in processUserInput. The procedure-name table
 * edits the state's table model directly, so it is never copied; only an open cell edit has to be
 * committed before the step's values are read. jbInit places every component with one running row
 * counter, so the table's three-row span and the checkbox rows below it depend on that counter
 * staying in step.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenTargetState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Target step of the code generation wizard: the package the code goes into, its comment, the
 * procedure generated for each activity (the table), and the options of the generation.
 */
public class CodeGenTargetPanel extends DM4JStep
{
  private CodeGenTargetState   m_targetState;
  private MultiLineLabel       mlblStepDescription = new MultiLineLabel();
  private JLabel               m_lblPackageName = new JLabel();
  private JTextField           m_edPackageName = new JTextField();
  private JLabel               m_lblPackageComment = new JLabel();
  private JTextField           m_edPackageComment = new JTextField();
  /**
   * Built in jbInit rather than at its declaration, because field initializers run before the
   * constructor assigns m_targetState, and the table needs the state's model.
   */
  private CodeGenProcNameTable m_table;
  private JCheckBox            m_chkDropExisting = new JCheckBox();
  private JCheckBox            m_chkWorkflowAPI = new JCheckBox();
  private JCheckBox            m_chkDefiner = new JCheckBox();

  public CodeGenTargetPanel(CodeGenTargetState state) throws Exception
  {
    super(state);
    m_targetState = state;
    jbInit();
  }

  private void jbInit() throws Exception
  {
    // Row trace: description 0, package name 1, comment 2, table 3 to 5, then the three checkboxes
    // at 6, 7 and 8.
    int row = 0;
    mlblStepDescription.setText(ResourceUtilities.getUILabel("CODE_GEN_TARGET_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);

    m_lblPackageName.setText(ResourceUtilities.getUILabel("CODE_GEN_PACKAGE_NAME"));
    m_lblPackageName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("CODE_GEN_PACKAGE_NAME"));
    // Ties the label's mnemonic to the text field, so pressing it moves focus to the field.
    m_lblPackageName.setLabelFor(m_edPackageName);
    addComponent(m_lblPackageName, GriddedPanel.COL1_LABEL, row, 0);
    addFilledComponent(m_edPackageName, GriddedPanel.COL_VALUE, row++, 1);

    m_lblPackageComment.setText(ResourceUtilities.getUILabel("COMMENT"));
    m_lblPackageComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("COMMENT"));
    m_lblPackageComment.setLabelFor(m_edPackageComment);
    addComponent(m_lblPackageComment, GriddedPanel.COL1_LABEL, row, 0);
    addFilledComponent(m_edPackageComment, GriddedPanel.COL_VALUE, row++, 1);

    m_table = new CodeGenProcNameTable(this, m_targetState.getTableModel());
    // Hands the header of the table just built to the state's model, so this has to follow the
    // table's construction.
    m_targetState.getTableModel().setTableHeader(m_table.getTableHeader());
    JScrollPane scroller = new JScrollPane(m_table);
    // Spans both columns and three rows, which is why the counter then moves on by 3.
    addFilledComponent(scroller, new Insets(5, 1, 1, 1), row, 0, 2, 3, 1);
    row += 3;

    m_chkDropExisting.setText(ResourceUtilities.getUILabel("CODE_GEN_DROP_EXISTING_OBJECTS"));
    addComponent(m_chkDropExisting, GriddedPanel.COL1_INDENTED1_CONTROL, row++, 0, 2, 1);
    m_chkWorkflowAPI.setText(ResourceUtilities.getUILabel("CODE_GEN_SUPPORT_WORKFLOW_API"));
    addComponent(m_chkWorkflowAPI, GriddedPanel.COL1_INDENTED1_CONTROL, row++, 0, 2, 1);
    m_chkDefiner.setText(ResourceUtilities.getUILabel("CODE_GEN_DEFINER_RIGHTS"));
    addComponent(m_chkDefiner, GriddedPanel.COL1_INDENTED1_CONTROL, row++, 0, 2, 1);

    m_targetState.registerPackageDetailsHelpTopic(this);
  }

  /**
   * Reloads every field from the state each time the step is shown (reinit calls this too), so any
   * text not yet saved is replaced.
   */
  public void init() throws Exception
  {
    m_edPackageName.setText(m_targetState.getTargetPackageName());
    m_edPackageComment.setText(m_targetState.getPackageComment());
    m_chkDropExisting.setSelected(m_targetState.isDropExistingObjects());
    m_chkWorkflowAPI.setSelected(m_targetState.isSupportWorkflowAPI());
    m_chkDefiner.setSelected(m_targetState.isDefiner());
  }

  public void reinit() throws Exception
  {
    init();
  }

  protected void processUserInput()
  {
    // Committing the open cell edit pushes the typed procedure name into the model; without this,
    // the last name typed before leaving the step would be lost.
    if (m_table.isEditing())
      m_table.getCellEditor().stopCellEditing();
    // Text is stored exactly as typed; this step neither trims nor checks it.
    m_targetState.setTargetPackageName(m_edPackageName.getText());
    m_targetState.setPackageComment(m_edPackageComment.getText());
    m_targetState.setDropExistingObjects(m_chkDropExisting.isSelected());
    m_targetState.setSupportWorkflowAPI(m_chkWorkflowAPI.isSelected());
    m_targetState.setDefiner(m_chkDefiner.isSelected());
  }

  /**
   * Called by the table when its selection changes; an edit in progress on another row is kept.
   */
  public void valueChanged(ListSelectionEvent e)
  {
    // Acts only once the selection has settled: while a drag is still under way,
    // getValueIsAdjusting is true and the event is ignored.
    if (!e.getValueIsAdjusting() && m_table.isEditing())
      m_table.getCellEditor().stopCellEditing();
  }
}
