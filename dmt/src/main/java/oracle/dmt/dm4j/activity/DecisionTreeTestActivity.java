/*
 * Defines a decision-tree test activity with one test-metric step that carries classification
 * test-metric options. The step is created in the constructor and kept in a field. construct sets
 * its options and adds it, and initDefaults reads those options back to apply the target priors,
 * target value and test cost matrix settings under the decision-tree test type.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class DecisionTreeTestActivity extends AbstractTestActivity {
    private TestMetricStep testMetricStep;

    public DecisionTreeTestActivity() {
        super();
        testMetricStep = new TestMetricStep();
    }

    public void construct() {
        testMetricStep.setStepOptions(new ClassificationTestMetricStepOptions());
        _steps.add(testMetricStep);
    }
    
    public void initDefaults() {
        super.initDefaults();
        // The same type value goes to both init calls below.
        ActivityType type = ActivityType.DECISION_TREE_TEST;
        ClassificationTestMetricStepOptions options = (ClassificationTestMetricStepOptions)testMetricStep.getStepOptions();
        options.initTargetValues(type,getTargetPriors(),getTargetValue(),getCurTestCostMatrix().getName(),useTestCostMatrix());
        options.initOptions(type,getTargetValue());
    }
    
    public ActivityType getType() {
        return ActivityType.DECISION_TREE_TEST;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("DT_TEST_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
