/*
 * Defines the SVM classification test activity, where outlier treatment, missing-value handling
 * and normalization precede a test metric step with classification test options. There is no
 * sampling, split or build step. All four steps are created in the constructor and appended by
 * construct(). initDefaults() fills the held test metric step's options, so construct() must come
 * first.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class SVMClassificationTestActivity extends AbstractTestActivity {

    private MissingValuesStep missingValuesStep;
    private NormalizeStep normalizeStep;
    private OutlierTreatmentStep outlierStep;
    private TestMetricStep testMetricStep;

    public SVMClassificationTestActivity() {
        // The parent constructor runs first; then the steps are created and the outlier step is
        // tied to this activity.
        super();

        missingValuesStep = new MissingValuesStep();
        normalizeStep = new NormalizeStep();
        testMetricStep = new TestMetricStep();
        outlierStep = new OutlierTreatmentStep();
        outlierStep.init(this);
    }


    public void construct() {
        _steps.add(outlierStep);

        _steps.add(missingValuesStep);
        _steps.add(normalizeStep);

        testMetricStep.setStepOptions(new ClassificationTestMetricStepOptions());
        _steps.add(testMetricStep);
    }

    public void initDefaults() {
        super.initDefaults();
        // The test options are initialised with SVM_CLASSIFICATION_TEST, not with the build
        // activity's SVM_CLASSIFICATION type.
        ActivityType type = ActivityType.SVM_CLASSIFICATION_TEST;

        ClassificationTestMetricStepOptions stepOptions =
            (ClassificationTestMetricStepOptions)testMetricStep.getStepOptions();
        stepOptions.initTargetValues(type, getTargetPriors(), getTargetValue(), getCurTestCostMatrix().getName(),
                                     useTestCostMatrix());
        stepOptions.initOptions(type, getTargetValue());
    }

    public ActivityType getType() {
        return ActivityType.SVM_CLASSIFICATION_TEST;
    }

    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("SVMC_TEST_TITLE");
    }

    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
