package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.datasources.AllDBColumnsDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.CreateContextIndexStateError;

/**
 *  The CreateContextIndexColumnState class has the state on which the selected column
 * should be AVAILABLE for Creating text index
 */
public class CreateContextIndexColumnState extends WizardStepState {

  /**
   * Empty buffer means nothing is selected; validation reports that as an error.
   */
  StringBuffer m_selectedAttribute = new StringBuffer();


  /** public constructor, delegates to base class */
  public CreateContextIndexColumnState(WizardState stateMachine, String name,
                                       StepType stepType) {
    super(stateMachine, name, stepType);
  }


  /**
   * Reset the selection
   */
  public void load() throws Exception {
    // clear previous selection
    m_selectedAttribute = new StringBuffer();
  }

  /** return the columns data model, which is the allDBsColumns ds on the previous page */
  public AllDBColumnsDataSource getColumnsDataSource() {
    // The column list comes from the data step, so it is only filled after that step's
    // postValidate has run.
    CreateContextIndexDataState dataState = (CreateContextIndexDataState)getparentWizardState().getStep(StepType.DATA_STEP);
    return dataState.getModel();
  }

  /**
   * Refresh the selection
   */
  public void refresh() throws Exception {
    load();
  }

  /**
   *  Validate the current selection
   */
  public void validate(Vector problemsVec) throws Exception {
    //
    // Make sure we have a selection
    //
    validateSelectedAttribute(problemsVec);

    // if there are no validations, then everything is OK
    if (!ValidationUtil.validationsContainsErrors(problemsVec)) {
      setState(StepStateType.VALIDATED);
    }
  }

  protected void validateSelectedAttribute(Vector problemsVec)
                                           throws Exception {
    // There is no value for an empty attribute
    // make sure something is selected

    if (m_selectedAttribute.length() == 0) {
      problemsVec.add(new StateValidation(CreateContextIndexStateError.CREATE_TEXT_INDEX_NO_ATTRIBUTE_SELECTED));
      return;
    }

    // Check if selected column has text index already created
    CreateContextIndexDataState dataState = (CreateContextIndexDataState)getparentWizardState().getStep(StepType.DATA_STEP);
    
    boolean newTableRequired = dataState.isNewTableRequired();
    // Only an existing table can already have a text index, so the database check is skipped when
    // a new table will be created.
    if (!newTableRequired) { // a column of a table still to be created cannot have a text index yet,
      // so the existing-index check only applies to an existing table
      if (ValidationUtil.doesColumnHaveContextIndex(getparentWizardState().getConnection(),
                                                    dataState.getSelectedSchemaName(),
                                                    dataState.getSelectedTableName(),
                                                    getSelectedAttribute())) {

        problemsVec.add(new StateValidation(CreateContextIndexStateError.CREATE_TEXT_INDEX_INDEX_ALREADY_PRESENT));
      }
    }
  }

  /**
   * Accessor for the selected attribute
   */
  public String getSelectedAttribute() {
    return m_selectedAttribute.toString();
  }

  /**
   * Accessor for the selected attribute
   */
  public void setSelectedAttribute(String value) {
    // A null or unchanged value is ignored, so an identical selection does not mark a validated
    // step dirty.
    if (value != null && !value.equals(m_selectedAttribute.toString())) {
      // mark the state as dirty if necessary
      if (getState() == StepStateType.VALIDATED) {
        setState(StepStateType.DIRTY);
      }
      // now change the value
      m_selectedAttribute = new StringBuffer(value);
    }
  }

}
