package oracle.dmt.dm4j.wizard.transforms;

import java.awt.Frame;
import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.CodeGenState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenActivityState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenTargetState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.transformsteps.CodeGenActivityPanel;
import oracle.dmt.dm4j.wizard.steps.transformsteps.CodeGenFinishPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.CodeGenResultsPage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.CodeGenTargetFilePage;
import oracle.dmt.dm4j.wizard.steps.transformsteps.CodeGenTargetPanel;

/**
 * The wizard that generates the PL/SQL code of activities: the activities chosen where it was
 * launched, the package and procedures the code goes into, the file it is written to, the
 * results of the generation. This is the wizard (the pages) the state knows; the results step
 * enables its buttons again once the generation ended. Constructing it runs it.
 */
public class CodeGenWizard extends BaseWizard
{
  /**
   * The inner Dialog class below, not java.awt.Dialog. It stays null until the constructor's new
   * Dialog(state) returns.
   */
  private Dialog m_dialog;

  /**
   * @param owner the frame the wizard is launched from; the wizard dialog is owned by the main
   *              frame
   */
  public CodeGenWizard(CodeGenState state, Frame owner) throws Exception
  {
    super();
    // Building the dialog also registers this wizard with the state. It must exist before
    // runWizard.
    m_dialog = new Dialog(state);
    if (m_dialog.runWizard())
      state.finish(new Vector());
    else
      state.exit();
  }

  /**
   * Lets the user use the navigation buttons of the wizard again.
   */
  public void enableWizardButtons()
  {
    // While the Dialog constructor runs, m_dialog is still null. A call made then does nothing.
    if (m_dialog != null)
      m_dialog.setDialogBusy(false);
  }

  /**
   * The dialog showing the pages; its wizard is this CodeGenWizard.
   */
  private class Dialog extends DM4JWizardDialog
  {
    Dialog(CodeGenState state) throws Exception
    {
      super(state, ResourceUtilities.getUILabel("CODE_GEN_WIZARD_TITLE"));
      // The inherited m_wizard is set to this outer wizard, so the pages navigate through it.
      m_wizard = CodeGenWizard.this;
      // The state keeps this wizard so that the results step can call enableWizardButtons once the
      // generation has ended.
      state.setWizard(CodeGenWizard.this);

      CodeGenActivityState activityState =
        new CodeGenActivityState(state, "CODE_GEN_CHOOSE_ACTIVITY_STEP_NAME", StepType.SETTING_STEP_1);
      addStepPage(StepType.SETTING_STEP_1, "CODE_GEN_CHOOSE_ACTIVITY_STEP_NAME", activityState,
                  new CodeGenActivityPanel(activityState));
      CodeGenTargetState targetState =
        new CodeGenTargetState(state, "CODE_GEN_CHOOSE_TARGET_STEP_NAME", StepType.SETTING_STEP_2);
      addStepPage(StepType.SETTING_STEP_2, "CODE_GEN_CHOOSE_TARGET_STEP_NAME", targetState,
                  new CodeGenTargetPanel(targetState));
      // The file, results and finish pages take the whole state and have no step state of their
      // own. The results page uses SETTING_STEP although it comes fourth.
      addPage(new CodeGenTargetFilePage(state, StepType.SETTING_STEP_3));
      addPage(new CodeGenResultsPage(state, StepType.SETTING_STEP));
      addPage(new CodeGenFinishPage(state, StepType.FINISH_STEP));
    }
  }
}
