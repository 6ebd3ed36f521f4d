/*
 * Defines a decision-tree build activity whose steps are sampling, a split, a build and a
 * test-metric step. construct creates them in that order. initDefaults then looks up the build and
 * test-metric steps and gives both the same target priors and target value. The build options get
 * the build cost matrix and the test options get the test cost matrix. The casts in initDefaults
 * rely on the option types that construct set.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.DecisionTreeBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class DecisionTreeActivity extends AbstractActivity {


    public DecisionTreeActivity() {
        super();
    }

    public void construct() {
        SampleStep sampleStep = new SampleStep(); // Default Sampling
        _steps.add(sampleStep);

        // The split step sits between sampling and building, ahead of both the build and
        // test-metric steps.
        SplitStep splitStep = new SplitStep();
        _steps.add(splitStep);

        BuildStep buildStep = new BuildStep();
        DecisionTreeBuildStepOptions stepOptions = new DecisionTreeBuildStepOptions();
        buildStep.setStepOptions(stepOptions);
        _steps.add(buildStep);

        TestMetricStep testMetricStep = new TestMetricStep();
        ClassificationTestMetricStepOptions testMetricStepOptions = new ClassificationTestMetricStepOptions();
        testMetricStep.setStepOptions(testMetricStepOptions);
        _steps.add(testMetricStep);
    }


    public void initDefaults() {
        super.initDefaults();
        // Build and test options get the same getTargetPriors() and getTargetValue() but separate
        // cost matrices: getCurBuildCostMatrix() here and getCurTestCostMatrix() below. Both must
        // be non-null, because their names are read directly.
        DecisionTreeBuildStepOptions buildStepOptions = (DecisionTreeBuildStepOptions)findBuildStep().getStepOptions();
        buildStepOptions.initTargetValues(getTargetPriors(),getTargetValue(),getCurBuildCostMatrix().getName(),useBuildCostMatrix());
        // Algorithm setup runs after the target values have been set on the same options object.
        buildStepOptions.initAlgorithms();

        ClassificationTestMetricStepOptions testMetricStepOptions = (ClassificationTestMetricStepOptions)findTestMetricStep().getStepOptions();
        testMetricStepOptions.initTargetValues(ActivityType.DECISION_TREE,getTargetPriors(),getTargetValue(),getCurTestCostMatrix().getName(),useTestCostMatrix());
        testMetricStepOptions.initOptions(ActivityType.DECISION_TREE, getTargetValue());
    }

    /**
     * Adds nothing to the superclass store; it only delegates and passes any exception on to the
     * caller.
     */
    public void store() throws Exception {
        super.store();
    }


    public ActivityType getType() {
        return ActivityType.DECISION_TREE;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("DT_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("BUILD_DT_INSTRUCTIONS");
    }
}
