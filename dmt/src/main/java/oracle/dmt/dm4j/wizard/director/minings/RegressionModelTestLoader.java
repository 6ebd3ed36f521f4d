package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.NamedObject;
import javax.datamining.base.Task;

import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * A loader for reloading the settings of a regression model test: it finds the test task of the
 * test result and loads the model and data steps from it.
 */
public class RegressionModelTestLoader extends MiningLoader
{
  public RegressionModelTestLoader(WizardState state, String name)
  {
    super(state, name);
  }

  /**
   * Finds the test task recorded for the test result; any failure gives null.
   */
  protected Task findTaskForMiningObj(String name)
  {
    Task task = null;
    try
    {
      // The metadata maps the test result name, under "TEST", to its task name. If there is no
      // record, taskName is null and the method returns null.
      String taskName = DMEMetadata.getInstance().getTaskNameForMiningObject(m_state.getConnection(),
                                                                             "TEST", name);
      if (taskName != null)
      {
        task = (Task)m_state.getJDMConnection().retrieveObject(taskName, NamedObject.task);
      }
    }
    catch (Exception ex)
    {
    }
    return task;
  }

  /**
   * A test result is not restored as a mining object.
   */
  protected MiningObject restoreMiningObject(String name) throws Exception
  {
    return null;
  }

  /**
   * Loads the model and data steps and synchronizes the data step with the model; errors are
   * shown.
   */
  public boolean validate() throws Exception
  {
    // Both steps are loaded before synchronize, which checks the data step against the loaded
    // state.
    m_state.getStep(StepType.MODEL_STEP).load();
    m_state.getStep(StepType.DATA_STEP).load();

    Vector validations = new Vector();
    ModelTestDataState dataState = (ModelTestDataState)m_state.getStep(StepType.DATA_STEP);
    boolean isValid = m_state.synchronize(validations, dataState);
    // Only validations with errors are shown. isValid is returned whether or not they were shown.
    if (ValidationUtil.validationsContainsErrors(validations))
    {
      DialogUtilities.displayValidations(validations, null, m_state.getDialog());
    }
    return isValid;
  }
}
