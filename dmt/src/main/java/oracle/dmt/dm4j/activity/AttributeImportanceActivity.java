/*
 * Defines a build activity for attribute importance whose step list is sampling, then
 * discretization, then a build step with attribute-importance build options. construct creates
 * each step and appends them in that order, and initDefaults adds nothing to the superclass
 * defaults.
 */
package oracle.dmt.dm4j.activity;

import oracle.dmt.dm4j.activity.steps.AIBuildStepOptions;
import oracle.dmt.dm4j.activity.steps.BuildStep;
import oracle.dmt.dm4j.activity.steps.DiscretizationStep;
import oracle.dmt.dm4j.activity.steps.SampleStep;
import oracle.dmt.dm4j.browser.BrowserUtils;

public class AttributeImportanceActivity extends AbstractActivity {

    public AttributeImportanceActivity() {
        super();
    }

    public void construct() {
        SampleStep sampleStep = new SampleStep(); // Default Sampling
        _steps.add(sampleStep);

        // Discretize for AI
        DiscretizationStep discretizationStep = new DiscretizationStep();
        // Placed between sampling and the build step, so the build step follows discretization in
        // _steps.
        _steps.add(discretizationStep );

        BuildStep buildStep = new BuildStep();
        AIBuildStepOptions aiBuildStepOptions = new AIBuildStepOptions();
        buildStep.setStepOptions(aiBuildStepOptions);

        _steps.add(buildStep);
    }


    public void initDefaults() {
        super.initDefaults();
    }
    
    public ActivityType getType() {
        return ActivityType.ATTRIBUTE_IMPORTANCE;
    }
    
    public String getTitle() {
        return BrowserUtils.getActivityBundleInstance().getString("AI_TITLE");
    }
    
    public String getDescription() {
        return BrowserUtils.getActivityBundleInstance().getString("BUILD_AI_INSTRUCTIONS");
    }
}
