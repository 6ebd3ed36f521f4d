/*
 * Defines a decision-tree apply activity with a single apply step that carries classification
 * apply options. initDefaults gets that step back and copies into its options the cost-matrix
 * source settings and the activity's apply option, top-N count, model name, prediction columns and
 * predictions.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.ClassificationApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class DecisionTreeApplyActivity extends AbstractApplyActivity {

    public DecisionTreeApplyActivity() {
        super();
    }

    /**
     * No data-preparation step comes before the apply step, unlike the adaptive Bayes apply
     * activity, which discretizes first.
     */
    public void construct() {
        ApplyStep applyStep = new ApplyStep();
        applyStep.setStepOptions(new ClassificationApplyStepOptions());
        _steps.add(applyStep);
    }

    public void initDefaults() {
        super.initDefaults();
        ClassificationApplyStepOptions options = ((ClassificationApplyStepOptions)findApplyStep().getStepOptions());
        options.initCostMatrixActivity(getSourceIsActivity(),getUseBuildActivityCostMatrix(),getCostMatrixActivity());
        options.initApplyOptions(getApplyOption(),getNumberOfTopNPredictions(),getModelName(),getPredictionColumns(),getPredictions());
    }

    
    public ActivityType getType() {
        return ActivityType.DECISION_TREE_APPLY;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("DT_APPLY_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
