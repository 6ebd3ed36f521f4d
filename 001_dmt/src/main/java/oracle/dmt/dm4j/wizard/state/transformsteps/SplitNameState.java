package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.SplitStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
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
public class SplitNameState extends WizardStepState
{
  protected final int COMMENT_LENGTH_MAX = 4000;

  protected StringBuffer m_outputBuildTable = new StringBuffer();
  protected StringBuffer m_outputTestTable = new StringBuffer();
  protected StringBuffer m_buildComment = new StringBuffer();
  protected StringBuffer m_testComment = new StringBuffer();
  protected boolean m_createTable = true;

  /** Options of the split step when launched from the activity guide, otherwise null. */
  protected SplitStepOptions m_options = null;

  public SplitNameState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
    BrowserContext context = parent.getBrowserContext();
    if (context != null && LaunchPoint.ACTIVITY_GUIDE.equals(context.getLaunchPoint()) &&
        context.getOptions() instanceof SplitStepOptions)
    {
      m_options = (SplitStepOptions)context.getOptions();
      m_createTable = m_options.isCreateTable();
    }
  }

  public void load() throws Exception
  {
    loadDefaults();
  }

  public void refresh() throws Exception
  {
    loadDefaults();
  }

  /**
   * Gives each output without a name a unique default name made from the name of the input.
   */
  protected void loadDefaults() throws Exception
  {
    Connection conn = getparentWizardState().getConnection();
    BrowserContext context = getparentWizardState().getBrowserContext();
    String base = null;
    if (context != null && LaunchPoint.ACTIVITY_GUIDE.equals(context.getLaunchPoint()) &&
        context.getInputDataDescriptor() != null)
    {
      base = ValidationUtil.addPrefixToName("DM4J$", context.getInputDataDescriptor().getCaseTable());
    }
    else if (getDataState() != null && getDataState().getSelectedTableName() != null &&
             getDataState().getSelectedTableName().length() > 0)
    {
      base = getDataState().getSelectedTableName();
    }
    if (base == null)
      base = "DM4J$T";

    if (m_outputBuildTable.length() == 0)
      m_outputBuildTable = new StringBuffer(ValidationUtil.createUniqueTableName(base, conn, "_BUILD"));
    if (m_outputTestTable.length() == 0)
    {
      String name = ValidationUtil.createUniqueTableName(base, conn, "_TEST");
      m_outputTestTable = new StringBuffer(name);
    }
  }

  /**
   * Checks both names and comments; the two outputs may not have the same name.
   */
  public void validate(Vector validations) throws Exception
  {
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
    if (getOutputBuildTable().length() > 0 &&
        getOutputBuildTable().equals(getOutputTestTable()))
    {
      validations.add(new StateValidation(NameStateError.SPLIT_TEST_BUILD_TABLE_NAME_DUPLICATE));
    }
    if (!ValidationUtil.validationsContainsErrors(validations))
    {
      if (!ValidationUtil.isValidNonQuotedDBObjectName(getOutputBuildTable()))
        validations.add(new StateValidation(NameStateWarning.SPLIT_BUILD_TABLE_NAME_INVALID_NON_QUOTED));
      if (!ValidationUtil.isValidNonQuotedDBObjectName(getOutputTestTable()))
        validations.add(new StateValidation(NameStateWarning.SPLIT_TEST_TABLE_NAME_INVALID_NON_QUOTED));
    }

    if (!ValidationUtil.checkStringLength(getBuildComment(), COMMENT_LENGTH_MAX))
    {
      validations.add(new StateValidation(NameStateError.SPLIT_BUILD_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH,
                                          ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"),
                                          new String[] { ResourceUtilities.getUILabel("COMMENT"),
                                                         Integer.toString(COMMENT_LENGTH_MAX) }));
    }
    if (!ValidationUtil.checkStringLength(getTestComment(), COMMENT_LENGTH_MAX))
    {
      validations.add(new StateValidation(NameStateError.SPLIT_TEST_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH,
                                          ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"),
                                          new String[] { ResourceUtilities.getUILabel("COMMENT"),
                                                         Integer.toString(COMMENT_LENGTH_MAX) }));
    }

    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  /**
   * @return the data step of the wizard, or null when it is not a DataState
   */
  public DataState getDataState()
  {
    WizardStepState step = getparentWizardState().getStep(StepType.DATA_STEP);
    return (step instanceof DataState) ? (DataState)step : null;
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

  public boolean getCreateTable()
  {
    return m_createTable;
  }

  public void setCreateTable(boolean createTable)
  {
    if (createTable != m_createTable)
    {
      changed();
      m_createTable = createTable;
      if (m_options != null)
        m_options.setCreateTable(createTable);
    }
  }

  public String getOutputBuildTable()
  {
    return m_outputBuildTable.toString();
  }

  public void setOutputBuildTable(String name)
  {
    if (name != null && !name.equals(m_outputBuildTable.toString()))
    {
      changed();
      m_outputBuildTable = new StringBuffer(name);
    }
  }

  public String getOutputTestTable()
  {
    return m_outputTestTable.toString();
  }

  public void setOutputTestTable(String name)
  {
    if (name != null && !name.equals(m_outputTestTable.toString()))
    {
      changed();
      m_outputTestTable = new StringBuffer(name);
    }
  }

  public String getBuildComment()
  {
    return m_buildComment.toString();
  }

  public void setBuildComment(String comment)
  {
    if (comment != null && !comment.equals(m_buildComment.toString()))
    {
      changed();
      m_buildComment = new StringBuffer(comment);
    }
  }

  public String getTestComment()
  {
    return m_testComment.toString();
  }

  public void setTestComment(String comment)
  {
    if (comment != null && !comment.equals(m_testComment.toString()))
    {
      changed();
      m_testComment = new StringBuffer(comment);
    }
  }

  private void changed()
  {
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }
}
