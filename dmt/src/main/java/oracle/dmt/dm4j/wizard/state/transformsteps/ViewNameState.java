package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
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
 * Name step of the transformation wizards: the name and comment of the view (or table) the
 * transformation creates. When the wizard runs for a step of an activity whose sampled input is
 * not its whole input, a second view over the sampled input is created too; its name is
 * generated here.
 */
public class ViewNameState extends WizardStepState
{
  /** Longest comment of a database object. */
  protected final int COMMENT_LENGTH_MAX = 4000;

  protected StringBuffer m_viewName = new StringBuffer();
  protected StringBuffer m_viewComment = new StringBuffer();
  /**
   * Empty unless loadDefaults finds a sampled input apart from the whole input; recomputed on
   * every load and refresh.
   */
  protected StringBuffer m_sampledViewName = new StringBuffer();

  public ViewNameState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
  }

  //------------------------------------------------------------------------
  // WizardStepState
  //------------------------------------------------------------------------

  public void load() throws Exception
  {
    loadDefaults();
  }

  public void refresh() throws Exception
  {
    loadDefaults();
  }

  /**
   * Gives a default name when there is none yet, and the name of the view over the sampled input.
   */
  protected void loadDefaults() throws Exception
  {
    Connection conn = getparentWizardState().getConnection();
    BrowserContext context = getparentWizardState().getBrowserContext();
    // A null context counts as not launched from the activity guide, so no sampled view is named.
    boolean activityGuide = (context != null) &&
                            LaunchPoint.ACTIVITY_GUIDE.equals(context.getLaunchPoint());

    // Only an empty name gets a default, so a name the user entered survives refresh.
    if (m_viewName.length() == 0)
    {
      String base = getDefaultNameBase(context, getDataState());
      m_viewName = new StringBuffer(ValidationUtil.createUniqueTableName(base, conn, "_V"));
    }

    // Cleared first so that a name from an earlier load does not remain when a sampled view is no
    // longer needed.
    m_sampledViewName.setLength(0);
    if (activityGuide)
    {
      ComplexDataStructure input = context.getInputDataDescriptor();
      ComplexDataStructure sampled = context.getSampledInputDataDescriptor();
      // When the sampled case table equals the input's, the sample is the whole input and no
      // second view is named; null descriptors or a null case table also mean none.
      if (input != null && sampled != null && sampled.getCaseTable() != null &&
          !sampled.getCaseTable().equals(input.getCaseTable()))
      {
        // The name gets the DM4J$ prefix and the _S ending, unlike the _V ending of the main view
        // name.
        m_sampledViewName.append(
          ValidationUtil.createUniqueTableName(
            ValidationUtil.addPrefixToName("DM4J$", sampled.getCaseTable()), conn, "_S"));
      }
    }
  }

  /**
   * The start of the default names of a wizard's outputs: the case table of the activity's input
   * with the DM4J$ prefix when launched from the activity guide, else the selected table, else
   * DM4J$T.
   */
  static String getDefaultNameBase(BrowserContext context, DataState dataState)
  {
    String base = null;
    // The activity's input takes precedence over a selected table whenever the wizard runs from
    // the activity guide with an input descriptor.
    if (context != null && LaunchPoint.ACTIVITY_GUIDE.equals(context.getLaunchPoint()) &&
        context.getInputDataDescriptor() != null)
    {
      base = ValidationUtil.addPrefixToName("DM4J$", context.getInputDataDescriptor().getCaseTable());
    }
    else if (dataState != null && dataState.getSelectedTableName() != null &&
             dataState.getSelectedTableName().length() > 0)
    {
      base = dataState.getSelectedTableName();
    }
    // A null base becomes DM4J$T; this happens when there is no activity input and the selection
    // is empty or missing.
    return (base == null) ? "DM4J$T" : base;
  }

  /**
   * Checks the name and the comment; adds a StateValidation for each problem found.
   */
  public void validate(Vector validations) throws Exception
  {
    String name = m_viewName.toString();
    validateObjectName(validations, name, ResourceUtilities.getUILabel("NAME"),
                       getparentWizardState().getConnection(),
                       NameStateError.VIEW_NAME_EMPTY,
                       NameStateError.VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH,
                       NameStateError.VIEW_NAME_GREATER_30BYTES,
                       NameStateError.VIEW_NAME_CONTAINS_DOUBLE_QUOTES,
                       NameStateError.VIEW_NAME_EQUALS_ROWID,
                       NameStateError.VIEW_NAME_DUPLICATE);
    // The non-quoted name check is only a warning. It runs only when the list holds no error, so
    // an error from an earlier step also suppresses it.
    if (name.length() > 0 && !ValidationUtil.validationsContainsErrors(validations) &&
        !ValidationUtil.isValidNonQuotedDBObjectName(name))
    {
      validations.add(new StateValidation(NameStateWarning.VIEW_NAME_INVALID_NON_QUOTED));
    }

    if (!ValidationUtil.checkStringLength(m_viewComment.toString(), COMMENT_LENGTH_MAX))
    {
      validations.add(new StateValidation(NameStateError.VIEW_NAME_COMMENT_EXCEEDS_MAXIMUM_LENGTH,
                                          ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"),
                                          new String[] { ResourceUtilities.getUILabel("COMMENT"),
                                                         Integer.toString(COMMENT_LENGTH_MAX) }));
    }

    // Errors anywhere in the list, not only this step's, leave the step DIRTY.
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  /**
   * Checks the name of an object to create and adds a StateValidation for each problem found:
   * empty, too long, longer than 30 bytes in the database, holding a double quote, ROWID, or the
   * name of an existing object.
   */
  public static void validateObjectName(Vector validations, String name, String fieldName,
                                        Connection conn, NameStateError empty,
                                        NameStateError tooLong, NameStateError tooManyBytes,
                                        NameStateError doubleQuote, NameStateError rowid,
                                        NameStateError duplicate) throws Exception
  {
    // A missing name stops here, so only the required-field error is reported and no database
    // lookup runs.
    if (name == null || name.length() == 0)
    {
      validations.add(new StateValidation(empty,
                                          ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD"),
                                          new String[] { fieldName }));
      return;
    }
    boolean valid = true;
    // The byte check against the database runs only for names of at most 30 characters, so a
    // too-long name gets one length error, not two.
    if (!ValidationUtil.checkStringLength(name, 30))
    {
      valid = false;
      validations.add(new StateValidation(tooLong,
                                          ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"),
                                          new String[] { fieldName, "30" }));
    }
    else if (ValidationUtil.isGreater32BytesInDB(name, conn))
    {
      valid = false;
      validations.add(new StateValidation(tooManyBytes,
                                          ResourceUtilities.getstateExceptionMessage("GREATER_THAN_30BYTES"),
                                          new String[] { fieldName }));
    }
    // The double-quote and ROWID checks run whatever the length result, so one name can collect
    // several errors.
    if (ValidationUtil.containsDoubleQuote(name))
    {
      valid = false;
      validations.add(new StateValidation(doubleQuote,
                                          ResourceUtilities.getstateExceptionMessage("CONTAINS_DOUBLE_QUOTES"),
                                          new String[] { fieldName }));
    }
    if (ValidationUtil.isEqualToROWID(name))
    {
      valid = false;
      validations.add(new StateValidation(rowid,
                                          ResourceUtilities.getstateExceptionMessage("EQUALS_ROWID"),
                                          new String[] { fieldName }));
    }
    // The uniqueness lookup runs only when every other check passed; for example, a 35-character
    // name is never looked up.
    if (valid && !ValidationUtil.isTableNameUnique(name, conn))
    {
      validations.add(new StateValidation(duplicate));
    }
  }

  //------------------------------------------------------------------------
  // Accessors
  //------------------------------------------------------------------------

  /**
   * @return the data step of the wizard, or null when it is not a DataState
   */
  public DataState getDataState()
  {
    WizardStepState step = getparentWizardState().getStep(StepType.DATA_STEP);
    return (step instanceof DataState) ? (DataState)step : null;
  }

  public String getViewName()
  {
    return m_viewName.toString();
  }

  /**
   * A null name, or one equal to the current name, is ignored.
   */
  public void setViewName(String viewName)
  {
    // A null name is ignored rather than clearing the field.
    if (viewName == null || viewName.equals(m_viewName.toString()))
      return;
    // A real change to a VALIDATED step makes it DIRTY; other states are kept.
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
    m_viewName = new StringBuffer(viewName);
  }

  public String getViewComment()
  {
    return m_viewComment.toString();
  }

  public void setViewComment(String viewComment)
  {
    if (viewComment == null || viewComment.equals(m_viewComment.toString()))
      return;
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
    m_viewComment = new StringBuffer(viewComment);
  }

  /**
   * @return the name of the view over the sampled input, empty when none is needed
   */
  public String getSampledViewName()
  {
    return m_sampledViewName.toString();
  }
}
