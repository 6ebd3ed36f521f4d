/*
 * Wraps the k-means build options held by the browser context so a clustering wizard step can read
 * and change them. initialize pulls the live options and the activity from the owning step's
 * parent wizard, and keeps a separate options object built from them as a baseline. Each setter
 * first demotes a VALIDATED owning step to DIRTY and then writes to the live options, so the
 * wizard knows it must validate again. restoreSettingsToDefault resets the options from the
 * activity, restoreSettings rolls them back to the baseline, and validate hands the checks to the
 * options object.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import javax.datamining.algorithm.kmeans.ClusteringDistanceFunction;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.steps.KMeansBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.KMeansAlgorithmStateError;
import oracle.dmt.jdm.algorithm.kmeans.OraSplitCriterion;

public class KMeansAlgorithmState extends AlgorithmSettingState {

    private AbstractActivity m_activity = null;
    private KMeansBuildStepOptions m_options = null;
    private KMeansBuildStepOptions m_savedOptions = null;
    private ClusteringAlgorithmState m_wizardStepState;

    public KMeansAlgorithmState(WizardStepState wizardStepState) {
        super(wizardStepState);
        // The cast requires a ClusteringAlgorithmState; any other step type throws
        // ClassCastException here, before initialize runs.
        m_wizardStepState = (ClusteringAlgorithmState)wizardStepState;
        // Must follow the assignment above, since initialize returns early while the owning step
        // is still null.
        this.initialize();
    }
    /**
     * This constructor leaves m_wizardStepState null, so initialize reads no settings from the
     * context.
     */
    public KMeansAlgorithmState( ) {
        this.initialize();
    }

    private void initialize() {
        if (m_wizardStepState == null) {
            return;
        }
        BrowserContext jdmBrowserContext = m_wizardStepState.getparentWizardState().getBrowserContext();
        m_activity = jdmBrowserContext.getActivity();
        // The context options are cast to the k-means type, so the context must hold k-means build
        // options.
        m_options = (KMeansBuildStepOptions)jdmBrowserContext.getOptions();
        // Assigned only here, so restoreSettings returns to the values present when this state was
        // created.
        m_savedOptions = new KMeansBuildStepOptions(m_options);
    }

    public void setMinimumErrorTolerance(Double errorTolerance) {
        // Only VALIDATED is demoted; a step in any other state keeps it, and the option is written
        // either way. Every setter below follows this pattern.
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setMinimumErrorTolerance(errorTolerance);
    }

    public Double getMinimumErrorTolerance() {
        return m_options.getMinimumErrorTolerance();
    }

    public void setMinimumSupportPercentage(Double supportPercentage) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setMinimumSupportPercentage(supportPercentage);
    }

    public Double getMinimumSupportPercentage() {
        return m_options.getMinimumSupportPercentage();
    }

    /**
     * A new Vector is built on each call, so a caller may change the returned list without
     * affecting later calls.
     */
    public Vector getAvailableSplitCriterionNames() { 
        Vector splitCriterion = new Vector( );
        splitCriterion.add("Size");
        splitCriterion.add("Variance");
        return splitCriterion;
    }

    /**
     * Like the split criterion list, this is a fresh two-entry list of display names on each call.
     */
    public Vector getAvailableDistanceFunctionNames() { 
        Vector distanceFunctions = new Vector( );
        distanceFunctions.add("Cosine");
        distanceFunctions.add("Euclidean");
        return distanceFunctions;
    }

    public void setMaximumIterations(Integer maxIters) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setMaximumIterations(maxIters);
    }
    public Integer getMaximumIterations() {
        return m_options.getMaximumIterations();
    }

    public void setNumberOfBins(Integer numBins) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setNumberOfBins(numBins);
    }

    public Integer getNumberOfBins() {
        return m_options.getNumberOfBins();
    }

    public void setDistanceFunction(ClusteringDistanceFunction distFunction) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setDistanceFunction(distFunction);
    }

    public ClusteringDistanceFunction getDistanceFunction() {
        return m_options.getDistanceFunction();
    }

    public void setSplitCriterion(OraSplitCriterion splitCriterion) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setSplitCriterion(splitCriterion);
    }

    public OraSplitCriterion getSplitCriterion() {
        return m_options.getSplitCriterion();
    }

    public Integer getBlockGrowth() { return m_options.getBlockGrowth(); }

    public void setBlockGrowth(Integer blockGrowth) {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        m_options.setBlockGrowth(blockGrowth);
    }

    //
    // OPTION VALIDATION
    //

    // Validate that the current table does not contains any categoricals
    // If it does contains categoricals, we will not allow the user to go on
    protected void validateNoCategoricals(Vector validations) throws Exception {
        // The data step must be a ModelDataState; one error entry is added when its categorical
        // count is above zero, and none otherwise.
        ModelDataState modelDataState = (ModelDataState)m_wizardStepState.getparentWizardState().getStep(StepType.DATA_STEP);
        int categoricalAttributes = modelDataState.getLDSDataSource().getCountOfCategoricals(true);

        if (categoricalAttributes > 0) {
            validations.add(new StateValidation(KMeansAlgorithmStateError.ALGO_KMEANS_CATEGORICALS_NOT_ALLOWED));
            return;
        }
    }

    public void validate(Vector validations) throws Exception {
        // Only the options' own checks run here, and their entries are appended to the caller's
        // vector.
        m_options.validate(validations);
    }

    public Vector validate( ) throws Exception {
        // Collects the entries into a new vector for callers that have none of their own.
        Vector validations = new Vector( );
        validate(validations);
        return validations;
    }

    public void restoreSettingsToDefault() {
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) {
            m_wizardStepState.setState(StepStateType.DIRTY);
        }
        // Defaults are taken by the options object from the activity read in initialize.
        m_options.restoreToDefaultSettings(m_activity);
    }

    public void restoreSettings() {
        // The reverse of the setters: a DIRTY step returns to VALIDATED because the options go
        // back to the baseline. Other states are left unchanged.
        if (m_wizardStepState.getState() == StepStateType.DIRTY) {
            m_wizardStepState.setState(StepStateType.VALIDATED);
        }
        m_options.restoreSettings(m_savedOptions); 
    }

}
