/*
 * Finish panel with the base FinishPanel layout, whose preview button is hidden after the base
 * initialization runs.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;

public class CodeGenFinishPanel extends FinishPanel {

  public CodeGenFinishPanel(FinishState fstate) {
    super(fstate);
  }

  public CodeGenFinishPanel(FinishState fstate, String finishLabel) throws Exception {
    super(fstate, finishLabel);
  }

  protected void jbInit() {
    super.jbInit();
    butPreview.setVisible(false);
  }  
}
