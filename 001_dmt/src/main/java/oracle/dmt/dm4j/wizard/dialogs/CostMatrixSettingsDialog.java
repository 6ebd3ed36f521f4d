package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import oracle.bali.ewt.model.TwoDModel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;

/**
 * Edits the cost matrix: the cost of predicting the value of a column for a case whose actual
 * value is that of the row (rows and columns in the order of the target values). The dialog is shown when it is created; OK keeps the edits once they validate.
 */
public class CostMatrixSettingsDialog extends DM4JDialog
{
  private static final int WIDTH  = 500;
  private static final int HEIGHT = 350;

  private ModelTargetValueState m_state;
  private JTable                m_table;

  public CostMatrixSettingsDialog(JDialog parent, ModelTargetValueState state) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("COST_MATRIX_SETTINGS_DIALOG_TITLE"), 7);
    m_state = state;
    TwoDModel model = m_state.getTargetValueCostMatrixDataSource();
    String[] columns = new String[(model == null) ? 0 : model.getColumnCount()];
    int[] editable = new int[columns.length];
    for (int i = 0; i < columns.length; i++)
    {
      columns[i] = String.valueOf(m_state.getTargetValueCostMatrixDataSource().getColumnDataSource().getData(i));
      editable[i] = i;
    }
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(new JLabel(ResourceUtilities.getUILabel("COST_MATRIX_SETTINGS_DESCRIPTION")), BorderLayout.NORTH);
    if (model != null)
    {
      m_table = DialogUtilities.createModelTable(model, editable, columns);
      panel.add(new JScrollPane(m_table), BorderLayout.CENTER);
    }
    addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dialogActionPerformed(e);
        }
      });
    DialogUtilities.displayDialog(this, panel, new Dimension(WIDTH, HEIGHT), "dm4j_wizard_cost_matrix_html");
  }

  private void dialogActionPerformed(ActionEvent e)
  {
    if ("ok" == e.getActionCommand())
    {
      try
      {
        if (m_table != null && m_table.isEditing())
        {
          m_table.getCellEditor().stopCellEditing();
        }
        if (m_state.getState() == StepStateType.VALIDATED)
        {
          m_state.setState(StepStateType.DIRTY);
        }
        Vector validations = m_state.validateCostMatrix();
        DialogUtilities.displayValidations(validations, (DM4JEvent)e, this);
      }
      catch (Exception ex)
      {
        m_state.getparentWizardState().doAbortCancel(ex);
      }
    }
  }
}
