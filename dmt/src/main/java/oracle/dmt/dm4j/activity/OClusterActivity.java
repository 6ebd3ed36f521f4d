/*
 * Defines the O-Cluster build activity as a fixed sequence of steps: sampling, outlier treatment,
 * discretization, and a build step with O-Cluster build options. No split or test metric step is
 * added, and initDefaults() only defers to the parent.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.OClusterBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class OClusterActivity extends AbstractActivity {

	
	public void construct() {
		 
		SampleStep step = new SampleStep();
		_steps.add(step);
		
		OutlierTreatmentStep step1 = new OutlierTreatmentStep();
		// The outlier step is handed this activity before it joins the step list.
		step1.init(this);
		_steps.add(step1);
		
		DiscretizationStep step2 = new DiscretizationStep();
		_steps.add(step2);
		
		BuildStep step3 = new BuildStep();
		step3.setStepOptions(new OClusterBuildStepOptions());
		_steps.add(step3);
	}

	public void initDefaults() {
		super.initDefaults();	
	}
	
	public ActivityType getType() {
		return ActivityType.O_CLUSTER;
	}

	public String getTitle() {
		return BrowserUtils.getActivityBundleInstance().getString("OCLUSTER_TITLE");
	}

	public String getDescription() {
		return BrowserUtils.getActivityBundleInstance().getString("BUILD_OCLUSTER_INSTRUCTIONS");
	}

}
