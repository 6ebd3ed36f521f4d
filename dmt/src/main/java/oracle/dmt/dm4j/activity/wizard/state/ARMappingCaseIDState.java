package oracle.dmt.dm4j.activity.wizard.state;

import java.util.Vector;

import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

/**
 * State of the step of the association rules wizard that chooses the columns identifying a case
 * (a basket) of the transactional table; the item column chosen before is kept to tell when the
 * choice must be made again.
 */
public class ARMappingCaseIDState extends WizardStepState
{
  private Column m_itemID = null;
  private Vector m_caseIDList = new Vector();

  public ARMappingCaseIDState(WizardState wizardState, String stepName, StepType stepType)
  {
    super(wizardState, stepName, stepType);
  }

  public Column getItemID()
  {
    return m_itemID;
  }

  public void setItemID(Column itemID)
  {
    m_itemID = itemID;
  }

  public Vector getCaseIDList()
  {
    return m_caseIDList;
  }

  public void setCaseIDList(Vector caseIDs)
  {
    // Any new list, even an equal one, makes an already validated step DIRTY again.
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
    // Null is stored as an empty list. A given list is stored as is, so later changes to that
    // vector by the caller change this state.
    m_caseIDList = (caseIDs == null) ? new Vector() : caseIDs;
  }

  public void load() throws Exception
  {
    setState(StepStateType.LOADED);
  }

  /**
   * At least one case id column is needed.
   */
  public void validate(Vector validations) throws Exception
  {
    if (m_caseIDList == null || m_caseIDList.isEmpty())
    {
      validations.add(new StateValidation(DataStateError.DATA_NO_CASEID_SELECTED));
    }
    // Errors added to the vector before this call also keep the step DIRTY.
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }
}
