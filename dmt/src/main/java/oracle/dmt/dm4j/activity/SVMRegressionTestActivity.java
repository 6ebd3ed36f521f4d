/*
 * Defines the SVM regression test activity as outlier treatment, missing-value handling and
 * normalization, then a regression test metric step and a residual plot step. The constructor
 * creates the steps. construct() gives the test metric and residual plot steps their options and
 * appends everything in that order, and initDefaults() only calls the parent.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.MissingValuesStep;
import oracle.dmt.dm4j.activity.steps.NormalizeStep;
import oracle.dmt.dm4j.activity.steps.OutlierTreatmentStep;
import oracle.dmt.dm4j.activity.steps.RegressionTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStep;
import oracle.dmt.dm4j.activity.steps.ResidualPlotStepOptions;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class SVMRegressionTestActivity extends AbstractTestActivity {
	
	private MissingValuesStep missingValuesStep;
	private NormalizeStep normalizeStep;
	private OutlierTreatmentStep outlierStep;
	private TestMetricStep testMetricStep;
	private ResidualPlotStep residualPlot;
	
	// no split step here
	
	public SVMRegressionTestActivity(){
		missingValuesStep = new MissingValuesStep();
		normalizeStep = new NormalizeStep();
		testMetricStep = new TestMetricStep();
		residualPlot = new ResidualPlotStep();
		
		outlierStep = new OutlierTreatmentStep();
    	outlierStep.init(this);	
    	
	}

	
	public void construct() {
		
		
		
		_steps.add(outlierStep);
		_steps.add(missingValuesStep);
		_steps.add(normalizeStep);
		
		
        // Options are attached in construct() rather than in the constructor, so these two steps
        // have none until construct() runs.
        testMetricStep.setStepOptions(new RegressionTestMetricStepOptions());
        _steps.add(testMetricStep);
		
		
        residualPlot.setStepOptions(new ResidualPlotStepOptions());
		// The residual plot is the last step in the list.
		_steps.add(residualPlot);
		
	}

	public void initDefaults() {
		super.initDefaults();
				
	}
	
	public ActivityType getType() {
		return ActivityType.SVM_REGRESSION_TEST;
	}

	public String getTitle() {
		return BrowserUtils.getActivityBundleInstance().getString("SVMR_TEST_TITLE");
	}

	public String getDescription() {
		return BrowserUtils.getActivityBundleInstance().getString("COMMON_APPLY_INSTRUCTIONS");
	}
	
}
