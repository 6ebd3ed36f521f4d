/*
 * Defines a build activity whose step list samples the data, imputes missing values, normalizes,
 * and then builds with anomaly-detection build options. Every step is created new inside
 * construct, so each call appends a fresh set to _steps. initDefaults adds nothing to the
 * superclass defaults, and the reported type is the single-class SVM constant.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.AnomalyDetectionBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class AnomalyDetectionActivity extends AbstractActivity {

    public AnomalyDetectionActivity() {
        super();
    }

    public void construct() {
        // Default Sampling
        SampleStep sampleStep = new SampleStep();
        _steps.add(sampleStep);

        // Missing Values Imputation
        MissingValuesStep missingValuesStep = new MissingValuesStep();
        _steps.add(missingValuesStep);

        NormalizeStep normalizeStep = new NormalizeStep();
        _steps.add(normalizeStep);

        // The order of the adds fixes the order of _steps: sample, missing values, normalize,
        // build.
        BuildStep buildStep = new BuildStep();
        AnomalyDetectionBuildStepOptions stepOptions = new AnomalyDetectionBuildStepOptions();
        buildStep.setStepOptions(stepOptions);

        _steps.add(buildStep);
    }


    public void initDefaults() {
        super.initDefaults();
        
    }

    public ActivityType getType() {
        return ActivityType.SVM_SINGLE_CLASS;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("SVM_SC_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("BUILD_SVM_SC_INSTRUCTIONS");
    }
}
