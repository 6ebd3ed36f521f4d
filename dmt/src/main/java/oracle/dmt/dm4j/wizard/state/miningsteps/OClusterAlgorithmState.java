/*
 * Passes O-Cluster sensitivity and maximum buffer size through to an OClusterBuildStepOptions
 * object from the browser context, which also does the validation and the default restore.
 * initialize keeps the context's activity and a copy of the options, taken at construction as a
 * snapshot. Each setter marks a VALIDATED clustering step DIRTY before writing, and
 * restoreSettings does the reverse and copies the snapshot back.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.OClusterBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;

public class OClusterAlgorithmState extends AlgorithmSettingState {
    private AbstractActivity m_activity = null;
    private OClusterBuildStepOptions m_options = null;
    private OClusterBuildStepOptions m_savedOptions = null;
    /**
     * This field hides the inherited one so it is typed as the clustering step; the no-argument
     * constructor leaves it null, so initialize then reads no settings from the context.
     */
    private ClusteringAlgorithmState m_wizardStepState;
    
    public OClusterAlgorithmState(WizardStepState wizardStepState) {
        super(wizardStepState);
        // The cast requires a clustering algorithm step; any other step type throws
        // ClassCastException.
        m_wizardStepState = (ClusteringAlgorithmState)wizardStepState;
        initialize();
    }
    
    public OClusterAlgorithmState() {
        initialize();
    }
    
    private void initialize() {
        if (m_wizardStepState == null) {
            return;
        }
        BrowserContext context = m_wizardStepState.getparentWizardState().getBrowserContext();
        m_activity = context.getActivity();
        m_options = (OClusterBuildStepOptions)context.getOptions();
        // The copy is made once here; restoreSettings later writes it back over the options.
        m_savedOptions = new OClusterBuildStepOptions(m_options);
    }
    
    public void setSensitivity(Double sensitivity) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setSensitivity(sensitivity);
    }
    
    public Double getSensitivity() {
        return m_options.getSensitivity();
    }

    public void setMaximumBufferSize(Long maximumBufferSize) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setMaximumBufferSize(maximumBufferSize);
    }
    
    public Long getMaximumBufferSize() {
        return m_options.getMaximumBufferSize();
    }
    
    public void validate(Vector stateValidations) throws Exception {
        // Only the options' own check runs, with no activity passed; this state adds no checks of
        // its own.
        m_options.validate(stateValidations);
    }

    public Vector validate() throws Exception {
        Vector stateValidations = new Vector();
        validate(stateValidations);
        return stateValidations;
    }

    public void restoreSettingsToDefault() {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        // The snapshot is kept, so restoreSettings can still return to the values captured at
        // construction.
        m_options.restoreToDefaultSettings(m_activity);
    }

    public void restoreSettings() {
        // A DIRTY step returns to VALIDATED before the snapshot is copied back; any other state
        // stays as it is.
        if (m_wizardStepState.getState() == StepStateType.DIRTY) {
            m_wizardStepState.setState(StepStateType.VALIDATED);
        }
        m_options.restoreSettings(m_savedOptions);
    }
    
}
