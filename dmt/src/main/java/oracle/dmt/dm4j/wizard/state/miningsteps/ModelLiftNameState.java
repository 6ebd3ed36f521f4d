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

/**
 * Wizard step that holds the test metric name, upper-cased unless quoted, and builds a unique
 * default name.
 */
public class ModelLiftNameState extends WizardStepState {

    // Test metric name should not exceed 25 characters
    private final int NAME_LENGTH_MAX = 25;

    private final String NAME_SUFFIX = "";

    protected StringBuffer m_testMetricName = new StringBuffer(0);


    public ModelLiftNameState(WizardState parentState,
                              String pageName,
                              StepType pageType) {
        super(parentState, pageName, pageType);
    }

    public String getTestMetricName() {
        return m_testMetricName.toString();
    }

    public void setTestMetricName(String tableName) {
        if ((tableName != null)) {
            // Unquoted names are upper-cased before comparing, so "abc" and "ABC" count as the
            // same name.
            if(!DM4JStringUtils.isDoubleQuotedString(tableName)) tableName = tableName.toUpperCase();
            if (!tableName.equals(m_testMetricName.toString())) {
                if (getState() == StepStateType.VALIDATED)
                    setState(StepStateType.DIRTY);
                m_testMetricName = new StringBuffer(tableName);
            }
        }
    }



    protected void loadOld() throws Exception {
        loadNew();
    }

    protected void loadNew() throws Exception {
        loadDefaultNames();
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
        // 3) Name must be unique.
        // 4) A name without double quotes must be a valid database object name.
        validateTestMetricName(stringVector);
        if (!ValidationUtil.validationsContainsErrors(stringVector))
            setState(StepStateType.VALIDATED);
    }

    public void validateTestMetricName(Vector stringVector) throws Exception {

    	String tableName = null;
        
        // if metric name is a double quoted string then strip quotes for validation
        boolean dbName = DM4JStringUtils.isDoubleQuotedString(m_testMetricName.toString());
        // A quoted name is checked without its quotes, so the quotes do not count toward the
        // 25-character limit.
        if(dbName)
        	tableName = DM4JStringUtils.trimDoubleQuotes(m_testMetricName.toString());
        else
        	tableName = m_testMetricName.toString();

        // make sure its not empty
        if (tableName.length() == 0) {
            String msg =
                ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            String paramsWithNames[] =
                { ResourceUtilities.getUILabel("MODEL_LIFT_NAME") };
            stringVector.add(new StateValidation(NameStateError.MODEL_LIFT_NAME_EMPTY,
                                                  msg, paramsWithNames));
        }

        // Make sure the name does not exceed the maximum length.
        if (!ValidationUtil.checkStringLength(tableName, NAME_LENGTH_MAX)) {
            String msg =
                ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
            String paramsWithNames[] =
                { ResourceUtilities.getUILabel("MODEL_LIFT_NAME"),
                  Integer.toString(NAME_LENGTH_MAX) };
            stringVector.add(new StateValidation(NameStateError.MODEL_LIFT_NAME_EXCEEDS_MAXIMUM_LENGTH,
                                                  msg, paramsWithNames));
        }

        // make sure that metric name is unique
        WizardState wizard = getparentWizardState();
        // The uniqueness check runs even when the name is empty or too long.
        if (!ValidationUtil.isModelLiftNameUnique(tableName, wizard.getConnection()))
            stringVector.add(new StateValidation(NameStateError.MODEL_LIFT_NAME_DUPLICATE));
        
        // If table name is NOT a double quoted string then check for valid non-quoted 
        //database object name requirements.
        if (!dbName && (!ValidationUtil.isValidNonQuotedDBObjectName(tableName))) 
        	stringVector.add(new StateValidation(NameStateError.DATAMINING_NAME_INVALID_DB_OBJECT_NAME));
        
    }
    
    //
    // HELPER METHODS
    //

    protected void loadDefaultNames() throws SQLException {

        // name the test metric
        ModelTestDataState testDataState = (ModelTestDataState)getparentWizardState().getStep(StepType.DATA_STEP);
        StringBuffer modelNameRootBuf = new StringBuffer();
        // Example: table "CUST" gives "DM4J$CUST"; the 5-character prefix leaves 8 characters of
        // the table name before the cut to 13.
        modelNameRootBuf.append("DM4J$");
        modelNameRootBuf.append(testDataState.getSelectedTableName());
        String modelNameRoot = modelNameRootBuf.toString();

        // Default names are truncated to this length
        int nameLengthMax = 13;
        
        // When launched from the activity guide, use the case table name
        // as the root of the default name
        BrowserContext context = getparentWizardState().getBrowserContext();
        if(context.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)){
        	StringBuffer tmp = new StringBuffer();
        	tmp.append("DM4J$");
        	tmp.append(context.getActivity().getCaseTable().getName());

        	modelNameRoot = tmp.toString();
        }
        
        
        // Cutting to 13 leaves room for "_TM" and any suffix added for uniqueness.
        if (modelNameRoot.length() > nameLengthMax)
            modelNameRoot = modelNameRoot.substring(0, nameLengthMax);
        WizardState state = getparentWizardState();
        modelNameRoot =
                ValidationUtil.createUniqueJDMObjectName(modelNameRoot, state.getConnection(),
                "_TM");
        // Quoted names keep their case in setTestMetricName; unquoted names are upper-cased.
        if (ValidationUtil.isValidNonQuotedDBObjectName(modelNameRoot))
        	setTestMetricName(modelNameRoot);
        else
        	setTestMetricName(DM4JStringUtils.addDoubleQuotes(modelNameRoot));
    }

}
