package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;

/**
 * Name step of the wizards that create two outputs from one input: the names and comments of the
 * first and the second output, and whether they are created as tables or as views.
 */
public abstract class TwoOutputNameState extends WizardStepState
{
  /**
   * Upper bound for each of the two comments, and also the number shown in the error message.
   */
  protected final int COMMENT_LENGTH_MAX = 4000;

  protected StringBuffer m_firstOutput = new StringBuffer();
  protected StringBuffer m_secondOutput = new StringBuffer();
  protected StringBuffer m_firstComment = new StringBuffer();
  protected StringBuffer m_secondComment = new StringBuffer();
  protected boolean m_createTable = true;

  /** Ends of the default names of the two outputs. */
  private String m_firstSuffix;
  private String m_secondSuffix;

  public TwoOutputNameState(WizardState parent, String name, StepType type, String firstSuffix,
                            String secondSuffix)
  {
    super(parent, name, type);
    m_firstSuffix = firstSuffix;
    m_secondSuffix = secondSuffix;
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
    String base = ViewNameState.getDefaultNameBase(getparentWizardState().getBrowserContext(), getDataState());

    // Only an empty name gets a default, so a name already entered survives load and refresh.
    if (m_firstOutput.length() == 0)
      m_firstOutput = new StringBuffer(ValidationUtil.createUniqueTableName(base, conn, m_firstSuffix));
    if (m_secondOutput.length() == 0)
    {
      // Both defaults start from the same base and differ only in the suffix passed to the
      // constructor.
      m_secondOutput = new StringBuffer(ValidationUtil.createUniqueTableName(base, conn, m_secondSuffix));
    }
  }

  /**
   * Checks the lengths of both comments and sets the state from all validations; called last by
   * validate of the subclasses, after they checked the names.
   */
  protected void validateComments(Vector validations, NameStateError firstCommentError,
                                  NameStateError secondCommentError)
  {
    if (!ValidationUtil.checkStringLength(m_firstComment.toString(), COMMENT_LENGTH_MAX))
    {
      validations.add(new StateValidation(firstCommentError,
                                          ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"),
                                          new String[] { ResourceUtilities.getUILabel("COMMENT"),
                                                         Integer.toString(COMMENT_LENGTH_MAX) }));
    }
    if (!ValidationUtil.checkStringLength(m_secondComment.toString(), COMMENT_LENGTH_MAX))
    {
      validations.add(new StateValidation(secondCommentError,
                                          ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"),
                                          new String[] { ResourceUtilities.getUILabel("COMMENT"),
                                                         Integer.toString(COMMENT_LENGTH_MAX) }));
    }

    // Decides from the whole list, including the name errors the subclass added before calling
    // this.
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
    // Returns null instead of throwing when the data step is of another type.
    return (step instanceof DataState) ? (DataState)step : null;
  }

  public boolean getCreateTable()
  {
    return m_createTable;
  }

  public void setCreateTable(boolean createTable)
  {
    if (createTable != m_createTable)
    {
      // Only a real change dirties the step; setting the same value keeps it VALIDATED.
      changed();
      m_createTable = createTable;
    }
  }

  /**
   * @return the given text as the new value of a name or comment, or the old value when the text
   * is null or the same
   */
  protected StringBuffer change(StringBuffer old, String text)
  {
    // Null is ignored rather than clearing the value; callers must store the returned buffer,
    // which is new only when the text differs.
    if (text != null && !text.equals(old.toString()))
    {
      changed();
      return new StringBuffer(text);
    }
    return old;
  }

  protected void changed()
  {
    // Only VALIDATED drops to DIRTY; any other state is kept.
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }
}
