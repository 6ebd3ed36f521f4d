package oracle.dmt.dm4j.wizard.director.minings;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.miningsteps.ModelTestDataState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * RegressionModelApplyLoader.java
 * This class extends the ModelApplyLoader class to
 * load and configure model apply information
 * in the All Mining Activity Wizard.
 *
 */

public class RegressionModelApplyLoader extends ModelApplyLoader {

   /**
     * Construct a MiningLoader passing its WizardState and the name of the
     * JDM object this loader is to manipulate.
     * @param state
     * @param objectName
     */
    public RegressionModelApplyLoader(WizardState state, String objectName) {
      super(state, objectName);
    }
     /**
      * Load the model, data and apply id steps, synchronize the
      * data step and display any validation errors.
      *
      * @return whether the synchronization succeeded
      * @throws Exception
      *
      */
    public boolean validate() throws Exception {
        // collects the validation messages
        Vector validations = new Vector();

        // The three steps are loaded first so the data step passed to synchronize holds loaded
        // state.
        m_state.getStep(StepType.MODEL_STEP).load();
        m_state.getStep(StepType.DATA_STEP).load();
        m_state.getStep(StepType.APPLY_ID_STEP).load();

        ModelTestDataState dps = (ModelTestDataState) m_state.getStep(StepType.DATA_STEP);
        boolean isValid = m_state.synchronize(validations, dps);
        // Errors are displayed, but the result comes from synchronize alone; showing them does not
        // change it.
        if (ValidationUtil.validationsContainsErrors(validations)) {
            DialogUtilities.displayValidations(validations, null, m_state.getDialog());
        }
        return isValid;
  }
}
