/*
 * Defines a k-means build activity whose steps are sampling, outlier treatment, missing-value
 * imputation, normalization and a build step with k-means options. construct creates and appends
 * them in that order and binds the outlier step to this activity. initDefaults then finds the
 * build step and initializes its options with the activity type and a flag for whether a text
 * column is set.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.KMeansBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class KMeansActivity extends AbstractActivity {

    public KMeansActivity() {
        super();
    }

    public void construct() {
        // Default Sampling
        SampleStep sampleStep = new SampleStep();
        _steps.add(sampleStep);

        // Outlier Treatment
        OutlierTreatmentStep outlierTreatmentStep = new OutlierTreatmentStep();
        // The outlier step gets this activity before it is added, so it is bound before it joins
        // the step list.
        outlierTreatmentStep.init(this);
        _steps.add(outlierTreatmentStep);

        // Missing Values Imputation
        MissingValuesStep missingValuesStep = new MissingValuesStep();
        _steps.add(missingValuesStep);

        NormalizeStep normalizeStep = new NormalizeStep();
        _steps.add(normalizeStep);

        BuildStep buildStep = new BuildStep();
        KMeansBuildStepOptions stepOptions = new KMeansBuildStepOptions();
        buildStep.setStepOptions(stepOptions);

        _steps.add(buildStep);
    }


    public void initDefaults() {
        super.initDefaults();
        KMeansBuildStepOptions stepOptions = ((KMeansBuildStepOptions)findBuildStep().getStepOptions());
        // isText is true exactly when getTextColumn() returns non-null; with no text column
        // chosen, the options are initialized with false.
        boolean isText = getTextColumn() != null ? true : false;

        // getType() always returns K_MEANS_CLUSTER for this class.
        stepOptions.init(getType(),isText);
    }
    
    public ActivityType getType() {
        return ActivityType.K_MEANS_CLUSTER;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("KMEANS_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("BUILD_KMEANS_INSTRUCTIONS");
    }
}
