/*
 * Holds and validates the name of a model test in the wizard. Names are kept in upper case unless
 * double-quoted, and a change to a validated name marks the step dirty. validate runs every name
 * check and marks the step validated when no errors result. Loading both an old and a new step
 * builds a default name from the test data table, or from the activity's case table when launched
 * from the activity guide, made unique against the database connection.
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

public class ModelTestNameState extends WizardStepState {
  /**
   * Longest name accepted, counted after any surrounding double quotes are stripped.
   */
  private final int NAME_LENGTH_MAX = 25;
  private final String NAME_SUFFIX = "";
  protected StringBuffer m_modelTestName = new StringBuffer(0);
  public ModelTestNameState(WizardState wizardState,
                           String name,
                           StepType type) {
    super(wizardState,name,type);
  }
  public String getModelTestName() { return m_modelTestName.toString(); }
  /**
   * Null is ignored. Unquoted names are upper-cased before the comparison, so entering the same
   * name in another case is no change; quoted names keep their case.
   */
  public void setModelTestName(String modelTestName) {
    if (modelTestName != null) {
      if (!DM4JStringUtils.isDoubleQuotedString(modelTestName)) {
        modelTestName = modelTestName.toUpperCase();
      }
      if (!modelTestName.equals(m_modelTestName.toString())) {
        if (getState() == StepStateType.VALIDATED) {
          setState(StepStateType.DIRTY);
        }
        m_modelTestName = new StringBuffer(modelTestName);
      }
    }
  }
  /**
   * An existing step gets the same fresh default name as a new one; refreshes do nothing, and
   * preload and postValidate always succeed.
   */
  protected void   loadOld() throws Exception { loadNew(); }
  protected void   loadNew()  throws Exception { loadDefaultModelTestName(); }
  public    boolean preload() throws Exception { return true; }
  public    boolean postValidate(Vector errorsVector) throws Exception { return true; }
  protected void   refreshOld() throws Exception { }
  protected void   refreshNew() throws Exception { }
  /**
   * Validates the entire Model Test Name state.
   * @param errorsVector a Vector object where validation errors are
   *        added.
   * @exception Exception thrown if there was a problem retrieving the
   *            model test name.
   */
  public void validate(Vector errorsVector) throws Exception {
    validateModelTestName(errorsVector);
    if (!(ValidationUtil.validationsContainsErrors(errorsVector))) {
      setState(StepStateType.VALIDATED);
    }
  }
  /**
   * Validates the model test name. The name cannot be empty.
   * @param errorsVector a Vector where validation errors are added.
   * @exception Exception thrown if there was a problem retrieving the
   *            model test name.
   */
  private void validateModelTestName(Vector errorsVector) throws Exception {
    // Quotes are stripped first so every check applies to the bare name. The checks do not stop at
    // the first failure, so one name can collect several errors, and the database object name rule
    // applies only to unquoted names.
    boolean isDoubleQuotedString = DM4JStringUtils.isDoubleQuotedString(m_modelTestName.toString());
    String modelTestName = m_modelTestName.toString();
    if (isDoubleQuotedString) {
      modelTestName = DM4JStringUtils.trimDoubleQuotes(modelTestName);
    }
    if (modelTestName.length() == 0) {
      String uiMessage = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String [] strings = new String[] {ResourceUtilities.getUILabel("MODEL_TEST_NAME")};
      StateValidation validation = new StateValidation(NameStateError.MODEL_TEST_NAME_EMPTY, uiMessage, strings);
      errorsVector.add(validation);
    }
    if (!ValidationUtil.checkStringLength(modelTestName,NAME_LENGTH_MAX)) {
      String nameLine = ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
      String [] strings = new String[] {ResourceUtilities.getUILabel("MODEL_TEST_NAME"),
          Integer.toString(NAME_LENGTH_MAX)};
      StateValidation validation = new StateValidation(NameStateError.MODEL_TEST_NAME_EXCEEDS_MAXIMUM_LENGTH, nameLine, strings);
      errorsVector.add(validation);
    }
    // Uniqueness is checked against the bare name through the wizard's database connection.
    if (!ValidationUtil.isModelTestNameUnique(modelTestName, getparentWizardState().getConnection())) {
      errorsVector.add(new StateValidation(NameStateError.MODEL_TEST_NAME_DUPLICATE));
    }
    if (isDoubleQuotedString == false && (!ValidationUtil.isValidNonQuotedDBObjectName(modelTestName))) {
      errorsVector.add(new StateValidation(NameStateError.DATAMINING_NAME_INVALID_DB_OBJECT_NAME));
    }
  }

  /**
   * Loads the default model test name.  It is based on the selected table name,
   * or on the activity's case table when launched from the activity guide.
   * @exception SQLException thrown if exception occurs when getting other table names used as
   *            model test names.
   */
  protected void loadDefaultModelTestName() throws SQLException {
    ModelTestDataState dataState = (ModelTestDataState)getparentWizardState().getStep(StepType.DATA_STEP);

    // The table-based name is always built, even when the activity guide's case table name
    // replaces it below.
    StringBuffer buff = new StringBuffer("DM4J$");
    buff.append(dataState.getSelectedTableName());
    int tableMaxLength = 13;
    
    BrowserContext bc = getparentWizardState().getBrowserContext();
    String defaultName = null;
    
    if(bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
    {
      StringBuffer buff1 = new StringBuffer("DM4J$");
      defaultName = buff1.append(bc.getActivity().getCaseTable().getName()).toString();
    }
    
    if(defaultName == null)
      defaultName = buff.toString();
    
    String nameToUse = defaultName;
    // Names are cut to 13 characters before the unique-name step; for example DM4J$CUSTOMERS (14
    // characters) becomes DM4J$CUSTOMER.
    if (defaultName.length() > tableMaxLength) {
      nameToUse = defaultName.substring(0,tableMaxLength);
    }
    // The truncated name and the _TM suffix go to ValidationUtil, which returns a name unique over
    // the wizard's connection.
    defaultName = ValidationUtil.createUniqueJDMObjectName(nameToUse, getparentWizardState().getConnection(), "_TM");
    // A result that is not a valid unquoted object name is wrapped in double quotes, which also
    // keeps setModelTestName from upper-casing it.
    if (ValidationUtil.isValidNonQuotedDBObjectName(defaultName)) {
      setModelTestName(defaultName);
    }
    else {
      defaultName = DM4JStringUtils.addDoubleQuotes(defaultName);
      setModelTestName(defaultName);
    }
  }
}
