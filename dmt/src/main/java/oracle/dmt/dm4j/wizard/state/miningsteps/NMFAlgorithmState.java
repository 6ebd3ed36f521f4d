/*
 * Holds the wizard-side view of NMF build settings by passing every getter, setter and validation
 * call to an NMFBuildStepOptions object taken from the browser context. When a wizard step state
 * is supplied, initialize fetches the activity and the options from the parent wizard's context
 * and keeps a copy of the options as a snapshot. Setters for the numeric settings move the owning
 * step from VALIDATED to DIRTY before writing, so the wizard knows it must validate again.
 * restoreSettings reverses that flag and copies the snapshot back into the options, while
 * restoreSettingsToDefault asks the options to reset themselves using the activity.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.NMFBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;

public class NMFAlgorithmState extends AlgorithmSettingState {
    
    
    /**
     * Activity from the browser context; it is passed to the feature-count check, to full
     * validation and to the default restore.
     */
    private AbstractActivity m_activity = null;
    /**
     * The object returned by the context's getOptions; every accessor here reads and writes it
     * directly instead of keeping its own fields.
     */
    private NMFBuildStepOptions m_options = null;
    /**
     * Snapshot made once in initialize through the copy constructor; restoreSettings writes it
     * back to undo edits made since construction.
     */
    private NMFBuildStepOptions m_savedOptions = null;
    
    public NMFAlgorithmState(WizardStepState wizardStepState) {
        super(wizardStepState);
        // The cast requires a feature-extraction step; any other WizardStepState subtype throws
        // ClassCastException here.
        m_wizardStepState = (FeatureExtractionAlgorithmState)wizardStepState;
        initialize();
    }
    
    /**
     * This constructor leaves m_wizardStepState null, so initialize reads no settings from the
     * context.
     */
    public NMFAlgorithmState() {
        initialize();
    }
    
    private void initialize() {
        if (m_wizardStepState == null) {
            return;
        }
        BrowserContext context = m_wizardStepState.getparentWizardState().getBrowserContext();
        m_activity = context.getActivity();
        // The cast assumes the context holds NMF options at this point; any other options type
        // throws ClassCastException.
        m_options = (NMFBuildStepOptions)context.getOptions();
        m_savedOptions = new NMFBuildStepOptions(m_options);
    }
    
    public void setNumberofFeatures(Integer numberofFeatures) {
        // Only VALIDATED drops to DIRTY; a step in any other state keeps it.
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setNumOfFeatures(numberofFeatures);
    }
    
    public Integer getNumberofFeatures() {
        return m_options.getNumOfFeatures();
    }

    public boolean getNumberofFeaturesSelected() {
        return m_options.getNumberofFeaturesSelected();
    }

    public boolean isNumberofFeaturesSelected() {
        return m_options.isNumberofFeaturesSelected();
    }
    
    /**
     * Unlike the numeric setters, the selection-flag setters change only the options and leave the
     * step state as it is.
     */
    public void setNumberofFeaturesSelected(boolean selected) {
        m_options.setNumberofFeaturesSelected(selected);
    }
 
    public boolean getRandomSeedSelected() {
        return m_options.getRandomSeedSelected();
    }

    public boolean isRandomSeedSelected() {
        return m_options.isRandomSeedSelected();
    }
    
    public void setRandomSeedSelected(boolean selected) {
        m_options.setRandomSeedSelected(selected);
    }
    
    public void setRandomSeed(Long randomSeed) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setRandomSeed(randomSeed);
    }
    
    public Long getRandomSeed() {
        return m_options.getRandomSeed();
    }
    
    public void setMinConvergenceTolerance(Double minConvergenceTolerance) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setMinConvergenceTolerance(minConvergenceTolerance);
    }
    
    public Double getMinConvergenceTolerance() {
        return m_options.getMinConvergenceTolerance();
    }
    
    public void setMaxNumberOfIterations(Integer iterations) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setMaxNumberOfIterations(iterations);
    }
    
    public Integer getMaxNumberOfIterations() {
        return m_options.getMaxNumberOfIterations();
    }
   
    /**
     * Each per-field check forwards to the options and appends to the caller's vector; only the
     * feature-count check also receives the activity.
     */
    protected void validateNumberofFeatures(Vector stateValidations) throws Exception {
        m_options.validateNumberofFeatures(m_activity,stateValidations);
    }
    
    protected void validateMinConvergenceTolerance(Vector stateValidations) throws Exception {
        m_options.validateMinConvergenceTolerance(stateValidations);
    }
    
    protected void validateMaxNumberOfIterations(Vector stateValidations) throws Exception {
        m_options.validateMaxNumberOfIterations(stateValidations);
    }
    
    protected void validateRandomSeed(Vector stateValidations) throws Exception {
        m_options.validateRandomSeed(stateValidations);
    }
    
    /**
     * validates this state objects elements:
     *    - numberofFeatures
     *    - minConvergenceTolerance
     *    - maxNumberOfIterations
     *    - randomSeed
     *    
     * If an error is found the StateValidation object is created and added to the given Vector.
     */    
    public void validate(Vector stateValidations) throws Exception {
        // The whole check is done by the options, which receive the activity as well as the
        // caller's vector.
        m_options.validate(m_activity, stateValidations);
    }

    /**
     * @see #validate(Vector)
     * @return Vector 
     * @throws Exception 
     */
    public Vector validate() throws Exception {
        // A fresh vector holds only this state's findings; an empty result means nothing was
        // reported.
        Vector stateValidations = new Vector();
        validate(stateValidations);
        return stateValidations;
    }

    public void restoreSettingsToDefault() {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        // The snapshot is left untouched, so restoreSettings can still return to the values
        // captured at construction.
        m_options.restoreToDefaultSettings(m_activity);
    }
    
    public void restoreSettings() {
        // A DIRTY step goes back to VALIDATED before the snapshot is copied back; a step in any
        // other state keeps its state.
        if (m_wizardStepState.getState() == StepStateType.DIRTY) {
            m_wizardStepState.setState(StepStateType.VALIDATED);
        }
        m_options.restoreSettings(m_savedOptions);
    }

    
}
