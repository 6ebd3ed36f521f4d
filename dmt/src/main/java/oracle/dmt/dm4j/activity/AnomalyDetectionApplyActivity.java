/*
 * Defines an apply activity that chains outlier treatment, missing-value imputation, normalization
 * and an apply step. All four steps are created in the constructor, and the outlier step is bound
 * to this activity through init. construct only appends the steps in that order, and initDefaults
 * keeps the superclass defaults without setting any apply options here.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class AnomalyDetectionApplyActivity extends AbstractApplyActivity {
    private OutlierTreatmentStep outlierStep;
    private MissingValuesStep missingValuesStep;
    private NormalizeStep normalizeStep;
    private ApplyStep applyStep;

    public AnomalyDetectionApplyActivity() {
        super();
        missingValuesStep = new MissingValuesStep();
        normalizeStep = new NormalizeStep();
        applyStep = new ApplyStep();
        
        outlierStep = new OutlierTreatmentStep();
        // init receives the activity itself, so the outlier step is tied to this instance before
        // construct adds it to the list.
        outlierStep.init(this);
    }


    public void construct() {
        _steps.add(outlierStep);
        _steps.add(missingValuesStep);
        _steps.add(normalizeStep);
        _steps.add(applyStep);
    }

    public void initDefaults() {
        super.initDefaults();
    }

    public ActivityType getType() {
        return ActivityType.SVM_SINGLE_CLASS_APPLY;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("SVM_SC_APPLY_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
