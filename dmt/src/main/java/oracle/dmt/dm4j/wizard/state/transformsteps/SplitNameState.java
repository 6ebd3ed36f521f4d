package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.SplitStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateWarning;

/**
 * Name step of the split wizards: the names and comments of the build and the test output, and
 * whether they are created as tables or as views. When launched from the activity guide the
 * table or view choice is kept in the options of the split step.
 */
public class SplitNameState extends TwoOutputNameState
{
  /** Options of the split step when launched from the activity guide, otherwise null. */
  protected SplitStepOptions m_options = null;

  public SplitNameState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type, "_BUILD", "_TEST");
    BrowserContext context = parent.getBrowserContext();
    if (context != null && LaunchPoint.ACTIVITY_GUIDE.equals(context.getLaunchPoint()) &&
        context.getOptions() instanceof SplitStepOptions)
    {
      m_options = (SplitStepOptions)context.getOptions();
      // The saved table or view choice replaces the one set by the superclass constructor.
      m_createTable = m_options.isCreateTable();
    }
  }

  /**
   * Checks both names and comments; the two outputs may not have the same name.
   */
  public void validate(Vector validations) throws Exception
  {
    // Each name has its own set of error codes, so every message points at the build field or the
    // test field.
    Connection conn = getparentWizardState().getConnection();
    ViewNameState.validateObjectName(validations, getOutputBuildTable(),
                                     ResourceUtilities.getUILabel("SPLIT_NAME_BUILD_TABLE_NAME"), conn,
                                     NameStateError.SPLIT_BUILD_TABLE_NAME_EMPTY,
                                     NameStateError.SPLIT_BUILD_TABLE_NAME_EXCEEDS_MAXIMUM_LENGTH,
                                     NameStateError.SPLIT_BUILD_TABLE_NAME_GREATER_30BYTES,
                                     NameStateError.SPLIT_BUILD_TABLE_NAME_CONTAINS_DOUBLE_QUOTES,
                                     NameStateError.SPLIT_BUILD_TABLE_NAME_EQUALS_ROWID,
                                     NameStateError.SPLIT_BUILD_TABLE_NAME_DUPLICATE);
    ViewNameState.validateObjectName(validations, getOutputTestTable(),
                                     ResourceUtilities.getUILabel("SPLIT_NAME_TEST_TABLE_NAME"), conn,
                                     NameStateError.SPLIT_TEST_TABLE_NAME_EMPTY,
                                     NameStateError.SPLIT_TEST_TABLE_NAME_EXCEEDS_MAXIMUM_LENGTH,
                                     NameStateError.SPLIT_TEST_TABLE_NAME_GREATER_30BYTES,
                                     NameStateError.SPLIT_TEST_TABLE_NAME_CONTAINS_DOUBLE_QUOTES,
                                     NameStateError.SPLIT_TEST_TABLE_NAME_EQUALS_ROWID,
                                     NameStateError.SPLIT_TEST_TABLE_NAME_DUPLICATE);
    // An empty build name is skipped here because it is already reported as empty. String.equals
    // is case sensitive, so BUILD1 and build1 pass this check.
    if (getOutputBuildTable().length() > 0 &&
        getOutputBuildTable().equals(getOutputTestTable()))
    {
      validations.add(new StateValidation(NameStateError.SPLIT_TEST_BUILD_TABLE_NAME_DUPLICATE));
    }
    // The unquoted name warnings are added only when the vector holds no error at all, including
    // any error the caller put in before this call.
    if (!ValidationUtil.validationsContainsErrors(validations))
    {
      if (!ValidationUtil.isValidNonQuotedDBObjectName(getOutputBuildTable()))
        validations.add(new StateValidation(NameStateWarning.SPLIT_BUILD_TABLE_NAME_INVALID_NON_QUOTED));
      if (!ValidationUtil.isValidNonQuotedDBObjectName(getOutputTestTable()))
        validations.add(new StateValidation(NameStateWarning.SPLIT_TEST_TABLE_NAME_INVALID_NON_QUOTED));
    }

    // Comments are checked even when the names have errors.
    validateComments(validations, NameStateError.SPLIT_BUILD_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH,
                     NameStateError.SPLIT_TEST_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH);
  }

  /**
   * Views are offered only for data in multiple record case format, which is split by its
   * sequence ids. A case table is split by numbering its rows, and a view would number them anew
   * on each query, so its build and test rows would not stay apart.
   */
  public boolean allowViewGeneration()
  {
    DataState dataState = getDataState();
    return (dataState instanceof oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData) &&
           ((oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData)dataState).isMultipleRecordCaseFormat();
  }

  public void setCreateTable(boolean createTable)
  {
    // An unchanged value skips both the superclass call and the write to the options.
    if (createTable != m_createTable)
    {
      super.setCreateTable(createTable);
      if (m_options != null)
        m_options.setCreateTable(createTable);
    }
  }

  public String getOutputBuildTable()
  {
    // The names are read through toString, so m_firstOutput and m_secondOutput must be non-null.
    return m_firstOutput.toString();
  }

  public void setOutputBuildTable(String name)
  {
    m_firstOutput = change(m_firstOutput, name);
  }

  public String getOutputTestTable()
  {
    return m_secondOutput.toString();
  }

  public void setOutputTestTable(String name)
  {
    m_secondOutput = change(m_secondOutput, name);
  }

  public String getBuildComment()
  {
    return m_firstComment.toString();
  }

  public void setBuildComment(String comment)
  {
    m_firstComment = change(m_firstComment, comment);
  }

  public String getTestComment()
  {
    return m_secondComment.toString();
  }

  public void setTestComment(String comment)
  {
    m_secondComment = change(m_secondComment, comment);
  }
}
