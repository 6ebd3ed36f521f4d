package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.activity.steps.ApplyStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.director.minings.ModelApplyLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.ApplyOutputOptionError;

/***************************************************************************************************
 * The abstract class holds the state of the output option. The output option have the following
 * choices 1) Display maximum probable value of the target, or 2) Top N values, or 3) Specific 
 * values
 * <p>
 * The class holds the state of output option. The class is subclassed for the specific
 * algorithm implementations
 * </p> 
 **************************************************************************************************/
public abstract class ApplyOutputOptionState extends WizardStepState
{
  /**
   * The variable sets if the option top N prediction is selected 
   */
  protected boolean m_topNPredictions = false;

  /**
   * The variable sets if the option bottom N prediction is selected 
   */
  protected boolean m_botNPredictions = false;
  

  /** 
   * The value of the TopNPredictions control
   */
  protected Integer m_numberOfTopNPredictions;
  
  /** 
   * The value of the BottomNPredictions control
   */
  protected Integer m_numberOfBottomNPredictions;


  /**
   * The variable sets if the option Most Probable Value of a target is selected 
   */
  protected boolean m_mostProbable;

  /**
   * The variable sets if the option for specific prediction values of a target is selected 
   */
  protected boolean m_specificPredictions = false; 

  /**
   * The apply step options when launched from the activity guide, otherwise null.
   */
  protected ApplyStepOptions m_options;
  
  /**
   * The Max valid possible value for ranked predictions.
   * 1 Million
   */
  protected final static Integer MAXIMUM_RANKED_PREDICTIONS = new Integer("1000000");
  
  /**
   * The Max length of target value when it is datatype is string
   * 64
   */
  protected final static int MAXIMUM_STRING_TARGET_VALUE_LENGTH= 64;

  /**
   * Cached class object of DM4JPage.
   */
  static Class s_dm4jPageClass;

  /**
   * ApplyOutputOptionState 
   * @param wizardState The parent wizard state.
   * @param description The description of the state.
   * @param type The type of the state.
   */
  public ApplyOutputOptionState(WizardState wizardState,String description, StepType type)
  {
    super(wizardState, description, type);
    
    BrowserContext browserContext = getparentWizardState().getBrowserContext();
    // m_options is set only when the wizard was launched from the activity guide with
    // ApplyStepOptions. Otherwise it stays null, and every setter then skips copying its value
    // into the options.
    if (browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) && 
       (browserContext.getOptions() instanceof ApplyStepOptions))
    {
      m_options = (ApplyStepOptions) browserContext.getOptions();
    }
    
  }
  
  /**
   * Set the value of Specific Prediction
   * @param st boolean
   */
  public void setSpecificPredictions(boolean st)
  {
    // Setting the value it already has does nothing, so a repeated click leaves a validated step
    // validated.
    if (! (m_specificPredictions == st) ) 
    {

      // Any real change moves a validated step back to DIRTY, so it has to pass validate() again.
      if (getState() == StepStateType.VALIDATED) 
      {
        setState(StepStateType.DIRTY);
      }

      m_specificPredictions = st;
      // The choices behave like radio buttons. Selecting specific values clears top N and most
      // probable and records the choice in the activity guide options. Clearing it turns most
      // probable back on.
      if (st)
      {
        m_topNPredictions = false;
        m_mostProbable = false;
        if (m_options != null) m_options.setCurApplyOption(m_options.SPECIFIC_TARGETS);
      }
      else
      {
        m_mostProbable = true;
      }
    }
  }

  /**
   * Returns if Specific Prediction has been checked
   * @return The boolean value of the selection.
   */
  public boolean isSpecificPredictions()
  {
    return m_specificPredictions;
  }
  
  /**
   * Set the value of Top N Prediction
   * @param st boolean
   */
  public void setTopNPredictions(boolean st)
  {
    if (! (m_topNPredictions == st) ) 
    {

      if (getState() == StepStateType.VALIDATED) 
      {
        setState(StepStateType.DIRTY);
      }

      m_topNPredictions = st;
      // Selecting top N clears the other two choices and records TOPN_TARGETS. Clearing it turns
      // most probable back on.
      if (st)
      {
        m_specificPredictions = false;
        m_mostProbable = false;
        if (m_options != null) m_options.setCurApplyOption(m_options.TOPN_TARGETS);
      }
      else
      {
        m_mostProbable = true;
      }
      
    }
  }
  /**
   * Returns if Top N Prediction has been checked
   * @return The boolean value of the selection.
   */
  public boolean isTopNPredictions()
  {
   return m_topNPredictions;
  }
  
  /**
   * Set the value when the Bottom N value has been given by the user.
   * @param st boolean
   */
  public void setBottomNPredictions(boolean st)
  {
    if (! (m_botNPredictions == st) ) 
    {
    
      if (getState() == StepStateType.VALIDATED) 
      {
        setState(StepStateType.DIRTY);
      }
      m_botNPredictions = st;
      m_topNPredictions = m_topNPredictions && !st;
      m_specificPredictions = m_specificPredictions && !st;
      
    }
  }
  
  /**
   * Returns if Bottom N Prediction has been checked
   * @return The boolean value of the selection.
   */
  public boolean isBottomNPredictions()
  {
   return m_botNPredictions;
  }

  /**
   * Set the value when the top N value has been given by the user.
   * @param st Integer
   */
  public void setNumberOfTopNPredictions(Integer st)
  {
    // A change is assumed whenever either side is null, so setting null over null still counts and
    // marks a validated step dirty.
    if ( (m_numberOfTopNPredictions == null) || (st == null) || (m_numberOfTopNPredictions.compareTo(st)!=0 ))
    {
      if (getState() == StepStateType.VALIDATED) 
      {
        setState(StepStateType.DIRTY);
      }
     // The activity guide options get the new count, including null, before the field is updated.
     if (m_options != null) m_options.setCurNumberOfTopNPredictions(st);       
     m_numberOfTopNPredictions = st;
        
    }
  }
  
  /**
   * Returns the number of Top N Prediction 
   * @return The number of top N predictions.
   */
  public Integer getNumberOfTopNPredictions()
  {
   return m_numberOfTopNPredictions;
  }
  
  /**
   * Set the value when the bottom N value has been given by the user.
   * @param st Integer
   */
  public void setNumberOfBottomNPredictions(Integer st)
  {
    // Unlike the top N count, the bottom N count is never copied into the activity guide options.
    if ( (m_numberOfBottomNPredictions == null) || (st == null) || (m_numberOfBottomNPredictions.compareTo(st)!=0) )
    {                  
      if (getState() == StepStateType.VALIDATED) 
        {
          setState(StepStateType.DIRTY);
        }
      m_numberOfBottomNPredictions = st;

    }
  }
  
  /**
   * Returns the number of Bottom N Prediction 
   * @return The number of bottom N predictions.
   */
  public Integer getNumberOfBottomNPredictions()
  {
   return m_numberOfBottomNPredictions;
  }
  
  /**
   * Load the defaults to the class elements.
   */
  protected void loadNew() throws Exception{
    loadDefaults();
  }
  
  /**
   * This method loads the defaults for this output option
   * screen as appropriate
   */
  private void loadDefaults() 
  { 
    // With activity guide options, the choice and the top N count come from those options, and the
    // bottom N count is left unchanged. Each flag is true only when the stored option equals its
    // constant.
    if (m_options != null)
    {
      m_specificPredictions = m_options.getCurApplyOption().compareTo(m_options.SPECIFIC_TARGETS) == 0;
      m_topNPredictions = m_options.getCurApplyOption().compareTo(m_options.TOPN_TARGETS) == 0;
      m_mostProbable = m_options.getCurApplyOption().compareTo(m_options.PROBABLE_TARGET) == 0;
      m_numberOfTopNPredictions = m_options.getCurNumberOfTopNPredictions();
    }
    else
    {
      // This goes through the setter, so it also clears the other two flags and may move a
      // validated step to DIRTY. It does nothing if most probable is already true.
      setMostProbable(true);
      // Both counts start at 1, which is inside the accepted range of 1 to 1,000,000.
      m_numberOfTopNPredictions = new Integer(1);
      m_numberOfBottomNPredictions = new Integer(1);
    }
    
  }
  
  
  /**
   * Set the value when the most probable value has been given by the user.
   * @param st boolean
   */
  public void setMostProbable(boolean st)
  {
    if (!(m_mostProbable == st))
    {
    
      if (getState() == StepStateType.VALIDATED) 
      {
        setState(StepStateType.DIRTY);
      }
      m_mostProbable = st;
      // Selecting most probable clears the other two flags and records PROBABLE_TARGET in the
      // activity guide options.
      if (st)
      {
        m_specificPredictions = false;
        m_topNPredictions = false;
        if (m_options != null) m_options.setCurApplyOption(m_options.PROBABLE_TARGET);
      }
      else
      {
        // Clearing most probable switches to specific values, so one choice stays selected.
        m_specificPredictions = true;
      }
    }
  }
  
  /**
   * Returns if most probable value option has been checked
   * @return The boolean value of the selection.
   */
  public boolean isMostProbable()
  {
    return m_mostProbable;
  }

  
  
  /**
   * Validate the bottom N number of predictions.
   * @param validations Vector of StateValidations.
   * @throws Exception Thrown if any exception occurs.
   */
  
  protected void validateBottomNPredictions(Vector validations) throws Exception
  {
    Integer zeroVal = new Integer("0");
    
    // A null count gets the required-field message instead of the range message, so at most one
    // error is added.
    if (m_numberOfBottomNPredictions == null )
    {      
      String pattern = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String argument[] ={ResourceUtilities.getUILabel("APPLY_OPTION_BOTN_VALUE")};

      validations.add(new StateValidation(ApplyOutputOptionError.BOTTOM_N_EMPTY,
                                           pattern, argument));
    
    }
    // value of bottom N must be between 0 and 1 Million
    else 
    {
     // The accepted range is 1 to MAXIMUM_RANKED_PREDICTIONS, both ends included. For example, 0
     // and -5 fail, 1,000,000 passes and 1,000,001 fails.
     if (  ( (m_numberOfBottomNPredictions.compareTo(zeroVal) <= 0) || 
           (m_numberOfBottomNPredictions.compareTo(MAXIMUM_RANKED_PREDICTIONS) > 0))  )
       { 
         String pattern = ResourceUtilities.getstateExceptionMessage("APPLY_OPTION_MAXIMUM_RANKED_PREDICTIONS");
         String argument[] ={String.valueOf(MAXIMUM_RANKED_PREDICTIONS)};

         validations.add(new StateValidation(ApplyOutputOptionError.APPLY_OPTION_BOTN_MAXIMUM_RANKED_PREDICTIONS,
                                           pattern, argument));
       }
    }
  }
  

  /**
   * Validate the top N number of predictions.
   * @param validations Vector of StateValidations.
   * @throws Exception Thrown if any exception occurs.
   */
  protected void validateTopNPredictions(Vector validations) throws Exception
  {
    // Top N is checked only for presence; no range check is applied to it here.
    Integer zeroVal = new Integer("0");
    
    // check topN
    if (m_numberOfTopNPredictions == null )
    {
      String pattern = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
      String argument[] ={ResourceUtilities.getUILabel("APPLY_OPTION_BOTN_VALUE")};

      validations.add(new StateValidation(ApplyOutputOptionError.TOP_N_EMPTY,
                                           pattern, argument));
    
    }

  }
  
  /**
   * Validate the specific values chosen for the target. This is implemented in the subclass
   * This method is overridden to have different implementation of the abstract class
   * @param validations Vector of StateValidations.
   * @throws Exception Thrown if any exception occurs.
   */
  protected abstract void validateSpecificPredictions(Vector validations) throws Exception;
    

  /**
   * Validate the output option values.
   * This will validate either the selection for bottom N, top N or specific predictions
   * based on the selection for this
   * @param validations Vector of StateValidations.
   * @throws Exception Thrown if any exception occurs.
   */
  private void validateOptions(Vector validations) throws Exception 
  {
    //we need to make sure that the exact option selected has values as appropriate in the dialog
    
    //if bottomNPredictions 
    if (isBottomNPredictions())
    {
      // we need to validate N value
      validateBottomNPredictions(validations);
     }
    else if (isTopNPredictions() )
    {
      // we need to validate N value
      validateTopNPredictions(validations);
     }
    else if (isSpecificPredictions())
    {
      // we need to validate the selected target values
      validateSpecificPredictions(validations);
    }
  }
  /**
   * Validate the output option values.
   * @param validations Vector of StateValidations.
   * @throws Exception Thrown if any exception occurs.
   */
  public void validate(Vector validations) throws Exception 
  {

    // call the specific algorithm's validations
    validateOptions(validations);
    
    // The step becomes VALIDATED only when the vector holds no errors, including errors that were
    // already in it before this call. Otherwise it is forced to DIRTY.
    if (!ValidationUtil.validationsContainsErrors(validations))
    {

      setState(StepStateType.VALIDATED);
    }
    else 
      setState(StepStateType.DIRTY);    

  } // end validate()(vector)
    
  /**
   * Refresh the state by reloading the defaults.
   * @throws Exception Thrown if any exception occurs.
   */
    protected void refreshNew() throws Exception {
      loadDefaults();
      
  }

  /**
   * Refresh the existing model settings with the state.
   * @throws Exception Thrown if any exception occurs.
   */
  protected void refreshOld() throws Exception 
  {
    // Defaults are loaded first so that buildApplyOption can overwrite them with the saved
    // settings. In the reverse order the saved settings would be lost.
    this.loadDefaults();
    ((ModelApplyLoader)this.getparentWizardState().getMiningLoader()).buildApplyOption(this);
  }   
  /**
   * Loads the state from the model settings.
   * @throws Exception Thrown if any exception occurs.
   */
   protected void loadOld()
  throws Exception
  {
    // The same order as in refreshOld applies: defaults first, then the settings from the loader.
    // The loader must be a ModelApplyLoader, or the cast throws ClassCastException.
    loadDefaults();
    ((ModelApplyLoader)this.getparentWizardState().getMiningLoader()).buildApplyOption(this);
  }

  /**
   * Preload - nothing to do
   * @throws Exception Thrown if any exception occurs.
   */
  public boolean preload() throws Exception 
  {
    return true;
  }

 /**
  * PostValidate - nothing to do
  * @throws Exception Thrown if any exception occurs.
  */
  public boolean postValidate(Vector validations) throws Exception 
  {
    return true;
  }

 /**
  * Get the list of prediction values selected.
  * Returns null here; subclasses may override.
  */
 public Vector getListOfSpecificPredictionValues()
 {   
   // Subclasses that offer specific values are expected to override this; this base version always
   // returns null.
   return null;
 }
 
   /**
   * Get the target attribute data type. This is typically a String or Number
   * Returns null here; subclasses may override.
   */
  public String getTargetAttributeDataType()
  {   
    return null;
  }

  /**
  * Enable or disable the target value panel
  * @param enable true to enable and show the page, false to disable and hide it
  */
  private void enableTargetValuePage(boolean enable)
  {
   //Show or hide the target value page
   BaseWizard wizard = getparentWizardState().getWizard();
   // When there is no wizard, no page is shown or hidden.
   if (wizard != null)
   {        
     int num_pages = wizard.getPageCount();
     
     // The DM4JPage class is looked up by name on the first call and cached in the static field;
     // later calls reuse it.
     Class dm4jPageClass = s_dm4jPageClass == null ? 
      (s_dm4jPageClass = ApplyOutputOptionState.loadClass("oracle.dmt.dm4j.wizard.steps.DM4JPage")) : s_dm4jPageClass;
            
      WizardPage targetValuePage = null;
      DM4JPage page = null;

      for (int i = 0; i < num_pages; i++ )
      {
        targetValuePage = wizard.getPageAt(i);
                
        // Pages that are not DM4JPage are skipped before the cast, so the cast cannot fail.
        if (!dm4jPageClass.isInstance(targetValuePage))
            continue;


        page = (DM4JPage) targetValuePage;
        // Every page of TARGET_VALUE_STEP type is toggled, not only the first one found.
        if ( page.getStepType().equals(StepType.TARGET_VALUE_STEP) )
        {
          page.setEnabled(enable);
          page.setVisible(enable);
        }
      }
    }
   
  }
  
  /** Loads the class */
  static Class loadClass(String className)
{
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class is rethrown as an Error, so callers do not have to handle the checked
      // exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
}
