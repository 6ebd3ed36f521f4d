/*
 * Defines the SVM regression apply activity as outlier treatment, missing-value handling and
 * normalization, followed by an apply step. The steps are created in the constructor, and
 * construct() appends them in that order. initDefaults() only calls the parent.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.ODMrTextStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class SVMRegressionApplyActivity extends AbstractApplyActivity {

	private MissingValuesStep missingValuesStep;
	private NormalizeStep normalizeStep ;
	private ODMrTextStep textStep;
	private OutlierTreatmentStep outlierStep;
	
	private ApplyStep applyStep;
	
	public SVMRegressionApplyActivity() {
		missingValuesStep = new MissingValuesStep();
		normalizeStep = new NormalizeStep();
		textStep = new ODMrTextStep();
		applyStep = new ApplyStep();
		
		outlierStep = new OutlierTreatmentStep();
    	// The outlier step is bound to this activity right after it is created.
    	outlierStep.init(this);	
	}
	
	
	public void construct() {
		_steps.add(outlierStep);
		_steps.add(missingValuesStep);
		_steps.add(normalizeStep);
		// The apply step is added with no step options set here, unlike in the classification and
		// clustering apply activities.
		_steps.add(applyStep);
	}

	public void initDefaults() {
		super.initDefaults();
	}
	
	public ActivityType getType() {
		return ActivityType.SVM_REGRESSION_APPLY;
	}

	public String getTitle() {
		return BrowserUtils.getActivityBundleInstance().getString("SVMR_APPLY_TITLE");
	}

	public String getDescription() {
		return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
	}
}
