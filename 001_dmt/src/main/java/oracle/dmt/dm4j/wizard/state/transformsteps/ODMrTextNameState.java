package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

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

/**
 * Name step of the text transformation wizard: the names and comments of the explain table (the
 * features of each case) and the mapping table (the terms behind each feature). Both are always
 * created as tables, since they are filled by the text mining engine.
 */
public class ODMrTextNameState extends WizardStepState
{
  protected final int COMMENT_LENGTH_MAX = 4000;

  protected StringBuffer m_outputExplainTable = new StringBuffer();
  protected StringBuffer m_outputMappingTable = new StringBuffer();
  protected StringBuffer m_explainComment = new StringBuffer();
  protected StringBuffer m_mappingComment = new StringBuffer();
  protected boolean m_createTable = true;

  public ODMrTextNameState(WizardState parent, String name, StepType type)
  {
    super(parent, name, type);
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

    if (m_outputExplainTable.length() == 0)
      m_outputExplainTable = new StringBuffer(ValidationUtil.createUniqueTableName(base, conn, "_EXP"));
    if (m_outputMappingTable.length() == 0)
    {
      String name = ValidationUtil.createUniqueTableName(base, conn, "_MAP");
      m_outputMappingTable = new StringBuffer(name);
    }
  }

  /**
   * Checks both names and comments; the two outputs may not have the same name.
   */
  public void validate(Vector validations) throws Exception
  {
    Connection conn = getparentWizardState().getConnection();
    ViewNameState.validateObjectName(validations, getOutputExplainTable(),
                                     ResourceUtilities.getUILabel("ODMR_TEXT_NAME_EXPLAIN_TABLE_NAME"), conn,
                                     NameStateError.VIEW_NAME_EMPTY,
                                     NameStateError.VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH,
                                     NameStateError.VIEW_NAME_GREATER_30BYTES,
                                     NameStateError.VIEW_NAME_CONTAINS_DOUBLE_QUOTES,
                                     NameStateError.VIEW_NAME_EQUALS_ROWID,
                                     NameStateError.ODMR_TEXT_EXPLAIN_TABLE_NAME_DUPLICATE);
    ViewNameState.validateObjectName(validations, getOutputMappingTable(),
                                     ResourceUtilities.getUILabel("ODMR_TEXT_NAME_MAPPING_TABLE_NAME"), conn,
                                     NameStateError.VIEW_NAME_EMPTY,
                                     NameStateError.VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH,
                                     NameStateError.VIEW_NAME_GREATER_30BYTES,
                                     NameStateError.VIEW_NAME_CONTAINS_DOUBLE_QUOTES,
                                     NameStateError.VIEW_NAME_EQUALS_ROWID,
                                     NameStateError.ODMR_TEXT_MAPPING_TABLE_NAME_DUPLICATE);
    if (getOutputExplainTable().length() > 0 &&
        getOutputExplainTable().equals(getOutputMappingTable()))
    {
      validations.add(new StateValidation(NameStateError.ODMR_TEXT_EXPLAIN_MAPPING_TABLE_NAME_DUPLICATE));
    }

    if (!ValidationUtil.checkStringLength(getExplainComment(), COMMENT_LENGTH_MAX))
    {
      validations.add(new StateValidation(NameStateError.ODMR_TEXT_EXPLAIN_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH,
                                          ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"),
                                          new String[] { ResourceUtilities.getUILabel("COMMENT"),
                                                         Integer.toString(COMMENT_LENGTH_MAX) }));
    }
    if (!ValidationUtil.checkStringLength(getMappingComment(), COMMENT_LENGTH_MAX))
    {
      validations.add(new StateValidation(NameStateError.ODMR_TEXT_MAPPING_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH,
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
   * The outputs are filled by the text mining engine, so they cannot be views.
   */
  public boolean allowViewGeneration()
  {
    return false;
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
    }
  }

  public String getOutputExplainTable()
  {
    return m_outputExplainTable.toString();
  }

  public void setOutputExplainTable(String name)
  {
    if (name != null && !name.equals(m_outputExplainTable.toString()))
    {
      changed();
      m_outputExplainTable = new StringBuffer(name);
    }
  }

  public String getOutputMappingTable()
  {
    return m_outputMappingTable.toString();
  }

  public void setOutputMappingTable(String name)
  {
    if (name != null && !name.equals(m_outputMappingTable.toString()))
    {
      changed();
      m_outputMappingTable = new StringBuffer(name);
    }
  }

  public String getExplainComment()
  {
    return m_explainComment.toString();
  }

  public void setExplainComment(String comment)
  {
    if (comment != null && !comment.equals(m_explainComment.toString()))
    {
      changed();
      m_explainComment = new StringBuffer(comment);
    }
  }

  public String getMappingComment()
  {
    return m_mappingComment.toString();
  }

  public void setMappingComment(String comment)
  {
    if (comment != null && !comment.equals(m_mappingComment.toString()))
    {
      changed();
      m_mappingComment = new StringBuffer(comment);
    }
  }

  private void changed()
  {
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
  }
}
