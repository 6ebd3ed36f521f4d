/*
 * Holds the name of the table an apply writes to. A new apply derives the name from the data
 * step's table and makes it unique on the wizard's connection. An old apply takes the schema and
 * name from an apply loader and falls back to the defaults for either one left empty. Setting a
 * different name marks a validated step DIRTY. validate adds at most one name error and then
 * always runs the parent's checks.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.director.minings.ModelApplyLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.NameStateError;

/**
 * The output step of an apply: the schema and the name of the table the apply results are
 * written to. A new apply gets a table name no object of the schema has yet.
 */
public class AppliedOutputTableState extends OutputTableState
{
  /**
   * This is the limit given to checkStringLength and shown in the length error.
   */
  private static final int NAME_LENGTH_MAX = 30;

  /**
   * The buffer starts empty. An empty buffer is what loadOld and setSelectedTableName treat as no
   * name yet.
   */
  private StringBuffer m_outputTableName = new StringBuffer(0);

  public AppliedOutputTableState(WizardState parentWizardState, String name, StepType stepType)
  {
    super(parentWizardState, name, stepType);
  }

  protected void loadNew() throws Exception
  {
    super.loadNew();
    loadDefaultOutputTableName();
  }

  protected void loadOld() throws Exception
  {
    WizardState state = getparentWizardState();
    // Only an apply loader can supply the saved output location. Any other loader leaves the
    // schema and name as they were.
    if (state.getMiningLoader() instanceof ModelApplyLoader)
    {
      ((ModelApplyLoader)state.getMiningLoader()).buildAppliedOutputLocation(this);
    }
    // Whatever the loader left empty gets the default of a new apply.
    if (m_schemaName.length() == 0)
    {
      loadDefaultSelectedSchemaName();
    }
    if (m_outputTableName.length() == 0)
    {
      loadDefaultOutputTableName();
    }
  }

  /**
   * The default name is made of the applied table's name, made unique in the schema.
   */
  protected void loadDefaultOutputTableName() throws Exception
  {
    // This base is used when there is no data step or it has no table selected.
    String base = "DM4J$APPLY";
    DataState dataState = (DataState)getparentWizardState().getStep(StepType.DATA_STEP);
    if (dataState != null && dataState.getSelectedTableName().length() > 0)
    {
      // The base is the data table's name with the prefix added. It is then made non-quoted
      // compliant and passed with the suffix "_A" to createUniqueTableName.
      base = ValidationUtil.addPrefixToName("DM4J$", dataState.getSelectedTableName());
    }
    setOutputTableName(ValidationUtil.createUniqueTableName(
      ValidationUtil.createNonQuotedCompliantName(base), getparentWizardState().getConnection(), "_A"));
  }

  /** The table the apply writes to, as the residual plot reads it. */
  public String getSelectedTableName()
  {
    return getOutputTableName();
  }

  public void setSelectedTableName(String tableName)
  {
    // This only fills an empty name, so it never replaces one already set. Unlike
    // setOutputTableName, it neither trims the name nor marks the step DIRTY.
    if (tableName != null && m_outputTableName.length() == 0)
    {
      m_outputTableName = new StringBuffer(tableName);
    }
  }

  public String getOutputTableName()
  {
    return m_outputTableName.toString();
  }

  public void setOutputTableName(String outputTableName)
  {
    // A null or unchanged name is ignored. The comparison uses the untrimmed value, so " T"
    // against a stored "T" still counts as a change: it dirties a validated step and is stored as
    // "T".
    if (outputTableName != null && !outputTableName.equals(m_outputTableName.toString()))
    {
      if (getState() == StepStateType.VALIDATED)
      {
        setState(StepStateType.DIRTY);
      }
      m_outputTableName = new StringBuffer(outputTableName.trim());
    }
  }

  /**
   * The name is required, at most 30 characters, and a valid name.
   */
  public void validate(Vector stateValidations) throws Exception
  {
    String name = m_outputTableName.toString();
    // The three checks exclude each other, so the first that applies adds the only name error.
    if (name.length() == 0)
    {
      String[] args = { ResourceUtilities.getUILabel("APPLY_OUTPUT_TABLE_NAME") };
      stateValidations.add(new StateValidation(NameStateError.MODEL_APPLY_NAME_EMPTY,
        ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD"), args));
    }
    else if (!ValidationUtil.checkStringLength(name, NAME_LENGTH_MAX))
    {
      String[] args = { ResourceUtilities.getUILabel("APPLY_OUTPUT_TABLE_NAME"),
                        Integer.toString(NAME_LENGTH_MAX) };
      stateValidations.add(new StateValidation(NameStateError.MODEL_APPLY_NAME_EXCEEDS_MAXIMUM_LENGTH,
        ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED"), args));
    }
    else if (!ValidationUtil.containsOnlyValidDBNameCharacters(name))
    {
      stateValidations.add(new StateValidation(NameStateError.DATAMINING_NAME_INVALID_DB_OBJECT_NAME));
    }
    // This runs for every name, including an empty or invalid one.
    super.validate(stateValidations);
  }
}
