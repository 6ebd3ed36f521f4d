/*
 * Adds an outlier rate to the support vector machine settings of its parent class for one-class
 * builds. When launched from the activity guide, initialize takes the starting rate from the
 * context's anomaly detection options, otherwise from the constructor argument, and that starting
 * rate becomes the default. The setter acts only on a real change and marks a VALIDATED step
 * DIRTY. validate runs the parent's checks and then the outlier-rate check, and
 * restoreSettingsToDefault resets the parent settings and then the rate.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.algorithm.svm.KernelFunction;

import oracle.dmt.dm4j.activity.steps.AnomalyDetectionBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.SupportVectorMachineAlgorithmStateError;

public class OneClassSVMAlgorithmState extends SupportVectorMachineAlgorithmState{
    /**
     * The setter updates only this field; the options are read once, in initialize.
     */
    private Double m_outlierRate;
    /**
     * Equals the starting value, whether it came from the options or the argument: options holding
     * 0.05 make 0.05 the default even if the argument was 0.1.
     */
    private Double m_defaultOutlierRate;
    
    private AnomalyDetectionBuildStepOptions m_options = null;
    
    public OneClassSVMAlgorithmState(WizardStepState wizardState, KernelFunction functionName, Double kernelCacheSize, 
            Double activeLearning,Double complexityFactor, Integer standardDeviation, Double outlierRate, boolean isLearningEnabled) {
        super(wizardState, functionName, kernelCacheSize, activeLearning, complexityFactor, standardDeviation,isLearningEnabled);
        initialize(outlierRate);
    }

    public OneClassSVMAlgorithmState(KernelFunction functionName, Double kernelCacheSize, Double activeLearning,
                                    Double complexityFactor, Integer standardDeviation, Double outlierRate,
                                    boolean isLearningEnabled) {
        super(functionName, kernelCacheSize, activeLearning, complexityFactor, standardDeviation,isLearningEnabled);
        initialize(outlierRate);
    }

    private void initialize(Double outlierRate) {
        BrowserContext context = m_wizardStepState.getparentWizardState().getBrowserContext();
        if (context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
             // At this launch point the context's options must be anomaly detection options, or
             // the cast throws ClassCastException.
             m_options = (AnomalyDetectionBuildStepOptions)context.getOptions();
        }
        if (m_options != null) {
            m_outlierRate = m_options.getOutliner();
        } else {
           m_outlierRate = outlierRate;           
        }
        m_defaultOutlierRate = m_outlierRate;
    }

    public void setOutlierRate(Double outlierRate) {
        // A null on either side counts as a change; values equal by compareTo leave both the field
        // and the step state alone.
        if ((m_outlierRate == null || outlierRate == null) ||
            (m_outlierRate.compareTo(outlierRate) != 0)) {
            if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
                m_wizardStepState.setState(StepStateType.DIRTY);
            }
            m_outlierRate = outlierRate;
        }
    }

    public Double getOutlierRate() {
        return m_outlierRate;
    }

    public void validate(Vector stateValidations) throws Exception {
        // Parent findings come first in the vector, followed by any outlier-rate finding.
        super.validate(stateValidations);
        validateOutlierRate(stateValidations);
    }
    
    protected void validateOutlierRate(Vector stateValidations) throws Exception {
        StateValidation stateValidation;
        if (m_outlierRate == null) {
            String exceptionMessage = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            String[] arguments = {ResourceUtilities.getUILabel("ALGO_SVM_OUTLINER")};
            stateValidation = new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_OUTLINER_EMPTY, exceptionMessage, arguments);
            stateValidations.add(stateValidation);
        } else {
            // The range is open at zero and closed at one: 0.0 is rejected, 1.0 is accepted and
            // 0.05 passes.
            if (m_outlierRate.doubleValue() <= 0.0  || m_outlierRate.doubleValue() > 1.0) {
                stateValidation = new StateValidation(SupportVectorMachineAlgorithmStateError.ALGO_SVM_OUTLINER_INVALID);
                stateValidations.add(stateValidation);
            }
        }
    }
    
    public void restoreSettingsToDefault() {
        // Parent settings are reset first; setOutlierRate then marks the step dirty only if the
        // rate actually changes.
        super.restoreSettingsToDefault();
        setOutlierRate(m_defaultOutlierRate);
    }

}
