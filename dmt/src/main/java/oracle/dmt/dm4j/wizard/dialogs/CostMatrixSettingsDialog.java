package oracle.dmt.dm4j.wizard.dialogs;

import java.util.Vector;

import javax.swing.JDialog;

import oracle.bali.ewt.model.TwoDModel;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;

/**
 * Edits the cost matrix: the cost of predicting the value of a column for a case whose actual
 * value is that of the row (rows and columns in the order of the target values). The dialog is shown when it is created; OK keeps the edits once they validate.
 */
public class CostMatrixSettingsDialog extends TargetValueSettingsDialog
{
  public CostMatrixSettingsDialog(JDialog parent, ModelTargetValueState state) throws Exception
  {
    super(parent, state, "COST_MATRIX_SETTINGS_DIALOG_TITLE");
    TwoDModel model = m_state.getTargetValueCostMatrixDataSource();
    // A missing matrix gives no columns and nothing to edit.
    String[] columns = new String[(model == null) ? 0 : model.getColumnCount()];
    int[] editable = new int[columns.length];
    for (int i = 0; i < columns.length; i++)
    {
      // The column headers are the target values from the column data source.
      columns[i] = String.valueOf(m_state.getTargetValueCostMatrixDataSource().getColumnDataSource().getData(i));
      // Every column is editable; the array lists the column indexes 0 to n-1.
      editable[i] = i;
    }
    display(model, editable, columns, "COST_MATRIX_SETTINGS_DESCRIPTION", "dm4j_wizard_cost_matrix_html");
  }

  protected Vector validateSettings() throws Exception
  {
    return m_state.validateCostMatrix();
  }
}
