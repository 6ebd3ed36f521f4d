/*
 * Shows a fixed finish description from the resources at the top of the page, with an empty label
 * below it; the page reads no values from its state and writes none back.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.TextFinishState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Last step of the text wizard: it tells the user the wizard has what it needs.
 */
public class TextFinishPanel extends DM4JStep
{
  private MultiLineLabel mlblStepDescription = new MultiLineLabel();

  public TextFinishPanel(TextFinishState state) throws Exception
  {
    super(state);
    mlblStepDescription.setText(ResourceUtilities.getUILabel("FINISH_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 1, 1, 2);
    // The empty label in row 1 fills the space under the description.
    addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, 1, 0, 1, 1, 3);
  }
}
