package oracle.dmt.dm4j.wizard.dialogs;

import java.util.Vector;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;

/**
 * Edits the weights of the target values, which make the model favour some values over others. The dialog is shown when it is created; OK keeps the edits once they validate.
 */
public class TargetWeightSettingsDialog extends TargetValueSettingsDialog
{
  public TargetWeightSettingsDialog(JDialog parent, ModelTargetValueState state) throws Exception
  {
    super(parent, state, "TARGET_WEIGHT_SETTINGS_DIALOG_TITLE");
    String[] columns = new String[] { ResourceUtilities.getUILabel("TARGET_VALUE_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_COUNT_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_DISTRIBUTION_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_WEIGHT_COLUMN") };
    // Only column 3, the weight, can be edited. display shows the dialog, so nothing should follow
    // it in the constructor.
    display(m_state.getTargetValuesDataSource(), new int[] { 3 }, columns, "TARGET_WEIGHT_SETTINGS_DESCRIPTION", "dm4j_wizard_target_weights_html");
  }

  protected Vector validateSettings() throws Exception
  {
    // Weights have no checks, so an empty list of validations is returned.
    return new Vector();
  }
}
