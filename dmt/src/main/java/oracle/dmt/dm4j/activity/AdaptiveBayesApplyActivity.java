/*
 * Defines an apply activity whose step list runs a discretization step and then an apply step that
 * carries classification apply options. The discretization step is created in the constructor but
 * only added to _steps by construct. initDefaults then reads the apply step back to set its
 * cost-matrix and prediction-output settings from the activity's own getters, so construct must
 * run before initDefaults.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.ClassificationApplyStepOptions;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class AdaptiveBayesApplyActivity extends AbstractApplyActivity {
    /**
     * Created once in the constructor, so the step that construct adds is always this same
     * instance.
     */
    private DiscretizationStep discretizationStep;

    public AdaptiveBayesApplyActivity() {
        super();
        discretizationStep = new DiscretizationStep();
    }

    public void construct() {
        _steps.add(discretizationStep);
        
        ApplyStep applyStep = new ApplyStep();
        applyStep.setStepOptions(new ClassificationApplyStepOptions());
        _steps.add(applyStep);
    }

    public void initDefaults() {
        super.initDefaults();
        // The cast works only if the step found is the one construct gave
        // ClassificationApplyStepOptions; any other options type throws ClassCastException.
        ClassificationApplyStepOptions options = ((ClassificationApplyStepOptions)findApplyStep().getStepOptions());
        options.initCostMatrixActivity(getSourceIsActivity(),getUseBuildActivityCostMatrix(),getCostMatrixActivity());
        options.initApplyOptions(getApplyOption(),getNumberOfTopNPredictions(),getModelName(),getPredictionColumns(),getPredictions());
    }
    
    public ActivityType getType() {
        return ActivityType.ADAPTIVE_NAIVE_BAYES_APPLY;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("ABN_APPLY_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
