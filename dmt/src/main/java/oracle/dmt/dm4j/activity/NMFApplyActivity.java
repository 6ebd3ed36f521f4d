/*
 * Defines an apply activity for non-negative matrix factorization that runs outlier treatment,
 * missing-value imputation and normalization before an apply step with feature apply options. The
 * preparation steps are created in the constructor and the apply step in construct, which appends
 * all four in that order. initDefaults then gets the apply step back and copies the activity's
 * apply option, top-N count, model name, prediction columns and predictions into its options.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.FeatureApplyStepOptions;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class NMFApplyActivity extends AbstractApplyActivity {


    /**
     * Created in the constructor; it becomes the first entry of _steps once construct runs.
     */
    private OutlierTreatmentStep outlier;
    private MissingValuesStep missingValuesStep;
    private NormalizeStep normalizeStep;

    public NMFApplyActivity() {
        super();
        outlier = new OutlierTreatmentStep();
        missingValuesStep = new MissingValuesStep();
        normalizeStep = new NormalizeStep();
    }

    public void construct() {
        _steps.add(outlier);
        _steps.add(missingValuesStep);
        _steps.add(normalizeStep);

        ApplyStep applyStep = new ApplyStep();
        applyStep.setStepOptions(new FeatureApplyStepOptions());
        _steps.add(applyStep);
    }

    public void initDefaults() {
        super.initDefaults();
        // The cast relies on construct having set FeatureApplyStepOptions on the apply step, so
        // construct must run first.
        FeatureApplyStepOptions options = ((FeatureApplyStepOptions)findApplyStep().getStepOptions());
        options.initApplyOptions(getApplyOption(),getNumberOfTopNPredictions(),getModelName(),getPredictionColumns(),getPredictions());
    }

    public ActivityType getType() {
        return ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION_APPLY;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("NMF_APPLY_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
