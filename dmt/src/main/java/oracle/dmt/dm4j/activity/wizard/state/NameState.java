/*
 * Holds the activity name and comment for the name step of the activity wizards, suggests a
 * default name, and validates both values. The setters change the two buffers in place and drop a
 * VALIDATED step back to DIRTY when a value really changes. load and refresh both rebuild the
 * suggested name from earlier steps and have ValidationUtil make it unique. For build wizards the
 * base is the selected data table, and for apply and test wizards it is the chosen build activity
 * or mining model, each with a suffix from the activity bundle. validate checks the name first and
 * the comment only if no errors were recorded, then sets VALIDATED or DIRTY.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.ResourceBundle;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JCommonConstants;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;

/**
 * State object for the name step of the activity wizards
 */
public class NameState extends WizardStepState
{
    /**
     * Returns the backing buffer itself, so edits made through it skip the dirty-state check in
     * setActivityName.
     */
    public StringBuffer getActivityName() {
        return m_name;
    }

    public void setActivityName(String m_name) {
        // A null or unchanged name leaves both the buffer and the step state untouched.
        if (m_name == null || m_name.equals(this.m_name.toString())) {
            return;
        }
        // Only a VALIDATED step drops to DIRTY, so the user must revalidate; other states such as
        // LOADED are kept.
        if (getState() == StepStateType.VALIDATED) {
            setState(StepStateType.DIRTY);
        }
        // The buffer is cleared and refilled rather than replaced, so a reference taken from
        // getActivityName sees the new text.
        this.m_name.setLength(0);
        this.m_name.append(m_name);
    }

    public StringBuffer getActivityComment() {
        return m_comment;
    }

    public void setActivityComment(String m_comment) {
        if (m_comment == null || m_comment.equals(this.m_comment.toString())) {
            return;
        }
        if (getState() == StepStateType.VALIDATED) {
            setState(StepStateType.DIRTY);
        }
        this.m_comment.setLength(0);
        // The comment is stored trimmed, while the unchanged check above compares the raw input
        // against this trimmed text.
        this.m_comment.append(m_comment.trim());
    }

    private StringBuffer m_name = new StringBuffer(0);
    private StringBuffer m_comment = new StringBuffer(0);
    private final String NAME_SUFFIX = "";
    private boolean m_createTable = true;

    public NameState(WizardState wizardState, String stepType, 
                     StepType stepState) {
        super(wizardState, stepType, stepState);
    }

    
    /** refresh names with a suffix */
    public void refresh() throws Exception {
        // Like load, this throws away any name the user typed and suggests a fresh one.
        loadDefaults();
    }

    /** load and set default names */
    public void load() throws Exception {
        loadDefaults();
    }

    /** suggest a unique default activity name */
    protected void loadDefaults() throws Exception {
        String suffix;
        ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
        
        // Cleared first because the unique name is appended at the end.
        m_name.setLength(0);
        WizardState wizardState = getparentWizardState();

        String baseName = null;

        if (wizardState instanceof BuildActivityWizardState) {
            DataSourceState dss = null;
            ModelState ms = (ModelState)wizardState.getStep(ActivityStepType.MODEL_STEP);
            // For association rules the base name comes from the transaction data step; otherwise,
            // or when that step is absent, from the main data step.
            if(ms!=null && ms.getActivityType().equals(ActivityType.ASSOCIATION_RULES) ) {
                dss = (ARDataSourceState)wizardState.getStep(ActivityStepType.TXN_DATA_STEP);
            }
            if (dss==null) {
                dss = (DataSourceState)wizardState.getStep(ActivityStepType.DATA_STEP);
            }
            baseName = dss.getSelectedTableName();
            suffix = bundle.getString("DEFAULT_BUILD_SUFFIX");
        } else if (wizardState instanceof ApplyActivityWizardState ||
                   wizardState instanceof TestActivityWizardState) {
            // Apply and test wizards name the activity after the build source: the build
            // activity's name when the source is an activity, else the mining model name.
            ChooseBuildActivityState cbas = 
                (ChooseBuildActivityState)wizardState.getStep(ActivityStepType.ACTIVITY_STEP);
            if (cbas.getSourceIsActivity()) {
                baseName = cbas.getBuildActivity().getName();
            } else {
                baseName = cbas.getMiningModelName();
            }
            if (wizardState instanceof ApplyActivityWizardState) {
                suffix = bundle.getString("DEFAULT_APPLY_SUFFIX");
            } else {
                suffix = bundle.getString("DEFAULT_TEST_SUFFIX");
            }
        } else {
            // Any other wizard passes a null base name and an empty suffix to
            // createUniqueActivityName.
            suffix = "";
        }

        // ValidationUtil builds the unique name from the base name and suffix.
        m_name.append(oracle.dmt.dm4j.wizard.validation.ValidationUtil.createUniqueActivityName(baseName, suffix));

    }


    /** validate activity name and comment.
     *
     */
    public void validate(Vector stateValidations) throws Exception {
        validateName(stateValidations);
        // The comment is checked only when the vector holds no errors, including errors added
        // before this call.
        if (!ValidationUtil.validationsContainsErrors(stateValidations)) {
                validateComment(stateValidations);
        }
        if (!ValidationUtil.validationsContainsErrors(stateValidations)) {
            setState(StepStateType.VALIDATED);
        } else {
            setState(StepStateType.DIRTY);
        }
    }

    private void validateComment(Vector stateValidations) throws Exception {
        ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
        // Comments are limited to 200 characters; the error record carries the field label and
        // that limit.
        if (!ValidationUtil.checkStringLength(m_comment.toString(), 200)) {
            String errorDesc = bundle.getString("COMMENT_TOO_LONG");
            String[] errorRec = {ResourceUtilities.getstateExceptionMessage("VIEW_NAME_COMMENT"), Integer.toString(200)};
            stateValidations.add(new StateValidation(NameStateError.VIEW_NAME_COMMENT_EXCEEDS_MAXIMUM_LENGTH, errorDesc, errorRec));
        }
    }

    
    private void validateName(Vector stateValidations) throws Exception {
        ResourceBundle bundle = BrowserUtils.getActivityBundleInstance();
        if (!ValidationUtil.isActivityNameUnique(m_name.toString())){
            stateValidations.add(new StateValidation(NameStateError.ACTIVITY_NAME_DUPLICATE));
        }
        // The three name checks run independently, so one call can add several entries, for
        // example a duplicate name that is also too long.
        if (!ValidationUtil.checkStringLength(m_name.toString(), DM4JCommonConstants.ACTIVITY_NAME_LENGTH_MAX)) {
            String errorDesc = bundle.getString("ACTIVITY_NAME_TOO_LONG");
            // The maximum length is appended to the bundle message.
            errorDesc += DM4JCommonConstants.ACTIVITY_NAME_LENGTH_MAX;
            String[] errorRec = {"Activity name too long"};
            stateValidations.add(new StateValidation(NameStateError.VIEW_NAME_EMPTY, errorDesc, errorRec));
        }
        if (m_name.length() == 0) {
            String errorDesc = bundle.getString("ACTIVITY_NAME_EMPTY");
            String[] errorRec = {"Blank activity name"};
            stateValidations.add(new StateValidation(NameStateError.VIEW_NAME_EMPTY, errorDesc, errorRec));
        }

    }
    
}
