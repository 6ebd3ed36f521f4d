/*
 * Defines the Naive Bayes test activity, whose steps are a discretization step followed by a test
 * metric step with classification test options. Both steps are built in the constructor and
 * appended by construct(). initDefaults() then reads the options back from the held test metric
 * step, so it depends on construct() having set them first.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class NaiveBayesTestActivity extends AbstractTestActivity {

    private DiscretizationStep discretizationStep;	
    private TestMetricStep testMetricStep;
	
    public NaiveBayesTestActivity() {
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
        // The same type is passed to both init calls below, so the options are set up for the
        // Naive Bayes test case.
        ActivityType type = ActivityType.NAIVE_BAYES_TEST;
		
        ClassificationTestMetricStepOptions stepOptions =
            (ClassificationTestMetricStepOptions)testMetricStep.getStepOptions();
        stepOptions.initTargetValues(type, getTargetPriors(), getTargetValue(), getCurTestCostMatrix().getName(),
                                     useTestCostMatrix());
        stepOptions.initOptions(type, getTargetValue());
    }

    public ActivityType getType() {
        return ActivityType.NAIVE_BAYES_TEST;
    }

    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("NB_TEST_TITLE");
    }

    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
