package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.transforms.TransformWizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FinishStateError;

/**
 * WizardStepState for validating the package name.
 * The max length is 30.
 */
public class FinishState extends WizardStepState
{

  /**
   * Never null; an empty buffer means no name has been entered. setComponentName swaps in a new
   * buffer rather than editing this one.
   */
  protected StringBuffer m_componentName = new StringBuffer();
  /**
   * Used both as the length limit and as the value shown in the length error message.
   */
  protected final int NAME_LENGTH_MAX = 30;
  protected final String DEFAULT_PACKAGE_NAME = "MINING_TRANSFORMATION";

  private boolean m_generateStoredProcedure = false;

  /*************************************************************************/
  /*                           Constructor                                 */
  /*************************************************************************/
  /**
   * Creates a new FinishState instance
   * @param parent Wizard State for the specification
   * @param name Name of specification step
   * @param type Step type of specification
   */
  public FinishState( WizardState parent, String name, StepType type )
  {
    super( parent, name, type );
  }


  /*************************************************************************/
  /* WizardStepState methods                                               */
  /*************************************************************************/
  /**
   * Validate data in the FinishState
   * @throws Exception on errors.
   */
  public void validate( Vector validations ) throws Exception
  {
    // Package name checks do not run here; only entries already in the vector decide the state.
    if ( ! ValidationUtil.validationsContainsErrors( validations ) )
    {
      setState( StepStateType.VALIDATED );
    }
    else
    {
      setState( StepStateType.DIRTY );
    }
  }


  /**
   * Validates the package name
   * @return vector of validation errors
   * @throws Exception on errors.
   */
  public Vector validatePackageName() throws Exception 
  {
    // Uses a fresh vector, so the result holds only package-name errors. The call also sets this
    // step's state.
    Vector validations = new Vector(); 
    validatePackageName(validations);
    return validations;
  }
  
  /**
   * Every check runs, and none of them stops the others. An empty or otherwise bad name can
   * therefore collect several errors, added in this order.
   */
  private void validatePackageName(Vector validations ) throws Exception
  {
    if ( m_componentName.length() == 0 )
    {
      String requiredFieldLabel = 
        ResourceUtilities.getstateExceptionMessage( "REQUIRED_FIELD" );
      String fieldValue = 
        ResourceUtilities.getstateExceptionMessage( "PACKAGE_NAME" );

      String[] err_args_1 = { fieldValue };

      StateValidation err = new StateValidation(
        FinishStateError.PACKAGE_NAME_EMPTY, requiredFieldLabel, err_args_1 );
      
      validations.add( err );
    }

    // This counts characters, while the next check asks the database through the wizard
    // connection, so a multibyte name can pass here and still fail there.
    if (!ValidationUtil.checkStringLength(
          m_componentName.toString(), NAME_LENGTH_MAX ) )
    {
      String maximumLengthExceededLabel = 
        ResourceUtilities.getstateExceptionMessage( "MAXIMUM_LENGTH_EXCEEDED" );
      String fieldValue = 
        ResourceUtilities.getstateExceptionMessage( "PACKAGE_NAME" );

      String[] err_args_2 = { fieldValue, Integer.toString( NAME_LENGTH_MAX ) };

      StateValidation err = new StateValidation( 
        FinishStateError.PACKAGE_NAME_EXCEEDS_MAXIMUM_LENGTH,
          maximumLengthExceededLabel, err_args_2 );

      validations.add( err );
    }

    /* Validate DB compatibility up to 32 bytes */

    
    if (ValidationUtil.isGreater32BytesInDB(
    		m_componentName.toString(), this.getparentWizardState().getConnection()) )
	    {
	      String greaterThan30Bytes = 
	        ResourceUtilities.getstateExceptionMessage( "GREATER_THAN_30BYTES" );
	      String fieldValue = 
	        ResourceUtilities.getstateExceptionMessage( "PACKAGE_NAME" );
	
	      String[] err_args_3 = { fieldValue };
	
	      StateValidation err = new StateValidation( 
	        FinishStateError.PACKAGE_NAME_GREATER_30BYTES,
	          greaterThan30Bytes, err_args_3 );
	
	      validations.add( err );
	    }

    /* 
    * Validate object name compatibility with Oracle Spec
    */
    if ( ! ValidationUtil.isValidNonQuotedDBObjectName(m_componentName.toString() ))
    {
      // get error message.
      String nonValidQuotedLabel =
        ResourceUtilities.getstateExceptionMessage( "INVALID_NON_QUOTED_PACKAGE_NAME" );
      String fieldValue = 
        ResourceUtilities.getstateExceptionMessage( "PACKAGE_NAME" );
    
      String[] errArgs2 = { fieldValue };
    
      StateValidation err = new StateValidation(
        FinishStateError.INVALID_NON_QUOTED_PACKAGE_NAME, nonValidQuotedLabel, errArgs2 );
        
      validations.add( err );

    }
    
    if ( ValidationUtil.containsDoubleQuote( m_componentName.toString() ) )
    {
      // get error message.
      String containsDoubleQuote =
        ResourceUtilities.getstateExceptionMessage( "CONTAINS_DOUBLE_QUOTES" );
      String fieldValue = 
        ResourceUtilities.getstateExceptionMessage( "PACKAGE_NAME" );

      String[] err_args_5 = { fieldValue };

      StateValidation err = new StateValidation(
        FinishStateError.PACKAGE_NAME_CONTAINS_DOUBLE_QUOTES,
        containsDoubleQuote, err_args_5 );
              
      validations.add( err );
        
    }

    if ( (ValidationUtil.isEqualToROWID(m_componentName.toString() ) ) )
    {
      // get error message.
      String equalsROWID =
        ResourceUtilities.getstateExceptionMessage( "EQUALS_ROWID" );
      String fieldValue = 
        ResourceUtilities.getstateExceptionMessage( "PACKAGE_NAME" );

      String[] err_args_6 = { fieldValue };
          
      StateValidation err = new StateValidation(
        FinishStateError.PACKAGE_NAME_EQUALS_ROWID,
          equalsROWID, err_args_6 );
    
      validations.add( err );
    }

    if ( ValidationUtil.containsSingleQuote( m_componentName.toString() ) )
    {
      // get error message.
      String containsSingleQuote =
        ResourceUtilities.getstateExceptionMessage( "CONTAINS_SINGLE_QUOTES" );
      String fieldValue =
        ResourceUtilities.getstateExceptionMessage( "PACKAGE_NAME" );

      String[] err_args_7 = { fieldValue };
          
      StateValidation err = new StateValidation(
        FinishStateError.PACKAGE_NAME_CONTAINS_SINGLE_QUOTES,
          containsSingleQuote, err_args_7 );
        
      validations.add( err );

    }              

    /* 
    * Verify that the name is unique at the database.
    */
    DM4JConnectionManager.getUser();

    // Uniqueness is checked against existing database objects through the wizard connection.
    if ( !ValidationUtil.isTableNameUnique( 
          m_componentName.toString(), this.getparentWizardState().getConnection()) )
    {
      StateValidation err = new StateValidation
        ( FinishStateError.PACKAGE_NAME_DUPLICATE );
    
      validations.add( err );
    }

    /* 
    * Verify that the name does not conflict with output table name.
    */
    if (  doesNameConflictWithViewNameState(m_componentName.toString() ))
    {
      StateValidation err = new StateValidation
        ( FinishStateError.PACKAGE_NAME_CONFLICTS_WITH_OUTPUT );
    
      validations.add( err );
    }

    

    // The state also depends on any entries the caller put in the vector before this call.
    if ( ! ValidationUtil.validationsContainsErrors( validations ) )
    {
      setState( StepStateType.VALIDATED );
    }
    else
    {
      setState( StepStateType.DIRTY );
    }

  }


  /**
   * Method to check if name conflicts with output name
   * @param name .. the name to check for conflict
   * @return true if there is a conflict else false
   */

  protected boolean doesNameConflictWithViewNameState( String name ) 
  {
    // The cast assumes NAME_STEP is a ViewNameState.
    ViewNameState nameState =  (ViewNameState)
    getparentWizardState().getStep( StepType.NAME_STEP );

    String outputName = nameState.getViewName(); 

    // The comparison is exact and case-sensitive, and getViewName() must not return null here.
    if ( outputName.equals(name) ) 
    {
      return true;
    }

    return false;
  }

  /**
   * Delegates to load().
   * @throws Exception on errors.
   */
  public void refresh() throws Exception
    {
     load();
    }

  /**
   * Does nothing; there is nothing that needs to be loaded
   * prior to user configuration
   * @throws Exception on errors.
   */
  public void load() throws Exception
  {
  }


  public TransformWizardState getTransformWizardState()
  {
    return (TransformWizardState) getparentWizardState();
  }


  /*************************************************************************/
  /*                        General helper methods                         */
  /*************************************************************************/
  /**
   * Hook for generating a default component name; does nothing here.
   * @throws java.sql.SQLException on errors.
   */
  protected void generateDefaultComponentName()
    throws SQLException
  {
  }


  /*************************************************************************/
  /*                           Getters                                     */
  /*************************************************************************/

  /**
   * Get the package name
   */

  public String getComponentName()
  {
    return m_componentName.toString();
  }


  /*************************************************************************/
  /*                           Setters                                     */
  /*************************************************************************/

  /**
   * Set the package name
   */
  public void setComponentName( String componentName )
  {
    // Null or an unchanged name is ignored and leaves the state untouched.
    if ( componentName == null || componentName.equals(
      m_componentName.toString() ) )
    {
      return;
    }

    // only move state to DIRTY from VALIDATED state
    if ( getState() == StepStateType.VALIDATED )
    {
      // Other states, such as LOADED, are left as they are.
      setState( StepStateType.DIRTY );
    }

    m_componentName = new StringBuffer( componentName );

  }

  public boolean isGenerateStoredProcedure() {
        return m_generateStoredProcedure;
    }

    public void setGenerateStoredProcedure(boolean generateStoredProcedure) {
       // True only when the new value differs from the current one.
       if (!m_generateStoredProcedure == generateStoredProcedure) {
            // only move state to DIRTY from VALIDATED state
            if ( getState() == StepStateType.VALIDATED ) {
                setState(StepStateType.DIRTY);
            }
            m_generateStoredProcedure = generateStoredProcedure;
        }
    }
}
