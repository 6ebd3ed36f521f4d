package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.transformsteps.NameStateError;

/**
 * Name step of the text transformation wizard: the names and comments of the explain table (the
 * features of each case) and the mapping table (the terms behind each feature). Both are always
 * created as tables, since they are filled by the text mining engine.
 */
public class ODMrTextNameState extends TwoOutputNameState
{
  public ODMrTextNameState(WizardState parent, String name, StepType type)
  {
    // The first output is the explain table and the second the mapping table; the suffixes follow
    // that order.
    super(parent, name, type, "_EXP", "_MAP");
  }

  /**
   * Checks both names and comments; the two outputs may not have the same name.
   */
  public void validate(Vector validations) throws Exception
  {
    Connection conn = getparentWizardState().getConnection();
    // Both names get the same checks; only the duplicate error differs, so the message names the
    // table at fault.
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
    // An empty explain name is already reported as empty. Two empty names are therefore not also
    // reported as equal.
    if (getOutputExplainTable().length() > 0 &&
        getOutputExplainTable().equals(getOutputMappingTable()))
    {
      validations.add(new StateValidation(NameStateError.ODMR_TEXT_EXPLAIN_MAPPING_TABLE_NAME_DUPLICATE));
    }

    // The explain comment error comes first, matching the order of the outputs.
    validateComments(validations, NameStateError.ODMR_TEXT_EXPLAIN_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH,
                     NameStateError.ODMR_TEXT_MAPPING_TABLE_COMMENT_EXCEEDS_MAXIMUM_LENGTH);
  }

  /**
   * The outputs are filled by the text mining engine, so they cannot be views.
   */
  public boolean allowViewGeneration()
  {
    return false;
  }

  public String getOutputExplainTable()
  {
    return m_firstOutput.toString();
  }

  public void setOutputExplainTable(String name)
  {
    // change gives the value to keep, so the field is reassigned rather than edited.
    m_firstOutput = change(m_firstOutput, name);
  }

  public String getOutputMappingTable()
  {
    return m_secondOutput.toString();
  }

  public void setOutputMappingTable(String name)
  {
    m_secondOutput = change(m_secondOutput, name);
  }

  public String getExplainComment()
  {
    return m_firstComment.toString();
  }

  public void setExplainComment(String comment)
  {
    m_firstComment = change(m_firstComment, comment);
  }

  public String getMappingComment()
  {
    return m_secondComment.toString();
  }

  public void setMappingComment(String comment)
  {
    m_secondComment = change(m_secondComment, comment);
  }
}
