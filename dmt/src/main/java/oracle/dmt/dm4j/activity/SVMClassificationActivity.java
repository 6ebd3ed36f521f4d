/*
 * Defines the SVM classification build activity as a seven-step sequence: sampling, outlier
 * treatment, missing-value handling, normalization, a split step, an SVM classification build, and
 * a classification test metric step. construct() attaches algorithm-specific options to the build
 * and test steps. initDefaults() later looks those steps up and fills their options from the
 * activity's priors, target value and cost matrix settings.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.activity.steps.SVMCBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class SVMClassificationActivity extends AbstractActivity {

	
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
		step5.setStepOptions(new SVMCBuildStepOptions());
		_steps.add(step5);
		
		TestMetricStep step6 = new TestMetricStep();
        step6.setStepOptions(new ClassificationTestMetricStepOptions());
        _steps.add(step6);
	}

	public void initDefaults() {
		super.initDefaults();
		SVMCBuildStepOptions svmbso =
			(SVMCBuildStepOptions)findBuildStep().getStepOptions();
		// The build options get the build priors and the build cost matrix flag, while the test
		// options below get the test priors and the name of the current test cost matrix.
		svmbso.initTargetValues(getBuildPriors(), getTargetValue(), useBuildCostMatrix());
		svmbso.initAlgorithms();
		
		ClassificationTestMetricStepOptions tsso =
			(ClassificationTestMetricStepOptions)findTestMetricStep().getStepOptions();
		tsso.initTargetValues(ActivityType.SVM_CLASSIFICATION, getTargetPriors(), getTargetValue(),
				getCurTestCostMatrix().getName(),
				useTestCostMatrix());

		// initOptions runs after initTargetValues, with the same activity type and target value.
		tsso.initOptions(ActivityType.SVM_CLASSIFICATION, getTargetValue());
	}
	
	public ActivityType getType() {
		return ActivityType.SVM_CLASSIFICATION;
	}

	public String getTitle() {
		return BrowserUtils.getActivityBundleInstance().getString("SVMC_TITLE");
	}

	public String getDescription() {
		return BrowserUtils.getActivityBundleInstance().getString("BUILD_SVM_C_INSTRUCTIONS");
	}
}
