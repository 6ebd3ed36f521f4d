package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.director.minings.ModelApplyLoader;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;

/**
 * The step that chooses the attributes of the applied data carried into the apply output, to
 * identify its cases. It works on the attributes of the data step: column 0 tells whether an
 * attribute is carried, column 1 holds its name.
 */
public class ApplyIDState extends WizardStepState
{
  /**
   * Null until loadNew finds a data step with a data source or the loader sets one. Every method
   * below handles null by doing nothing or returning an empty result.
   */
  private LDSDataSource m_ldsDataSource;

  public ApplyIDState(WizardState wizardState, String name, StepType type)
  {
    super(wizardState, name, type);
  }

  /**
   * A new apply carries the attributes the data step includes: a wizard that shows no page of
   * this step (an activity's residual plot) carries the target beside the prediction.
   */
  protected void loadNew() throws Exception
  {
    DataState dataState = (DataState)getparentWizardState().getStep(StepType.DATA_STEP);
    if (dataState != null && dataState.getLDSDataSource() != null)
    {
      setLDSDataSource(dataState.getLDSDataSource());
    }
  }

  protected void loadOld() throws Exception
  {
    WizardState state = getparentWizardState();
    // Without an apply loader the step is filled as for a new apply.
    if (state.getMiningLoader() instanceof ModelApplyLoader)
    {
      ((ModelApplyLoader)state.getMiningLoader()).buildApplySourceAttributes(this);
    }
    else
    {
      loadNew();
    }
  }

  public LDSDataSource getLDSDataSource()
  {
    return m_ldsDataSource;
  }

  public void setLDSDataSource(LDSDataSource ldsDataSource)
  {
    m_ldsDataSource = ldsDataSource;
  }

  /**
   * Marks every attribute as not carried into the output.
   */
  public void setAllAttributesToExclude()
  {
    if (m_ldsDataSource == null)
    {
      return;
    }
    // With zero rows the loop does nothing, yet a validated step still goes back to DIRTY below.
    for (int i = 0; i < m_ldsDataSource.getRowCount(); i++)
    {
      m_ldsDataSource.setData(LDSDataSource.INCLUDE, i, Boolean.FALSE);
    }
    if (getState() == StepStateType.VALIDATED)
    {
      setState(StepStateType.DIRTY);
    }
  }

  /**
   * @return the names of the attributes carried into the output
   */
  public Vector getIDAttributes()
  {
    Vector names = new Vector();
    if (m_ldsDataSource == null)
    {
      return names;
    }
    for (int i = 0; i < m_ldsDataSource.getRowCount(); i++)
    {
      // Only a value equal to Boolean.TRUE counts. Null or any other value leaves the attribute
      // out.
      if (Boolean.TRUE.equals(m_ldsDataSource.getData(LDSDataSource.INCLUDE, i)))
      {
        // String.valueOf turns a null name into the text "null".
        names.add(String.valueOf(m_ldsDataSource.getData(LDSDataSource.NAME, i)));
      }
    }
    return names;
  }

  /**
   * @return the sequence ID attribute that the sequence step chose (the case id, which the apply
   * writes anyway), or null
   */
  public String getSequenceIDName()
  {
    Object step = getparentWizardState().getStep(StepType.SEQ_ID_STEP);
    // Null when there is no sequence step or the step has another type.
    return (step instanceof SequenceAttributeState) ? ((SequenceAttributeState)step).getSequenceAttribute() : null;
  }

  public void validate(Vector validations) throws Exception
  {
    // No checks are made, so the step is valid whatever is selected, even when no attribute is
    // carried.
    setState(StepStateType.VALIDATED);
  }
}
