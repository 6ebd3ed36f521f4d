/*
 * Holds the random number seed shared by sampling wizard steps, defaulting to 12345. When the
 * wizard is launched from the activity guide with SampleStepOptions, the seed is read from those
 * options and every later change is written back to them. Subclasses call validateRandomSeed, or
 * the default validate(), to report a missing or non-positive seed.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.SampleStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.SampleSettingsStateError;

public abstract class BaseSampleSettingsState extends WizardStepState {
    /**
     * Default seed; loadDefaults resets to the same value.
     */
    protected Integer m_randomSeed = new Integer("12345");
    protected SampleStepOptions m_options = null;

    public BaseSampleSettingsState(WizardState wizardState, String helpID, StepType stepType) {
        super(wizardState, helpID, stepType);
        BrowserContext context = wizardState.getBrowserContext();
        // Options are bound only for an activity-guide launch whose options are SampleStepOptions;
        // otherwise m_options stays null and the default seed is kept.
        if (context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) && (context.getOptions() instanceof SampleStepOptions)) {
            this.m_options = (SampleStepOptions) context.getOptions();
        }
        if (this.m_options != null) {
            this.m_randomSeed = this.m_options.getRandomSeed();
        }
    }

    /**
     * Adds at most one validation: REQUIRED_FIELD for a null seed, POSITIVE_INTEGER for zero or a
     * negative one, each naming the seed field label.
     */
    protected void validateRandomSeed(Vector validations) throws Exception {
        if (this.m_randomSeed == null) {
            String errorMsg = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            String[] params = {ResourceUtilities.getUILabel("SAMPLE_SETTINGS_RANDOM_NUMBER_SEED")};
            validations.add(new StateValidation(SampleSettingsStateError.REQUIRED_FIELD, errorMsg, params));
        } else if (this.m_randomSeed.intValue() <= 0) {
            String errorMsg2 = ResourceUtilities.getstateExceptionMessage("POSITIVE_INTEGER");
            String[] params2 = {ResourceUtilities.getUILabel("SAMPLE_SETTINGS_RANDOM_NUMBER_SEED")};
            validations.add(new StateValidation(SampleSettingsStateError.POSITIVE_INTEGER, errorMsg2, params2));
        }
    }

    public void setRandomSeed(Integer randomSeed) {
        // A non-null seed equal to the current one returns without marking the step LOADED; if
        // either seed is null the comparison is skipped, so the new value is always stored.
        if (this.m_randomSeed != null && randomSeed != null && this.m_randomSeed.compareTo(randomSeed) == 0) {
            return;
        }
        this.m_randomSeed = randomSeed;
        if (this.m_options != null) {
            this.m_options.setRandomSeed(randomSeed);
        }
        setState(StepStateType.LOADED);
    }

    public Integer getRandomSeed() {
        return this.m_randomSeed;
    }

    /**
     * Resets the seed only when no options are bound; with options, the seed read from them in the
     * constructor is kept.
     */
    protected void loadDefaults() {
        if (this.m_options == null) {
            this.m_randomSeed = new Integer("12345");
            if (this.m_options != null) {
                this.m_options.setRandomSeed(this.m_randomSeed);
            }
        }
    }

    public void validate(Vector validations) throws Exception {
        validateRandomSeed(validations);
    }
}
