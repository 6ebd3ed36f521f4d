/*
 * Final wizard page for discretization. create registers a FinishState with the wizard state under
 * this page's step type, then shows a DiscretizationFinishPanel of the DISCRETIZE type as the
 * interactive area. That panel is also added as a validate listener, and the page title carries
 * the wizard's title.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.dmt.dm4j.wizard.dialogs.DM4JWizardDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class DiscretizationFinishPage extends FinishPage
{
    public DiscretizationFinishPage( WizardState state, StepType stepType ) throws Exception
    {
        super( state, stepType );
    }

    public DiscretizationFinishPage(    WizardState state, StepType stepType, String    panelDescriptionResourceKey ) throws Exception
    {
        super( state, stepType, panelDescriptionResourceKey );
    }

    protected void create( WizardState state ) throws Exception
    {
        setLabel(ResourceUtilities.getUILabel("FINISH_STEP_NAME"));
        setImage( state.getImage() );

        m_state =
            new FinishState( state, "FINISH_STEP_NAME", getStepType() );

        state.addStep( getStepType(), m_state );

        String panelDescriptionResourceKey;

        // A null key from the shorter constructor falls back to the generic finish description.
        if ( m_panelDescriptionResourceKey == null )
        {
            panelDescriptionResourceKey = "FINISH_STEP_DESCRIPTION";
        }
        else
        {
            panelDescriptionResourceKey = m_panelDescriptionResourceKey;
        }

        m_panel = new DiscretizationFinishPanel(m_state,  panelDescriptionResourceKey, DiscretizationFinishPanel.DISCRETIZE);

        setInteractiveArea( m_panel );

        // The cast is valid because setInteractiveArea has just received m_panel, which is a
        // DiscretizationFinishPanel.
        addWizardValidateListener((DiscretizationFinishPanel)getInteractiveArea());
        String title = ((DM4JWizardDialog)state.getDialog()).getWizardTitle();
        String params[] = {title};
        // The success message is looked up by its key with the wizard title as its single
        // parameter.
        setTitle(ResourceUtilities.getUILabel("FINISH_STEP_SUCCESS_MESG", params));
    }

}
