/*
 * Defines a k-means apply activity that runs outlier treatment, missing-value imputation and
 * normalization before an apply step with clustering apply options. The three preparation steps
 * are created in the constructor, with the outlier step bound to this activity, while the apply
 * step is created in construct. initDefaults reads the apply step back and copies the activity's
 * apply option, top-N count, model name, prediction columns and predictions into its options. No
 * cost-matrix settings are passed.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.ClusteringApplyStepOptions;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class KMeansApplyActivity extends AbstractApplyActivity {
    private MissingValuesStep missingValuesStep;
    private OutlierTreatmentStep outlierStep;
    private NormalizeStep normalizeStep;

    public KMeansApplyActivity() {
        super();
        missingValuesStep = new MissingValuesStep();
        normalizeStep = new NormalizeStep();
        
        outlierStep = new OutlierTreatmentStep();
        // The binding happens in the constructor, before construct puts this step first in _steps.
        outlierStep.init(this);
    }


    public void construct() {
        _steps.add(outlierStep);
        _steps.add(missingValuesStep);
        _steps.add(normalizeStep);

        ApplyStep applyStep = new ApplyStep();
        applyStep.setStepOptions(new ClusteringApplyStepOptions());
        _steps.add(applyStep);
    }

    public void initDefaults() {
        super.initDefaults();
        // The cast works only if construct has already added the apply step with
        // ClusteringApplyStepOptions.
        ClusteringApplyStepOptions options = ((ClusteringApplyStepOptions)findApplyStep().getStepOptions());
        options.initApplyOptions(getApplyOption(),getNumberOfTopNPredictions(),getModelName(),getPredictionColumns(),getPredictions());
    }

    public ActivityType getType() {
        return ActivityType.K_MEANS_CLUSTER_APPLY;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("KMEANS_APPLY_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
    }
}
