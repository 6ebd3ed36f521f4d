/*
 * Defines a test activity that discretizes the data and then computes classification test metrics.
 * Both steps are created in the constructor, and construct appends them in that order.
 * initDefaults then fills the metric step's options with the target priors, the target value and
 * the test cost matrix settings under the adaptive Bayes test type, so construct must already have
 * set those options.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class AdaptiveBayesTestActivity extends AbstractTestActivity {
    private DiscretizationStep discretizationStep;
    /**
     * Kept as a field so initDefaults can reach the metric step directly instead of searching the
     * step list.
     */
    TestMetricStep testMetricStep;

    public AdaptiveBayesTestActivity() {
        super();
        discretizationStep = new DiscretizationStep();
        testMetricStep = new TestMetricStep();
    }

    public void construct() {
        _steps.add(discretizationStep);
        
        testMetricStep.setStepOptions(new ClassificationTestMetricStepOptions());
        _steps.add(testMetricStep);
    }

    public void initDefaults() {
        super.initDefaults();
            ActivityType type = ActivityType.ADAPTIVE_NAIVE_BAYES_TEST;
            ClassificationTestMetricStepOptions options = (ClassificationTestMetricStepOptions)testMetricStep.getStepOptions();
            // getCurTestCostMatrix() must not return null here, because its name is read with no
            // check.
            options.initTargetValues(type,getTargetPriors(),getTargetValue(),getCurTestCostMatrix().getName(),useTestCostMatrix());
            options.initOptions(type,getTargetValue());
    }
    
    public ActivityType getType() {
        return ActivityType.ADAPTIVE_NAIVE_BAYES_TEST;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("ABN_TEST_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
