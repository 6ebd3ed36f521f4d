package oracle.dmt.dm4j.wizard.dialogs;

import java.util.Vector;

import javax.swing.JDialog;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTargetValueState;

/**
 * Edits the prior probabilities of the target values: the percentage each value is expected to have among the cases. The dialog is shown when it is created; OK keeps the edits once they validate.
 */
public class PriorsSettingsDialog extends TargetValueSettingsDialog
{
  public PriorsSettingsDialog(JDialog parent, ModelTargetValueState state) throws Exception
  {
    super(parent, state, "PRIORS_SETTINGS_DIALOG_TITLE");
    String[] columns = new String[] { ResourceUtilities.getUILabel("TARGET_VALUE_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_COUNT_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_DISTRIBUTION_COLUMN"), ResourceUtilities.getUILabel("TARGET_VALUE_PRIOR_COLUMN") };
    // Only column 3, the prior, can be edited; value, count and distribution are read only.
    // display shows the dialog, so nothing should follow it in the constructor.
    display(m_state.getTargetValuesDataSource(), new int[] { 3 }, columns, "PRIORS_SETTINGS_DESCRIPTION", "dm4j_wizard_priors_html");
  }

  protected Vector validateSettings() throws Exception
  {
    // The priors are checked by the state; this dialog adds no checks of its own.
    return m_state.validatePriors();
  }
}
