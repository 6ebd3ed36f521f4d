/*
 * Defines the Adaptive Bayes Network build activity: a fixed pipeline of steps plus the defaults
 * fed to its build and test options. The factory instantiates it, calls construct to create the
 * steps, and initDefaults later reads those same steps back. initDefaults therefore depends on
 * construct having run first and on the option types set there. Title and description text come
 * from the activity resource bundle.
 */
package oracle.dmt.dm4j.activity;

import java.sql.Connection;

import oracle.dmt.dm4j.activity.steps.ABNBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.activity.steps.SplitStep;
import oracle.dmt.dm4j.activity.steps.TestMetricStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

/**
 * Build Adaptive Bayes Networks specific activity methods and properties.
 * 
 *
 */
public class AdaptiveBayesActivity extends AbstractActivity {
	
	/* (non-Javadoc)
	 * @see oracle.dmt.dm4j.activity.AbstractActivity#construct()
	 */
	public void construct() {
		// Steps are appended in this order: sample, discretization, split, build, test metric;
		// only the build and test metric steps receive option objects here.
		SampleStep sampleStep = new SampleStep();
		_steps.add(sampleStep);

		DiscretizationStep discretizationStep = new DiscretizationStep();
		_steps.add(discretizationStep);

		SplitStep splitStep = new SplitStep();
		_steps.add(splitStep);

		BuildStep buildStep = new BuildStep();
		buildStep.setStepOptions(new ABNBuildStepOptions());
		_steps.add(buildStep);
		
		TestMetricStep testMetricStep = new TestMetricStep();
		testMetricStep.setStepOptions(new ClassificationTestMetricStepOptions());
		_steps.add(testMetricStep);
	}

	/* (non-Javadoc)
	 * @see oracle.dmt.dm4j.activity.AbstractActivity#initDefaults()
	 */
	public void initDefaults() {
		super.initDefaults();
		// The cast holds only because construct gave the build step ABNBuildStepOptions; replacing
		// those options with another type makes this line throw ClassCastException.
		ABNBuildStepOptions abnStepOpt = (ABNBuildStepOptions) findBuildStep().getStepOptions();
		abnStepOpt.initTargetValues(getBuildPriors(), getTargetValue(), useBuildCostMatrix());
		abnStepOpt.initAlgorithms();

		ClassificationTestMetricStepOptions testStepOpt = (ClassificationTestMetricStepOptions) findTestMetricStep().getStepOptions();
		// The test options get the same target value as the build options, but the target priors
		// and the current test cost matrix name instead of the build priors.
		testStepOpt.initTargetValues(ActivityType.ADAPTIVE_NAIVE_BAYES, getTargetPriors(), 
		        getTargetValue(), getCurTestCostMatrix().getName(), useTestCostMatrix());
		 testStepOpt.initOptions(ActivityType.ADAPTIVE_NAIVE_BAYES, getTargetValue());
    }
	
	/* (non-Javadoc)
	 * @see oracle.dmt.dm4j.activity.AbstractActivity#getType()
	 */
	public ActivityType getType() {
		return ActivityType.ADAPTIVE_NAIVE_BAYES;
	}

	/* (non-Javadoc)
	 * @see oracle.dmt.dm4j.activity.AbstractActivity#getTitle()
	 */
	public String getTitle() {
		return BrowserUtils.getActivityBundleInstance().getString("ABN_TITLE");
	}

	/* (non-Javadoc)
	 * @see oracle.dmt.dm4j.activity.AbstractActivity#getDescription()
	 */
	public String getDescription() {
		return BrowserUtils.getActivityBundleInstance().getString("BUILD_ABN_INSTRUCTIONS");
	}

    /* (non-Javadoc)
     * @see oracle.dmt.dm4j.activity.AbstractActivity#reset()
     */
    public void reset(Connection conn, AbstractActivity referringActivity) {
        // The override only delegates to the inherited reset.
        super.reset(conn, referringActivity);
    }
	
}
