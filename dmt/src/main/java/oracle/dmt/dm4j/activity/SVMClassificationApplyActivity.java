/*
 * Defines the SVM classification apply activity, where outlier treatment, missing-value handling
 * and normalization come before an apply step with classification apply options. The three
 * preparation steps are built once in the constructor. construct() appends them plus a new apply
 * step, and initDefaults() then configures that apply step's cost matrix source and apply options.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.ClassificationApplyStepOptions;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class SVMClassificationApplyActivity extends AbstractApplyActivity {

	private MissingValuesStep missingValuesStep;
	private NormalizeStep normalizeStep;
	private OutlierTreatmentStep outlierStep;
	
	public SVMClassificationApplyActivity() {
		missingValuesStep = new MissingValuesStep();
		normalizeStep = new NormalizeStep();
		outlierStep = new OutlierTreatmentStep();
		// The outlier step receives this activity during construction, before any steps are in the
		// list.
		outlierStep.init(this);
	}
	
	
	public void construct() {
		_steps.add(outlierStep);

		_steps.add(missingValuesStep);
		_steps.add(normalizeStep);
		
		ApplyStep step = new ApplyStep();
		step.setStepOptions(new ClassificationApplyStepOptions() );
		_steps.add(step);
	}

	public void initDefaults() {
		super.initDefaults();
		ClassificationApplyStepOptions stepOptions =
			(ClassificationApplyStepOptions)findApplyStep().getStepOptions();
		// Cost matrix settings are applied before the apply options, using the same activity
		// getters as the Naive Bayes apply activity.
		stepOptions.initCostMatrixActivity(getSourceIsActivity(),
										   getUseBuildActivityCostMatrix(), getCostMatrixActivity());
		stepOptions.initApplyOptions(getApplyOption(), getNumberOfTopNPredictions(), getModelName(), getPredictionColumns(), getPredictions());

	}
	
	public ActivityType getType() {
		return ActivityType.SVM_CLASSIFICATION_APPLY;
	}

	public String getTitle() {
		return BrowserUtils.getActivityBundleInstance().getString("SVMC_APPLY_TITLE");
	}

	public String getDescription() {
		return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
	}
}
