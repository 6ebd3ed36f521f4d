package oracle.dmt.dm4j.activity.wizard.steps;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.wizard.state.RelatedDataSourceState;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;

/**
 * The page of the build activity wizard that chooses the tables related to the case table. It is
 * left out of the page flow until the user asks for related tables on the data page.
 */
public class RelatedDataSourcePage extends DM4JPage
{
  public RelatedDataSourcePage(WizardState parentWizardState, RelatedDataSourceState state,
                               RelatedDataSourcePanel panel)
  {
    super(parentWizardState);
    setStepType(ActivityStepType.RELATED_TABLES_STEP);
    setLabel(DM4JResourceUtilities.getActivityUIString("BUILD_RELATED_TABLES_TITLE"));
    setImage(parentWizardState.getImage());
    m_stepPanel = panel;
    setWizardStepState(state);
    setInteractiveArea(panel);
    // The panel receives this page's validate events, so its own checks decide whether the page
    // passes.
    addWizardValidateListener(panel);
    // The page starts both hidden and disabled; both flags must be set before the wizard shows or
    // enters this step.
    setVisible(false);
    setEnabled(false);
  }
}
