package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenActivityState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Activity step of the code generation wizard: the activities of the repository with their type,
 * function, algorithm, model, creation date and comment. The user ticks those whose code is
 * generated; the ones chosen where the wizard was launched come ticked.
 */
public class CodeGenActivityPanel extends DM4JStep
{
  private CodeGenActivityState m_activityState;
  private MultiLineLabel       mlblStepDescription = new MultiLineLabel();
  private JTable               m_table = new JTable();

  public CodeGenActivityPanel(CodeGenActivityState state) throws Exception
  {
    super(state);
    m_activityState = state;
    jbInit();
  }

  private void jbInit() throws Exception
  {
    mlblStepDescription.setText(ResourceUtilities.getUILabel("CODE_GEN_ACTIVITY_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 1, 1, 2);

    m_table.setModel(m_activityState.getTableModel());
    // Only one row can be selected at a time. An activity is chosen through its selected column,
    // not the row selection.
    m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The tick column is capped at 70 pixels.
    m_table.getColumnModel().getColumn(DMEMetadata.CG_ACTIVITY_SELECTED_COLUMN).setMaxWidth(70);
    addFilledComponent(new JScrollPane(m_table), new Insets(5, 10, 10, 10), 1, 0, 1, 1, 1);
  }

  /**
   * The table shows the model the state loaded; it is told the rows changed.
   */
  public void init() throws Exception
  {
    // Runs on every init and reinit, so the table always redraws from the state's current model.
    m_activityState.getTableModel().fireTableDataChanged();
  }

  public void reinit() throws Exception
  {
    init();
  }

  protected void processUserInput()
  {
    // Commits a cell edit that is still open, so the model holds the last tick before the step
    // moves on.
    if (m_table.isEditing())
      m_table.getCellEditor().stopCellEditing();
  }
}
