/*
 * Validates custom replacement values for the categorical missing-values step, building on the
 * categorical discretization settings state. The data type of the row selected in the spread table
 * comes from the categoric model of the data usage step. Any failure along the way adds one
 * invalid-custom-value error. The step is then set to DIRTY if errors are present, or VALIDATED
 * otherwise.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.datasources.MissingValuesCategoricalDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.MissingValuesSettingsStateError;

public class MissingValuesCategoricalSettingsState 
extends CategoricalDiscretizationSettingsState
{
  /*************************************************************************/
  /*                           Constructor                                 */
  /*************************************************************************/
  /**
   * Creates a new MissingValuesCategoricalSettingsState instance
   * @param parent Wizard State for the specification
   * @param name Name of specification step
   * @param type Step type of specification
   */
  public MissingValuesCategoricalSettingsState( WizardState parent, 
                                                String name, 
                                                StepType type )
  {
    super( parent, name, type );
    
  }

  /**
   * Returns true and adds nothing to the vector, so this step's post-validation never blocks.
   */
  public boolean postValidate( Vector validations ) throws Exception
  {
    // No post validation needed
    return true;
  }

  // Checks that a custom value parses as a number when the selected
  // row's data type is numeric.
  public void validateCustomValues( Vector validations, 
                                       String value,
                                       SpreadTable table ) throws Exception
  {
    try
    {
      // Only the lower limit of the first selected row range is used. With no selection, indexing
      // [0] throws, and the catch records an invalid-value error.
      String strDataType = 
        ((MissingValuesCategoricalDataSource)
        ((MissingValuesDataUsageState)
        getparentWizardState().getStep( StepType.DATA_USAGE_STEP ))
        .getCategoricModel()).getDataType( 
                  table.getSelection().getRowSelection().getRanges()[0].getLowerLimit() );

      if ( strDataType.equalsIgnoreCase( "NUMBER" ) |
           strDataType.equalsIgnoreCase( "FLOAT" ) )
      {
        // The parse only serves as a check: "abc" throws NumberFormatException and reaches the
        // catch, while "3.5" passes. Non-numeric data types skip the check entirely.
        Float cat = Float.parseFloat( value );
      }
    }
    catch( Exception e )
    {
          System.out.println( "Error" );
          StateValidation err =
            new StateValidation(
              MissingValuesSettingsStateError.MISSING_VALUES_INVALID_CUSTOM_VALUE );

          validations.add ( err );
    }
          
    // The state reflects every error in the vector, including ones added before this call.
    if ( ! ValidationUtil.validationsContainsErrors( validations ) )
    {
      setState( StepStateType.VALIDATED );
    }
    else
    {
      setState( StepStateType.DIRTY );
    }
  }
 
}
