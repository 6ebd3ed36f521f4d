/*
 * Defines the SVM regression build activity as eight steps: sampling, outlier treatment,
 * missing-value handling, normalization, a split, an SVM regression build, a regression test
 * metric step, and a residual plot step. Each step is created inside construct(), so none is held
 * in fields. Unlike the SVM classification build, which seeds priors and cost matrices,
 * initDefaults() adds nothing to the parent's defaults.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.activity.steps.RegressionTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStep;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStepOptions;
import oracle.dmt.dm4j.activity.steps.SVMRBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class SVMRegressionActivity extends AbstractActivity {

	
	public void construct() {
		 
		SampleStep step = new SampleStep();
		_steps.add(step);
		
		OutlierTreatmentStep step1 = new OutlierTreatmentStep();
		step1.init(this);
		_steps.add(step1);
		
		MissingValuesStep step2 = new MissingValuesStep();
		_steps.add(step2);
		
		NormalizeStep step3 = new NormalizeStep();
		_steps.add(step3);
		
		SplitStep step4 = new SplitStep();
		_steps.add(step4);
		
		BuildStep step5 = new BuildStep();
		step5.setStepOptions(new SVMRBuildStepOptions());
		_steps.add(step5);
		
		
		// Regression test metric options take the place of the classification ones used for SVM
		// classification.
		TestMetricStep step6 = new TestMetricStep();
        step6.setStepOptions(new RegressionTestMetricStepOptions());
        _steps.add(step6);
		
        // The residual plot step comes after the test metric step and gets its own options object.
        ResidualPlotStep step7 = new ResidualPlotStep();
        step7.setStepOptions(new ResidualPlotStepOptions());
        _steps.add(step7);
		
	}
	
	public void initDefaults() {
		super.initDefaults();
	}

	
	
	public ActivityType getType() {
		return ActivityType.SVM_REGRESSION;
	}

	public String getTitle() {
		return BrowserUtils.getActivityBundleInstance().getString("SVMR_TITLE");
	}

	public String getDescription() {
		return BrowserUtils.getActivityBundleInstance().getString("BUILD_SVM_R_INSTRUCTIONS");
	}
	
	
}
