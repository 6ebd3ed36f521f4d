/*
 * Defines a build activity for non-negative matrix factorization whose steps are sampling, outlier
 * treatment, missing-value imputation, normalization and a build step with NMF build options.
 * construct creates each step new and appends them in that order. initDefaults keeps only the
 * superclass defaults, so the NMF build options are not set from activity state here.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NMFBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class NMFActivity extends AbstractActivity {

    public NMFActivity() {
        super();
    }

    public void construct() {
        // Default Sampling
        SampleStep sampleStep = new SampleStep();
        _steps.add(sampleStep);

        // Outlier Treatment
        OutlierTreatmentStep outlierTreatmentStep = new OutlierTreatmentStep();
        _steps.add(outlierTreatmentStep);

        // Missing Values Imputation
        MissingValuesStep missingValuesStep = new MissingValuesStep();
        _steps.add(missingValuesStep);

        NormalizeStep normalizeStep = new NormalizeStep();
        _steps.add(normalizeStep);

        // The build step is appended last, after the four preparation steps.
        BuildStep buildStep = new BuildStep();
        NMFBuildStepOptions stepOptions = new NMFBuildStepOptions();
        buildStep.setStepOptions(stepOptions);

        _steps.add(buildStep);
    }


    public void initDefaults() {
        super.initDefaults();
    }
    
    public ActivityType getType() {
        return ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("NMF_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("BUILD_NMF_INSTRUCTIONS");
    }
}
