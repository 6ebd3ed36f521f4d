package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.state.commonsteps.MultiRecordCaseData;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.transformsteps.FilterXnlSettingsStateError;

/**
 * WizardStepState for the Filtering Extreme Values step.
 * The step validates only the data specific to that step,
 * i.e. filter criteria, not the underlying Algorithm Settings data.
 */
public class FilterXnlSettingsState extends WizardStepState
{
  /**
   * These initial values must match loadDefaults(), which refresh() uses to restore them.
   */
  private Double m_maxByMinVal = new Double(0);
  private Double m_maxMinusMinVal = new Double(0);
  private boolean m_isApplyNot = false;
  private boolean m_isMaxByMin = true;
  private boolean m_isMaxMinusMin = true;

  /**
   * The condition strings start as null and are not reset by loadDefaults().
   */
  private String m_maxByMinCondition = null;
  private String m_maxMinusMinCondition = null;

  public FilterXnlSettingsState( WizardState parent, String name, StepType type )
  {
    super( parent, name, type );
  }

  /*************************************************************************/
  /* WizardStepState methods                                               */
  /*************************************************************************/
  /**
   * Validate data in the FilterXnlSettingsState
   * @throws Exception on errors.
   */
  public void validate( Vector validations ) throws Exception
  {
    // validate MAX_MINUS_MIN
    if ( m_isMaxMinusMin )
    {
      // Each enabled criterion needs a value. A disabled criterion is not checked, even if its
      // value is null.
      validateMaxMinusMinVal( validations );
    }

    // validate MAX_BY_MIN
    if ( m_isMaxByMin )
    {
      validateMaxByMinVal( validations );
    }

    // need to have at least one criteria set
    if ( ! m_isMaxMinusMin && ! m_isMaxByMin )
    {
      String lblNoCriteria =
        ResourceUtilities.getstateExceptionMessage( "FILTER_XNL_NO_CRITERIA");
      StateValidation err =
        new StateValidation(
          FilterXnlSettingsStateError.FILTER_XNL_NO_CRITERIA, lblNoCriteria, null );

      validations.add( err );
    }

    // The state is decided by every entry in the vector, including those added before this call.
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
   * Load the default values for data in the filter Xnl step.
   * @throws Exception on errors.
   */
public void refresh() throws Exception
  {
    // This discards the user's limits and checkbox choices and brings back the initial values.
    loadDefaults();
  }


  /**
   * Does nothing; there is nothing that needs to be loaded
   * prior to user configuration
   * @throws Exception on errors.
   */
  public void load() throws Exception
  {
  }


  /*************************************************************************/
  /*                           Setters                                     */
  /*************************************************************************/
  /**
   * Set the Filter Extreme Values Max By Min Limit
   * Will set the state to LOADED
   * only if there is a change to the Max_By_Min criterion
   * this is called dynamically by the UI
   * @param maxByMin MaxByMin Limit
   */
  public void setFilterXnlMaxByMin( Double maxByMin )
  {
    // A null on either side counts as a change, so compareTo is never called with null; setting
    // null twice still moves the state to LOADED. Double.compareTo orders -0.0 below 0.0, so
    // changing 0.0 to -0.0 counts as a change, while 2.0 to 2.00 does not.
    if ( m_maxByMinVal == null || maxByMin == null ||
         ( m_maxByMinVal.compareTo( maxByMin ) != 0 ) )
    {
      m_maxByMinVal = maxByMin;

      setState( StepStateType.LOADED );
    }
  }

  /**
   * Set the Filter Extreme Values Max Minus Min Limit
   * Will set the state to LOADED
   * only if there is a change to the Max_Minus_Min criterion
   * this is called dynamically by the UI
   * @param maxMinusMin MaxMinusMin Limit
   */
  public void setFilterXnlMaxMinusMin( Double maxMinusMin )
  {
    // Same change rule as setFilterXnlMaxByMin: nulls always count as a change, and otherwise
    // Double.compareTo decides.
    if ( m_maxMinusMinVal == null || maxMinusMin == null ||
        ( m_maxMinusMinVal.compareTo( maxMinusMin ) != 0 ) )
    {
      m_maxMinusMinVal = maxMinusMin;

      setState( StepStateType.LOADED );
    }
  }

  /**
   * Set the Filter Extreme Values Max By Min Condition
   * Will set the state to LOADED
   * this is called dynamically by the UI
   * @param maxByMin MaxByMin condition
   */
  public void setFilterXnlMaxByMinCondition( String maxByMin )
  {
    // Unlike the numeric limits, this moves the state to LOADED even when the condition is
    // unchanged.
    m_maxByMinCondition = maxByMin;

    setState( StepStateType.LOADED );
  }

  /**
   * Set the Filter Extreme Values Max Minus Min Condition
   * Will set the state to LOADED
   * this is called dynamically by the UI
   * @param maxMinusMin MaxMinusMin condition
   */
  public void setFilterXnlMaxMinusMinCondition( String maxMinusMin )
  {
    m_maxMinusMinCondition = maxMinusMin;

    setState( StepStateType.LOADED );
  }


  /**
   * Set the Filter Extreme Values Max-By-Min checkbox
   * Will set the state to LOADED
   * this is called dynamically by the UI
   * @param isMaxByMin
   */
  public void setIsMaxByMin( boolean isMaxByMin )
  {
    // Update values

    m_isMaxByMin = isMaxByMin;

    // Every call returns the step to LOADED, even when the checkbox value is the same as before.
    setState( StepStateType.LOADED );
  }

  /**
   * Set the Filter Extreme Values Max-Minus-Min checkbox
   * Will set the state to LOADED
   * this is called dynamically by the UI
   * @param isMaxMinusMin
   */
  public void setIsMaxMinusMin( boolean isMaxMinusMin )
  {
    // Update values

    m_isMaxMinusMin = isMaxMinusMin;

    setState( StepStateType.LOADED );
  }

  /**
   * Set the Filter Extreme Values Apply-Not radio
   * Will set the state to LOADED
   * this is called dynamically by the UI
   * @param isApplyNot
   */
  public void setIsApplyNot( boolean isApplyNot )
  {
    // Update values

    m_isApplyNot = isApplyNot;

    setState( StepStateType.LOADED );
  }


  /*************************************************************************/
  /*                           Getters                                     */
  /*************************************************************************/
  /**
   * Get the Filter Extreme Values Max By Min Limit
   * @return MaxByMin Limit
   */
  public Double getFilterXnlMaxByMin()
  {
    return m_maxByMinVal;
  }

  /**
   * Get the Filter Extreme Values Max Minus Min Limit
   * @return MaxMinusMin Limit
   */
  public Double getFilterXnlMaxMinusMin()
  {
    return m_maxMinusMinVal;
  }

  /**
   * Get the Filter Extreme Values Max-By-Min checkbox
   * @return boolean MaxByMin value
   */
  public boolean getIsMaxByMin()
  {
    return m_isMaxByMin;
  }

  /**
   * Get the Filter Extreme Values Max-Minus-Min checkbox
   * @return boolean MaxMinusMin value
   */
  public boolean getIsMaxMinusMin()
  {
    return m_isMaxMinusMin;
  }

  /**
   * Get the Filter Extreme Values Apply-Not radio
   * @return boolean Apply Not value
   */
  public boolean getIsApplyNot()
  {
    return m_isApplyNot;
  }


  /**
   * Get the Filter Extreme Values Max By Min Condition
   * @return MaxByMin condition
   */
  public String getFilterXnlMaxByMinCondition()
  {
    return m_maxByMinCondition;
  }

  /**
   * Get the Filter Extreme Values Max Minus Min Condition
   * @return MaxMinusMin condition
   */
  public String getFilterXnlMaxMinusMinCondition()
  {
    return m_maxMinusMinCondition;
  }


  /*************************************************************************/
  /*                           Helper methods                              */
  /*************************************************************************/
  /**
   * Loads default values into all the controls displayed in this step
   */
  private void loadDefaults()
  {
    //Set FilterXnlSettingsState defaults to initial values
    m_maxByMinVal = new Double("0");
    // Keep this in step with the field initialisers at the top of the class.
    m_maxMinusMinVal = new Double("0");
    m_isApplyNot = false;
    m_isMaxByMin = true;
    m_isMaxMinusMin = true;
  }

  /**
   * Get reference to the Filter Extreme Values Data state
   *
   * @return MultiRecordCaseData state
   */
  public MultiRecordCaseData getDataState()
  {
    // The cast assumes the DATA_STEP step is a MultiRecordCaseData; any other type throws
    // ClassCastException.
    MultiRecordCaseData serviceState =  (MultiRecordCaseData)
    getparentWizardState().getStep( StepType.DATA_STEP );

    return( serviceState );
  }



  /*************************************************************************/
  /*                           Validation methods                          */
  /*************************************************************************/
  /**
   * Validates the Max Minus Min Limit
   * @param vec vector of errors to add new errors to
   * @throws Exception on errors.
   */
  protected void validateMaxMinusMinVal( Vector vec ) throws Exception
  {
    // Check if set
    if ( m_maxMinusMinVal == null )
    {
      // Max Minus Min must have a value if it's checked
      String requiredFieldLabel =
        ResourceUtilities.getstateExceptionMessage( "REQUIRED_FIELD");
      // Only a missing value is rejected here. Zero and negative limits pass.
      String fieldValue =
        ResourceUtilities.getUILabel( "FILTER_XNL_SETTINGS_MAXMINUSMIN_LBL");
      String[] err_args_1 = { fieldValue };
      StateValidation err1 =
        new StateValidation(
            FilterXnlSettingsStateError.REQUIRED_FIELD, requiredFieldLabel, err_args_1 );
      vec.add( err1 );
    }
  }

  /**
   * Validates the Max By Min Limit
   * @param vec vector of errors to add new errors to
   * @throws Exception on errors.
   */
  protected void validateMaxByMinVal( Vector vec ) throws Exception
  {
    // Check if set
    if ( m_maxByMinVal == null )
    {
      // Max By Min must have a value if it's checked
      String requiredFieldLabel =
        ResourceUtilities.getstateExceptionMessage( "REQUIRED_FIELD");
      // Only a missing value is rejected here; any number passes.
      String fieldValue =
        ResourceUtilities.getUILabel( "FILTER_XNL_SETTINGS_MAXBYMIN_LBL");
      String[] err_args_2 = { fieldValue };
      StateValidation err2 =
        new StateValidation(
            FilterXnlSettingsStateError.REQUIRED_FIELD, requiredFieldLabel, err_args_2 );
      vec.add( err2 );
    }
  }
}
