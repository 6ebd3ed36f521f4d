/*
 * Defines a naive Bayes build activity whose steps are sampling, discretization, split, build and
 * test-metric, appended by construct in that order. initDefaults then looks up the build and
 * test-metric steps and sets both from the activity. The build options get the build priors, the
 * target value and the build cost-matrix flag. The test options get the target priors, the target
 * value, and the test cost matrix name and flag under the naive Bayes type.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.NaiveBayesBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class NaiveBayesActivity extends AbstractActivity {

    public NaiveBayesActivity() {
        super();
    }

    public void construct() {
        SampleStep sampleStep = new SampleStep(); // Default Sampling
        _steps.add(sampleStep);

        // Discretization is placed ahead of the split, build and test-metric steps in _steps.
        DiscretizationStep discretizationStep = new DiscretizationStep();
        _steps.add(discretizationStep);

        SplitStep splitStep = new SplitStep();
        _steps.add(splitStep);

        BuildStep buildStep = new BuildStep();
        NaiveBayesBuildStepOptions stepOptions = new NaiveBayesBuildStepOptions();
        buildStep.setStepOptions(stepOptions);

        _steps.add(buildStep);

        TestMetricStep testMetricStep = new TestMetricStep();
        ClassificationTestMetricStepOptions testMetricStepOptions = new ClassificationTestMetricStepOptions();
        testMetricStep.setStepOptions(testMetricStepOptions);
        _steps.add(testMetricStep);
    }


    public void initDefaults() {
        super.initDefaults();

        NaiveBayesBuildStepOptions options = ((NaiveBayesBuildStepOptions)findBuildStep().getStepOptions());
        // The build side uses getBuildPriors() and only a cost-matrix flag, with no matrix name,
        // whereas the decision-tree activity passes getTargetPriors() and a matrix name.
        options.initTargetValues(getBuildPriors(), getTargetValue(),useBuildCostMatrix());
        options.initAlgorithms();
        
        ClassificationTestMetricStepOptions testMetricStepOptions = (ClassificationTestMetricStepOptions) findTestMetricStep().getStepOptions();
        // The test options take getTargetPriors() rather than the build priors, and
        // getCurTestCostMatrix() must be non-null because its name is read directly.
        testMetricStepOptions.initTargetValues(ActivityType.NAIVE_BAYES,getTargetPriors(),getTargetValue(),getCurTestCostMatrix().getName(),useTestCostMatrix());
        // initOptions receives the same type constant as initTargetValues above.
        testMetricStepOptions.initOptions(ActivityType.NAIVE_BAYES, getTargetValue());
    }

    public ActivityType getType() {
        return ActivityType.NAIVE_BAYES;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("NB_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("BUILD_NB_INSTRUCTIONS");
    }
}
