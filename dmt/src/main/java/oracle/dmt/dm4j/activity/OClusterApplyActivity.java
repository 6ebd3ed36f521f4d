/*
 * Defines the O-Cluster apply activity as outlier treatment, then discretization, then an apply
 * step carrying clustering apply options. construct() appends these in that order. initDefaults()
 * seeds the apply options from the activity's settings, so construct() must have run first.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.ApplyStep;
import oracle.dmt.dm4j.activity.steps.ClusteringApplyStepOptions;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class OClusterApplyActivity extends AbstractApplyActivity {

	private OutlierTreatmentStep outlierStep;
	private DiscretizationStep discretizationStep;
	private ApplyStep applyStep;

	public OClusterApplyActivity() {
		discretizationStep = new DiscretizationStep();
		applyStep = new ApplyStep();
		outlierStep = new OutlierTreatmentStep();
		outlierStep.init(this);
	}

	public void construct() {
		_steps.add(outlierStep);

		_steps.add(discretizationStep);

		// A fresh apply step is created here and given ClusteringApplyStepOptions, the type
		// initDefaults() casts to when it finds the apply step.
		ApplyStep step = new ApplyStep();
		step.setStepOptions(new ClusteringApplyStepOptions());
		_steps.add(step);

	}

	public void initDefaults() {
		super.initDefaults();
		ClusteringApplyStepOptions aso = ((ClusteringApplyStepOptions) findApplyStep().getStepOptions());
		// Unlike the classification apply activities, no cost matrix is set up here; only the
		// apply options are seeded.
		aso.initApplyOptions(getApplyOption(), getNumberOfTopNPredictions(), getModelName(), getPredictionColumns(), getPredictions());
	}

	public ActivityType getType() {
		return ActivityType.O_CLUSTER_APPLY;
	}

	public String getTitle() {
		return BrowserUtils.getActivityBundleInstance().getString("OCLUSTER_APPLY_TITLE");
	}

	public String getDescription() {
		return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
	}

}
