/*
 * Holds the output name for a model apply run in a wizard and checks it before the wizard moves
 * on. Loading, for both new and existing wizards, builds a default: the case table name when
 * launched from the activity guide, otherwise the parent wizard's default model name, cut to 30
 * characters, made unique against the wizard's connection with an _A suffix, and double-quoted
 * when it is not a valid unquoted database name. validate runs the emptiness, 25-character and
 * character-set checks and marks the step VALIDATED only when no errors were collected.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.NameStateError;

public class ModelApplyNameState extends WizardStepState {

    // ModelApply name should not exceed 25 characters
    private final int NAME_LENGTH_MAX = 25;

    private final String NAME_SUFFIX = "";

    /**
     * Starts empty, so validating before any load or set reports the name as required.
     */
    protected StringBuffer m_modelApplyName = new StringBuffer(0);

    public ModelApplyNameState(WizardState parentState,
                               String pageName,
                               StepType pageType) {
        super(parentState, pageName, pageType);
    }

    public String getModelApplyName() {
        return m_modelApplyName.toString();
    }

    /**
     * Null is ignored, and setting the current value again leaves the step state untouched.
     */
    public void setModelApplyName(String modelApplyName) {
        if ((modelApplyName != null) &&
            !modelApplyName.equals(m_modelApplyName.toString())) {
            if (getState() == StepStateType.VALIDATED)
                setState(StepStateType.DIRTY);
            // Replaced with a new buffer rather than edited, so the stored name is exactly the
            // argument.
            m_modelApplyName = new StringBuffer(modelApplyName);
        }
    }

    protected void loadOld() throws Exception {
        loadNew();
    }

    protected void loadNew() throws Exception {
        loadDefaultModelApplyName();
    }

    public boolean preload() throws Exception {
        return true;
    }

    public boolean postValidate(Vector stringVector) throws Exception {
        return true;
    }

    protected void refreshOld() throws Exception {}

    protected void refreshNew() throws Exception {}

    public void validate(Vector stringVector) throws Exception {
        // 1) Name may not be empty.
        // 2) Name may not exceed 25 characters.
        // 3) Name must contain only valid database name characters.
        validateModelApplyName(stringVector);
        // A failing check leaves the state as it was; only a clean result promotes it.
        if (!ValidationUtil.validationsContainsErrors(stringVector)) {
            setState(StepStateType.VALIDATED);
        }
    }

    private void validateModelApplyName(Vector stringVector) throws Exception {
        // make sure its not empty
        if (m_modelApplyName.length() == 0) {
            // The three checks are independent, so one name can add several entries.
            String msg =
                ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            String paramsWithNames[] =
                { ResourceUtilities.getUILabel("MODEL_APPLY_NAME") };
            stringVector.add(new StateValidation(NameStateError.MODEL_APPLY_NAME_EMPTY,
                                                  msg, paramsWithNames));
        }

        // make sure its not longer than the maximum length
        if (!ValidationUtil.checkStringLength(m_modelApplyName.toString(),
                                              NAME_LENGTH_MAX)) {
            String msg =
                ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
            // The limit is passed as text so the message can show it, for example 25.
            String paramsWithNames[] =
                { ResourceUtilities.getUILabel("MODEL_APPLY_NAME"),
                  Integer.toString(NAME_LENGTH_MAX) };
            stringVector.add(new StateValidation(NameStateError.MODEL_APPLY_NAME_EXCEEDS_MAXIMUM_LENGTH,
                                                  msg, paramsWithNames));
        }

        // make sure it contains only valid characters
        String modelApplyName = m_modelApplyName.toString();
        
        if (!ValidationUtil.containsOnlyValidDBNameCharacters(modelApplyName)) {
            stringVector.add(new StateValidation(NameStateError.MODEL_NAME_INVALID));
        }
    }

    //
    // HELPER METHODS
    //

    protected void loadDefaultModelApplyName() throws SQLException {

        WizardState parentState =
            getparentWizardState();
        // Used as the root unless the activity guide supplies a case table name.
        String sysArbNameBase = parentState.getDefaultModelName();

        // Default names are truncated to this length
        int nameLengthMax = 30;
        
        // When launched from the activity guide, use the case table name
        // as the root of the default name
        BrowserContext context = getparentWizardState().getBrowserContext();
        String modelNameRoot = null;
        if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)){
        	modelNameRoot = context.getActivity().getCaseTable().getName();
        }
        	
        // Also covers an activity guide launch whose case table name is null.
        if(modelNameRoot == null)
        	modelNameRoot = sysArbNameBase;
        
        // For example, a 34-character root keeps its first 30 characters before the uniqueness
        // suffix is considered.
        if (modelNameRoot.length() > nameLengthMax)
            modelNameRoot = modelNameRoot.substring(0, nameLengthMax);
        WizardState state = getparentWizardState();
        modelNameRoot =
                ValidationUtil.createUniqueTableName(modelNameRoot, state.getConnection(),
                "_A");
        // Names that fail the unquoted rules are stored in double quotes; setModelApplyName also
        // demotes a VALIDATED step to DIRTY.
        if (ValidationUtil.isValidNonQuotedDBObjectName(modelNameRoot))
            setModelApplyName(modelNameRoot);
        else
            setModelApplyName(DM4JStringUtils.addDoubleQuotes(modelNameRoot));
    }

}
