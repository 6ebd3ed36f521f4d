/*
 * Keeps the singleton and pairwise thresholds for a Naive Bayes build as local fields, together
 * with the values used as defaults. When the wizard was launched from the activity guide and the
 * context holds Naive Bayes options, initialize takes the starting thresholds from those options,
 * and each setter then writes through to them as well; otherwise the constructor arguments are the
 * starting values. Setters act only on a real change and then mark a VALIDATED step DIRTY.
 * validate checks both thresholds for presence and for the range 0 to 1 and appends one
 * StateValidation per problem found.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.NaiveBayesBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.NaiveBayesAlgorithmStateError;

public class NaiveBayesAlgorithmState extends AlgorithmSettingState {
    
    /**
     * Current value, read by the getter and by validation; null is allowed here and is reported by
     * validation as a missing required field.
     */
    private Double m_singletonThreshold;
    /**
     * Always the constructor argument, even when the starting value came from the options, so
     * restoreSettingsToDefault returns to the argument.
     */
    private Double m_defaultSingletonThreshold;
    private Double m_pairwiseThreshold;
    private Double m_defaultPairwiseThreshold;
    
    /**
     * Stays null unless the launch point is the activity guide and the context holds Naive Bayes
     * options; while null, the thresholds live only in this object.
     */
    private NaiveBayesBuildStepOptions m_options = null;
    
    public NaiveBayesAlgorithmState(WizardStepState wizardStepState,Double singletonThreshold, Double pairwiseThreshold) {
        super(wizardStepState);
        initialize(singletonThreshold,pairwiseThreshold);
    }

    public NaiveBayesAlgorithmState(Double singletonThreshold, Double pairwiseThreshold) {
        initialize(singletonThreshold,pairwiseThreshold);
    }

    private void initialize(Double singletonThreshold, Double pairwiseThreshold) {
        BrowserContext context = m_wizardStepState.getparentWizardState().getBrowserContext();
        // Options are adopted only at this launch point, and the instanceof check keeps a
        // different options type from being cast.
        if (context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
            if (context.getOptions() instanceof NaiveBayesBuildStepOptions) {
                m_options = (NaiveBayesBuildStepOptions)context.getOptions();
            }
        }
        // Example: options holding 0.01 with an argument of 0.0 start the threshold at 0.01, but
        // restoring defaults sets it to 0.0.
        if (m_options !=null ) {
            m_singletonThreshold = m_options.getSingletonThreshold();
            m_pairwiseThreshold =  m_options.getPairwiseThreshold();
        } else {
            m_singletonThreshold = singletonThreshold;
            m_pairwiseThreshold = pairwiseThreshold;            
        }
        m_defaultSingletonThreshold = singletonThreshold;
        m_defaultPairwiseThreshold = pairwiseThreshold;
    }

    public void setSingletonThreshold(Double singletonThreshold) {
        // A null on either side counts as a change, so setting null over null still marks the step
        // dirty; otherwise compareTo decides, and 0.1 over 0.1 does nothing.
        if ((m_singletonThreshold == null || singletonThreshold == null) ||
            (m_singletonThreshold.compareTo(singletonThreshold) != 0)) {
            if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
                m_wizardStepState.setState(StepStateType.DIRTY);
            }
            m_singletonThreshold = singletonThreshold;
            // Keeps the options in step with the local field whenever options are in use.
            if (m_options != null) {
                m_options.setSingletonThreshold(singletonThreshold);
            }
        }
    }
    
    public Double getSingletonThreshold() {
        return m_singletonThreshold;
    }
    
    public void setPairwiseThreshold(Double pairwiseThreshold) {
        if ((m_pairwiseThreshold == null || pairwiseThreshold == null) ||
            (m_pairwiseThreshold.compareTo(pairwiseThreshold) != 0)) {
            if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
                m_wizardStepState.setState(StepStateType.DIRTY);
            }
            m_pairwiseThreshold = pairwiseThreshold;
            if (m_options != null) {
                m_options.setPairwiseThreshold(pairwiseThreshold);
            }
        }
    }
    
    public Double getPairwiseThreshold() {
        return m_pairwiseThreshold;
    }

    protected void validateSingletonThreshold(Vector stateValidations) throws Exception {
        StateValidation stateValidation;
        // A null value gets the generic required-field message with the field's UI label as its
        // argument, while a range error carries only its error code.
        if (m_singletonThreshold == null) {
            String exceptionMessage = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            String[] arguments = {ResourceUtilities.getUILabel("ALGO_NB_SINGLETON_THRESHOLD")};
            stateValidation = new StateValidation(NaiveBayesAlgorithmStateError.ALGO_NB_SINGLETON_THRESHOLD_EMPTY, exceptionMessage, arguments);
            stateValidations.add(stateValidation);
        } else if (m_singletonThreshold.doubleValue() < 0 || m_singletonThreshold.doubleValue() > 1) {
            stateValidation = new StateValidation(NaiveBayesAlgorithmStateError.ALGO_NB_SINGLETON_THRESHOLD_INVALID);
            stateValidations.add(stateValidation);
        }
    }
    
    protected void validatePairwiseThreshold(Vector stateValidations) throws Exception {
        StateValidation stateValidation;
        if (m_pairwiseThreshold == null) {
            String exceptionMessage = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            String[] arguments = {ResourceUtilities.getUILabel("ALGO_NB_PAIRWISE_THRESHOLD")};
            stateValidation = new StateValidation(NaiveBayesAlgorithmStateError.ALGO_NB_PAIRWISE_THRESHOLD_EMPTY, exceptionMessage, arguments);
            stateValidations.add(stateValidation);
        } else if (m_pairwiseThreshold.doubleValue() < 0 || m_pairwiseThreshold.doubleValue() > 1) {
            stateValidation = new StateValidation(NaiveBayesAlgorithmStateError.ALGO_NB_PAIRWISE_THRESHOLD_INVALID);
            stateValidations.add(stateValidation);
        }
    }

    /**
     * Both checks always run, so a caller can receive two entries, one for each threshold.
     */
    public void validate(Vector stateValidations) throws Exception {
        validateSingletonThreshold(stateValidations);
        validatePairwiseThreshold(stateValidations);
    }

    public Vector validate() throws Exception {
        Vector stateValidations = new Vector();
        validate(stateValidations);
        return stateValidations;
    }
    
    public void restoreSettingsToDefault() {
        // Going through the setters updates the options too and skips unchanged values; the check
        // below still marks a VALIDATED step dirty even when neither threshold changed.
        setSingletonThreshold(m_defaultSingletonThreshold);
        setPairwiseThreshold(m_defaultPairwiseThreshold);
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
    }
}
