package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.MissingValuesSettingsStateError;

/**
 * Settings step for numeric missing-value handling. Its only real check is on the custom
 * replacement value.
 */
public class MissingValuesNumericalSettingsState extends DiscretizationSettingsState {
   /**
    * Default StepState Constructor.
    *
    * @param parentWizard parent through which state of calling step can
    *  be determined.
    * @param friendlyName name given to state.
    * @param stepType type of state/step.
    */
   public MissingValuesNumericalSettingsState(WizardState parentWizard, String friendlyName, StepType stepType) {
      super(parentWizard, friendlyName, stepType);
   }

  /**
   * Retrieve whether user has supplied all required and valid state data.<br><br>
   *
   * @param validationErrors vector used to return any validation errors.
   * @throws Exception any errors found during validation and
   *             subsequent retrieval from database.
   * @return true if all required data supplied and valid.
   */
  public boolean postValidate(Vector validationErrors) throws Exception {
    // Always passes; the real check is in validateCustomValues.
    return true;
  }

	/**
	* applies the performed validations
	*
	* @param aoErrors vector of errors to apply validation on
	* @param odCustomValue custom value to validate
	* @throws Exception any errors found during validation and subsequent retrieval from database..
	*/
	public void validateCustomValues(Vector aoErrors, Double odCustomValue) throws Exception {
		// A null custom value adds an error. The state then depends on every error in the vector,
		// so an earlier error also leaves it DIRTY.
		if (null == odCustomValue){
				aoErrors.add( new StateValidation( MissingValuesSettingsStateError.MISSING_VALUES_INVALID_CUSTOM_VALUE ) );
			}

		if (!ValidationUtil.validationsContainsErrors(aoErrors)) {
			setState(StepStateType.VALIDATED);
		} else {
			setState(StepStateType.DIRTY);
		}
	}
}
