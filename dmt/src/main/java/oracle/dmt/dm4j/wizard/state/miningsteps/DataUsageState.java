package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Iterator;
import java.util.Vector;

import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.DataUsageError;

/**
 * The data usage step: which attributes of the data step are used, and how. It works on the
 * logical data specification of the data step, whose column 0 tells whether an attribute is
 * used.
 */
public class DataUsageState extends WizardStepState
{
  public DataUsageState(WizardState parent, String name, StepType id)
  {
    super(parent, name, id);
  }

  /**
   * Launched by an activity, the attributes the activity does not take as inputs are not used;
   * the target and the case id are.
   */
  protected void loadNew() throws Exception
  {
    BrowserContext bc = getparentWizardState().getBrowserContext();
    LDSDataSource lds = getLDSDataSource();
    if (lds == null || bc == null || !LaunchPoint.ACTIVITY_GUIDE.equals(bc.getLaunchPoint()))
    {
      return;
    }
    for (Iterator it = bc.getActivity().getTwodDataSource().getColumns().values().iterator(); it.hasNext(); )
    {
      Column column = (Column)it.next();
      int row = lds.getFirstRowByColumnValue(LDSDataSource.NAME, column.getName());
      if (!column.getIsInput() && row >= 0 && "active".equals(lds.getData(LDSDataSource.USAGE_TYPE, row)))
      {
        lds.setData(LDSDataSource.INCLUDE, row, Boolean.FALSE);
      }
    }
  }

  protected void loadOld() throws Exception
  {
  }

  /**
   * @return the attributes of the data step
   */
  public LDSDataSource getLDSDataSource()
  {
    DataState dataState = (DataState)getparentWizardState().getStep(StepType.DATA_STEP);
    return (dataState == null) ? null : dataState.getLDSDataSource();
  }

  /**
   * @return true when the selected algorithm needs binned data: Naive Bayes and Adaptive Bayes
   * Network
   */
  public boolean doesAlgorithmRequireBinning()
  {
    Object algorithm = getparentWizardState().getStep(StepType.ALGORITHM_STEP);
    if (algorithm instanceof ClassificationAlgorithmState)
    {
      ClassificationAlgorithmState classification = (ClassificationAlgorithmState)algorithm;
      return classification.isNaiveBayesSelected() || classification.isAdaptiveNaiveBayesSelected();
    }
    return false;
  }

  /**
   * At least one attribute must be used.
   */
  public void validate(Vector validations) throws Exception
  {
    LDSDataSource lds = getLDSDataSource();
    if (lds != null)
    {
      int used = 0;
      for (int i = 0; i < lds.getRowCount(); i++)
      {
        if (Boolean.TRUE.equals(lds.getData(LDSDataSource.INCLUDE, i)))
        {
          used++;
        }
      }
      if (used == 0)
      {
        validations.add(new StateValidation(DataUsageError.DATA_USAGE_NOT_ENOUGH_ATTRIBUTES));
      }
    }
    if (!ValidationUtil.validationsContainsErrors(validations))
    {
      setState(StepStateType.VALIDATED);
    }
  }
}
