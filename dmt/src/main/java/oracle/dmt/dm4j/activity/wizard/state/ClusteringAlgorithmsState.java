/*
 * Wizard step for choosing a clustering algorithm that keeps no data of its own: load and refresh
 * only call an empty loadDefaults, and validate always marks the step VALIDATED.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class ClusteringAlgorithmsState extends WizardStepState
{
    private String  m_modelType;

    public ClusteringAlgorithmsState(WizardState state,
                                        String name,
                                        StepType stepType)
    {
        super(state, name, stepType);
    }

    public void refresh() throws Exception
    {
        loadDefaults();
    }

    // Load methods. Should only load data, NOT UI Components.
    // This should be kept to minimum.
    public void load()throws Exception
    {
        loadDefaults();
     }

    protected void loadDefaults()throws Exception
    {
    }


    // Validation methods.
    public void validate(Vector pValidationResults) throws Exception
    {
        // The vector is never read, so errors already in it do not keep this step DIRTY.
        setState(StepStateType.VALIDATED);
    }

}
