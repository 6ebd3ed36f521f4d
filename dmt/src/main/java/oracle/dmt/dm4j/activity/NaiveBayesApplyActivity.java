/*
 * Defines the Naive Bayes apply activity, whose steps are a discretization step followed by an
 * apply step carrying classification apply options. construct() fills the inherited _steps.
 * initDefaults() later looks up that apply step and seeds its options from the activity's cost
 * matrix and apply settings, so construct() must run before initDefaults().
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.ClassificationApplyStepOptions;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class NaiveBayesApplyActivity extends AbstractApplyActivity {

    /**
     * Created once in the constructor, so every construct() call adds this same instance.
     */
    private DiscretizationStep discretizationStep;

    public NaiveBayesApplyActivity() {
        discretizationStep = new DiscretizationStep();
    }

    public void construct() {
        _steps.add(discretizationStep);
        
        ApplyStep step = new ApplyStep();
        step.setStepOptions(new ClassificationApplyStepOptions());
        _steps.add(step);
    }

    @Override
    public void initDefaults() {
        super.initDefaults();
        // The cast holds only because construct() gave the apply step
        // ClassificationApplyStepOptions.
        ClassificationApplyStepOptions stepOptions =
            (ClassificationApplyStepOptions)findApplyStep().getStepOptions();
        stepOptions.initCostMatrixActivity(getSourceIsActivity(),
                                           getUseBuildActivityCostMatrix(), getCostMatrixActivity());
        stepOptions.initApplyOptions(getApplyOption(), getNumberOfTopNPredictions(), getModelName(), getPredictionColumns(), getPredictions());
    }

    public ActivityType getType() {
        return ActivityType.NAIVE_BAYES_APPLY;
    }

    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("NB_APPLY_TITLE");
    }

    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }

}
