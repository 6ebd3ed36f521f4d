/*
 * Finish step of the code-generation wizard; it supplies a CodeGenFinishPanel built from its state
 * and label, plus a fixed help topic id.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class CodeGenFinishPage extends FinishPage {

  public CodeGenFinishPage(WizardState parent, StepType type) throws Exception {
    super(parent, type);
  }
  
  public CodeGenFinishPage(WizardState parent, StepType type, String finishLabel) throws Exception {
    super(parent, type, finishLabel);
  }

  /**
   * Builds the panel from m_state and the label passed in.
   */
  protected FinishPanel createPanel(String finishLabel) throws Exception {
    return new CodeGenFinishPanel(m_state, finishLabel);
  }
  public String getHelpTopic()
  {
      return "dm4j_xform_codegen_finish_html";
  }
}
