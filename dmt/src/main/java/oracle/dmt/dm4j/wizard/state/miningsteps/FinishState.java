/*
 * Holds the names of the result objects a mining wizard run will create (mining settings, data
 * usage view, cost matrix, confusion matrix, ROC and lift) and which of them are enabled.
 * loadDefault inspects the parent wizard's type and its other steps to set the enable flags, then
 * loadDefaultNames generates unique names from the selected table. The setters normalise case and
 * return a VALIDATED step to DIRTY when a name changes, and validate checks each enabled name and
 * marks the step VALIDATED only when no errors are found. Every load and refresh path ends in
 * loadDefault, so entering the step again recomputes the flags and regenerates the names.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelApplyState;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelLiftState;
import oracle.dmt.dm4j.wizard.state.minings.ExplainState;
import oracle.dmt.dm4j.wizard.state.minings.ModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.PredictState;
import oracle.dmt.dm4j.wizard.state.minings.RegressionModelTestState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.NameStateError;

/**
 * the result names summary step state within a data mining 
 * wizard.<br>
 */
public class FinishState  extends WizardStepState
{
  /**
   * Length limit for the data usage view name, used only by validateDataUsageViewName and applied
   * to the name after any surrounding double quotes are trimmed.
   */
  private final int VIEW_NAME_LENGTH_MAX = 30;
  /**
   * Length limit shared by the cost matrix, confusion matrix, ROC and lift names; the mining
   * settings name is not length-checked in this class.
   */
  private final int RESULT_NAME_LENGTH_MAX = 25;
  /**
   * Display name of the object this wizard produces: taken from the name step, or built from the
   * selected model name when there is no name step; it stays null until loadDefault has run.
   */
  private String m_objectName = null;
  
  /**
   * Each name buffer starts empty, and its getter turns an empty buffer into null, so "no name
   * yet" is seen by callers as null rather than "".
   */
  private StringBuffer m_dataUsageViewName = new StringBuffer(0);
  private StringBuffer m_settingName = new StringBuffer(0);
  private StringBuffer m_costMatrixName = new StringBuffer(0);
  private StringBuffer m_confustionMatrixName = new StringBuffer(0);
  private StringBuffer m_ROCName = new StringBuffer(0);
  private StringBuffer m_liftName = new StringBuffer(0);
  
  /**
   * Enable flags decide which result names are generated and validated; loadDefault resets them
   * all to false and then recomputes them, so values from an earlier pass never carry over.
   */
  private boolean m_enableDataUsageView = false;
  private boolean m_enableCostMatrix = false;
  private boolean m_enableConfusionMatrix = false;
  private boolean m_enableROC = false;
  private boolean m_enableLift = false;
  
  /**
   * FinishState constructor.
   * <br>
   * @param parentState wizard state.
   * @param stateID the state identifier.
   * @param stateType the state type.
   */
  public FinishState( WizardState parentState, String stateID, 
                                                StepType stateType)
  {
    super(parentState, stateID, stateType);
  }
  public String getObjectName()
  {
        return m_objectName;
  }
  public boolean isDataUsageViewEnabled()
  {
        return m_enableDataUsageView;
  }
  public boolean isCostMatrixEnabled()
  {
        return m_enableCostMatrix;
  }
  public boolean isConfusionMatrixEnabled()
  {
        return m_enableConfusionMatrix;
  }
  public boolean isROCEnabled()
  {
        return m_enableROC;
  }
  public boolean isLiftEnabled()
  {
        return m_enableLift;
  }
  /**
   * The base name comes from ValidationUtil.addPrefixToName with "DM4J$" and the selected table
   * name. Each result then gets a uniqueness-checked name whose suffix marks its kind: _B
   * settings, _U usage view, _C cost matrix, _M confusion matrix, _R ROC, _L lift.
   */
  protected void loadDefaultNames() throws SQLException
  {
    DataState dataStep =  (DataState) getparentWizardState().getStep(
    StepType.DATA_STEP);
    String defaultName = ValidationUtil.addPrefixToName("DM4J$",
                                        dataStep.getSelectedTableName());
    String modelSettingName = ValidationUtil.createUniqueJDMObjectName(
      defaultName,
        getparentWizardState().getConnection(),"_B");
    // The settings name is generated on every call, whatever the flags; a name that is not a valid
    // unquoted identifier is wrapped in double quotes so the setter keeps it as given instead of
    // upper-casing it.
    if (ValidationUtil.isValidNonQuotedDBObjectName( modelSettingName))
      setMiningSettingsName(modelSettingName);
    else
      setMiningSettingsName(DM4JStringUtils.addDoubleQuotes(modelSettingName));
    
    // Only enabled results get a new name here; the stored name of a disabled result is left
    // untouched and is not validated.
    if(m_enableDataUsageView)
     {
    // Unlike the other results, the usage view name starts from the raw table name without the
    // DM4J$ prefix and is made unique as a table name rather than as a JDM object name.
    String usageViewName = ValidationUtil.createUniqueTableName(
                                 dataStep.getSelectedTableName(),
                                 getparentWizardState()
                                 .getConnection(),"_U");
          if (ValidationUtil.isValidNonQuotedDBObjectName(usageViewName))
            setDataUsageViewName(usageViewName);
          else
            setDataUsageViewName(DM4JStringUtils.addDoubleQuotes(usageViewName));
     }
     // Same pattern as the settings name: unique JDM object name with suffix _C, quoted when it is
     // not a valid unquoted identifier.
     if(m_enableCostMatrix)
     {
        String costMatrixName = ValidationUtil.createUniqueJDMObjectName(
                                 defaultName,
                                 getparentWizardState()
                                 .getConnection(),"_C");
          if (ValidationUtil.isValidNonQuotedDBObjectName(costMatrixName))
            setCostMatrixName(costMatrixName);
          else
            setCostMatrixName(DM4JStringUtils.addDoubleQuotes(costMatrixName));
     }
     // Confusion matrix name uses suffix _M and follows the same unique-then-quote-if-needed
     // steps.
     if(m_enableConfusionMatrix)
     {
        String confustionMatrixName = ValidationUtil.createUniqueJDMObjectName(
                                 defaultName,
                                 getparentWizardState()
                                 .getConnection(),"_M");
          if (ValidationUtil.isValidNonQuotedDBObjectName(confustionMatrixName))
            setConfustionMatrixName(confustionMatrixName);
          else
            setConfustionMatrixName(DM4JStringUtils.addDoubleQuotes(confustionMatrixName));
     }
     // ROC name uses suffix _R, generated only when ROC output is requested by the test metrics
     // options.
     if(m_enableROC)
     {
        String rocName = ValidationUtil.createUniqueJDMObjectName(
                                 defaultName,
                                 getparentWizardState()
                                 .getConnection(),"_R");
          if (ValidationUtil.isValidNonQuotedDBObjectName(rocName))
            setROCName(rocName);
          else
            setROCName(DM4JStringUtils.addDoubleQuotes(rocName));
     }
     // Lift name uses suffix _L, generated only when lift output is requested by the test metrics
     // options.
     if(m_enableLift)
     {
        String liftName = ValidationUtil.createUniqueJDMObjectName(
                                 defaultName,
                                 getparentWizardState()
                                 .getConnection(),"_L");
          if (ValidationUtil.isValidNonQuotedDBObjectName(liftName))
            setLiftName(liftName);
          else
            setLiftName(DM4JStringUtils.addDoubleQuotes(liftName));
     }
  }
  /**
   * Collects the object name and the enable flags from the parent wizard and its steps, then
   * generates default names; names must come last because loadDefaultNames reads the flags set
   * here.
   */
  public void loadDefault() throws Exception
  {
    WizardStepState namestep = (WizardStepState) getparentWizardState().getStep(StepType.NAME_STEP);
    
    // The three name-step types are tested in order; if the name step is of some other type,
    // m_objectName keeps whatever value it held before.
    if (namestep instanceof ModelNameState)
    {
      m_objectName = ((ModelNameState) namestep).getModelName();
    }
    else if(namestep instanceof ModelTestNameState)
    {
      m_objectName = ((ModelTestNameState) namestep).getModelTestName();
    }
    else if(namestep instanceof ModelLiftNameState)
    {
      m_objectName = ((ModelLiftNameState) namestep).getTestMetricName();
    }
    
    // Wizards with no name step use the selected model's name plus " Apply", e.g. a selected model
    // "M1" gives "M1 Apply".
    if(namestep == null)
    {
      ModelState modelState = (ModelState) getparentWizardState().getStep( 
                                                        StepType.MODEL_STEP );
      m_objectName = modelState.getSelectedModelName() + " Apply";
    }
    
    // All flags are cleared first, so each one below is true only when a matching wizard type
    // turns it on.
    m_enableDataUsageView = false;
    m_enableCostMatrix = false;
    m_enableConfusionMatrix = false;
    m_enableROC = false;
    m_enableLift = false;
    
    // For build, lift and regression test wizards the usage view is offered only when the data
    // source of the data step reports itself dirty.
    if((getparentWizardState() instanceof ModelBuildState) 
    || (getparentWizardState() instanceof ClassificationModelLiftState) 
    || (getparentWizardState() instanceof RegressionModelTestState)){
        DataState dataStep = (DataState) getparentWizardState()
                                         .getStep(StepType.DATA_STEP);
        m_enableDataUsageView = dataStep.getLDSDataSource().isDirty();
    }

    // Classification build enables the cost matrix name when the target value step has its
    // weighted score indicator set.
    if(getparentWizardState() instanceof ClassificationModelBuildState)
    {
        ClassificationModelBuildState classificationBuildState = 
                             (ClassificationModelBuildState)getparentWizardState();
        ModelTargetValueState targetValueStep =  (ModelTargetValueState) 
                             classificationBuildState.getStep(
                             StepType.TARGET_VALUE_STEP);
        m_enableCostMatrix = targetValueStep.getWeightedScoreIndicator();
    }
        
    // A classification lift wizard sets four flags: cost matrix from the target value step, and
    // confusion matrix, ROC and lift from the matching test metrics options.
    if (getparentWizardState() instanceof ClassificationModelLiftState )
    {
        ClassificationModelLiftState classificationLiftState = 
                          (ClassificationModelLiftState)getparentWizardState();
        TestTargetValueState targetValueStep =  (TestTargetValueState) 
                             classificationLiftState.getStep(
                             StepType.TARGET_VALUE_STEP);
        ClassificationTestMetricsOptionsState optionsStep =  
         (ClassificationTestMetricsOptionsState) 
                             classificationLiftState.getStep(StepType.TM_OPTIONS_STEP);
          
        m_enableCostMatrix = targetValueStep.getWeightedScoreIndicator();
        m_enableConfusionMatrix = optionsStep.IsGenerateTest();
        m_enableROC = optionsStep.IsGenerateROC();
        m_enableLift = optionsStep.IsGenerateLift();
        
    }
        
    // In the apply wizard the cost matrix name is enabled only when the cost matrix step already
    // holds a cost matrix name (non-null).
    if (getparentWizardState() instanceof ClassificationModelApplyState)
    {
        ApplyCostMatrixState targetValueStep =  (ApplyCostMatrixState) 
                                              ((ClassificationModelApplyState)getparentWizardState()).
                                               getStep(StepType.TARGET_VALUE_STEP);
         m_enableCostMatrix = (targetValueStep.getCostMatrixName() != null);
    }
        
    // Runs after the usage view check above, so for predict and explain wizards this false always
    // wins over anything set earlier in this method.
    if (getparentWizardState() instanceof PredictState  || getparentWizardState() instanceof ExplainState)
      m_enableDataUsageView = false;
        
    // Regenerates names for the flags just computed, overwriting any names the user typed for
    // enabled results.
    loadDefaultNames();
  }

  /**
   * Refreshing from an existing state is treated exactly like a new load.
   */
  protected void refreshOld() throws Exception
  {
    refreshNew();
  }
  
  /**
   * Both refresh paths recompute flags and names from scratch via loadNew and loadDefault.
   */
  protected void refreshNew() throws Exception
  {
    // reload the default names and enabled results
    loadNew();
  }
  
  /**
   * A new load simply rebuilds defaults; no saved names are restored.
   */
  protected void loadNew() throws Exception
  {
                loadDefault();
  }
  /**
   * Opening as an existing state also rebuilds defaults through loadNew.
   */
  protected void loadOld() throws Exception
    {
    loadNew();
    }
    
  /**
   * Returns the stored text as is, including any double quotes, or null when nothing has been set.
   */
  public String getDataUsageViewName()
  {
    return ( (m_dataUsageViewName.toString().length() > 0) ? 
                 m_dataUsageViewName.toString() : null);
  }

  /**
   * Null until loadDefaultNames or a caller sets a settings name.
   */
  public String getMiningSettingsName()
  {
    return ( (m_settingName.toString().length() > 0) ? 
                 m_settingName.toString() : null);
  }
  /**
   * Getters of the remaining result names follow the same rule: stored text with quotes, or null
   * for an empty buffer.
   */
  public String getCostMatrixName()
  {
    return ( (m_costMatrixName.toString().length() > 0) ? 
                 m_costMatrixName.toString() : null);
  }
  public String getConfustionMatrixName()
  {
    return ( (m_confustionMatrixName.toString().length() > 0) ? 
                 m_confustionMatrixName.toString() : null);
  }
  public String getROCName()
  {
    return ( (m_ROCName.toString().length() > 0) ? 
                 m_ROCName.toString() : null);
  }
  public String getLiftName()
  {
    return ( (m_liftName.toString().length() > 0) ? 
                 m_liftName.toString() : null);
  }
        
  /**
   * A null argument is ignored and keeps the previous name. Unquoted names are upper-cased before
   * storing, e.g. "my_view" is stored as "MY_VIEW", while a double-quoted name keeps its case.
   */
  public void setDataUsageViewName(String dataUsageViewName)
  {
        if (dataUsageViewName != null)
            {
                if(!DM4JStringUtils.isDoubleQuotedString(dataUsageViewName))
                        dataUsageViewName = dataUsageViewName.toUpperCase();
                // Comparison uses the upper-cased form, so "my_view" over a stored "MY_VIEW"
                // changes nothing and leaves the step state alone.
                if (!dataUsageViewName.equals(m_dataUsageViewName.toString()))
                {
                        // A real change moves a VALIDATED step back to DIRTY so validate must run
                        // again; other states are left as they are.
                        if (getState() == StepStateType.VALIDATED)
                    {
                        setState(StepStateType.DIRTY);
                    }
                    
                    m_dataUsageViewName = 
                                     new StringBuffer(dataUsageViewName);
                }
            }
  }
  /**
   * Same null, case and dirty-state rules as setDataUsageViewName, applied to the mining settings
   * name.
   */
  public void setMiningSettingsName(String miningSettingsName)
  {
        if (miningSettingsName != null)
            {
                if(!DM4JStringUtils.isDoubleQuotedString(miningSettingsName))
                        miningSettingsName = miningSettingsName.toUpperCase();
                if (!miningSettingsName.equals(m_settingName.toString()))
                {
                        if (getState() == StepStateType.VALIDATED)
                    {
                        setState(StepStateType.DIRTY);
                    }
                    
                    m_settingName = new StringBuffer(miningSettingsName);
                }
            }
  }
    /**
     * Same null, case and dirty-state rules, applied to the cost matrix name.
     */
    public void setCostMatrixName(String costMatrixName)
    {
        if (costMatrixName != null)
            {
                if(!DM4JStringUtils.isDoubleQuotedString(costMatrixName))
                        costMatrixName = costMatrixName.toUpperCase();
                if (!costMatrixName.equals(m_costMatrixName.toString()))
                {
                        if (getState() == StepStateType.VALIDATED)
                    {
                        setState(StepStateType.DIRTY);
                    }
                    
                    m_costMatrixName = new StringBuffer(costMatrixName);
                }
            }
    }

    /**
     * Same null, case and dirty-state rules, applied to the confusion matrix name.
     */
    public void setConfustionMatrixName(String confustionMatrixName)
    {
        if (confustionMatrixName != null)
            {
                if(!DM4JStringUtils.isDoubleQuotedString(confustionMatrixName))
                        confustionMatrixName = confustionMatrixName.toUpperCase();
                if (!confustionMatrixName.equals(m_confustionMatrixName.toString()))
                {
                        if (getState() == StepStateType.VALIDATED)
                    {
                        setState(StepStateType.DIRTY);
                    }
                    
                    m_confustionMatrixName = new StringBuffer(confustionMatrixName);
                }
            }
    }
    /**
     * Same null, case and dirty-state rules, applied to the ROC name.
     */
    public void setROCName(String ROCName)
    {
        if (ROCName != null)
            {
                if(!DM4JStringUtils.isDoubleQuotedString(ROCName))
                        ROCName = ROCName.toUpperCase();
                if (!ROCName.equals(m_ROCName.toString()))
                {
                        if (getState() == StepStateType.VALIDATED)
                    {
                        setState(StepStateType.DIRTY);
                    }
                    
                    m_ROCName = new StringBuffer(ROCName);
                }
            }
    }
    /**
     * Same null, case and dirty-state rules, applied to the lift name.
     */
    public void setLiftName(String liftName)
    {
        if (liftName != null)
            {
                if(!DM4JStringUtils.isDoubleQuotedString(liftName))
                        liftName = liftName.toUpperCase();
                if (!liftName.equals(m_liftName.toString()))
                {
                        if (getState() == StepStateType.VALIDATED)
                    {
                        setState(StepStateType.DIRTY);
                    }
                    
                    m_liftName = new StringBuffer(liftName);
                }
            }
    }

  
    /**
     * No post-validation work is done; the result is always true and the vector is not touched.
     */
    public boolean postValidate(Vector vecError)  throws Exception
    {
      return true;
    }

/**
     * Preloads contents of the Step state. 
     * This would do nothing as preloading
     * is not required.
     * @return true to indicate that preloading is successful.
     * @throws Exception if preload() fails.
     */   
   public boolean preload()  throws Exception
   {
      return true;
   }

  /**
   * Every check runs even after one fails, so a single name can add several entries to errors; the
   * empty, length and uniqueness checks all look at the name with surrounding quotes removed.
   */
  public void validateDataUsageViewName(Vector errors) throws Exception
  {
    boolean isDQS = DM4JStringUtils.isDoubleQuotedString(m_dataUsageViewName.toString());
 
    String tempName = m_dataUsageViewName.toString();
    // Quotes are trimmed only when the whole name is double-quoted, so the empty and length checks
    // see the bare identifier.
    if(isDQS)
                tempName = DM4JStringUtils.trimDoubleQuotes(tempName);
    
    // Empty is judged after trimming, so a pair of quotes with nothing between them still counts
    // as missing here.
    if( tempName.length() == 0)
    {
      
        //Fill in the text for the exception message
      String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        
        //Fill in the field label arguments of the exception message
        String[] arguments = {ResourceUtilities.getUILabel("DATA_USAGE_VIEW_NAME")};
        
        //Add the exception thrown to vector of ErrorState's.
       errors.add( new StateValidation(NameStateError.DATA_USAGE_VIEW_NAME_EMPTY,detailedExceptionString, arguments));
    }
    
    // The length limit passed here is 30, and the error message reports that same number to the
    // user.
    boolean isNameLengthValid = ValidationUtil.checkStringLength( tempName,VIEW_NAME_LENGTH_MAX);
        
        if (!isNameLengthValid)
        {
      
            //Fill in the text for the exception message
            String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
        
            //Fill in the field label arguments of the exception message
            String[] arguments = {ResourceUtilities.getUILabel("DATA_USAGE_VIEW_NAME"),
                                  Integer.toString(VIEW_NAME_LENGTH_MAX)};
        
            // Add the exception thrown to vector of ErrorState's.
            errors.add( new StateValidation(
                            NameStateError.DATA_USAGE_VIEW_NAME_EXCEEDS_MAXIMUM_LENGTH,
                            detailedExceptionString, arguments) );
        }
      
        // Uniqueness is checked against existing tables on the wizard's connection, using the
        // trimmed name.
        boolean isNameUnique = ValidationUtil.isTableNameUnique( tempName, 
                               getparentWizardState().getConnection() );
        if (!isNameUnique)
        {
                errors.add( new StateValidation(NameStateError.DATA_USAGE_VIEW_NAME_DUPLICATE));
        }
        
    // The unquoted identifier rule applies only when the name is not double-quoted; quoted names
    // may hold characters that rule would reject.
    boolean isValidDBOject = ValidationUtil.isValidNonQuotedDBObjectName(tempName);
    if ( !isDQS && !isValidDBOject )
    {      
            errors.add( new StateValidation(NameStateError.DATAMINING_NAME_INVALID_DB_OBJECT_NAME));
    }
  }
    /**
     * Same sequence as the usage view check (empty, length, table-name uniqueness, identifier
     * rule), but with the 25-character result limit and cost matrix error codes.
     */
    public void validateCostMatrixName(Vector errors) throws Exception
    {
        
        boolean isDQS = DM4JStringUtils.isDoubleQuotedString(m_costMatrixName.toString());
 
        String tempName = m_costMatrixName.toString();
    if(isDQS)
                tempName = DM4JStringUtils.trimDoubleQuotes(tempName);
    
    if( tempName.length() == 0)
    {
      
        //Fill in the text for the exception message
      String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        
        //Fill in the field label arguments of the exception message
        String[] arguments = {ResourceUtilities.getUILabel("COST_MATRIX_NAME")};
        
        //Add the exception thrown to vector of ErrorState's.
       errors.add( new StateValidation(NameStateError.COST_MATRIX_NAME_EMPTY,detailedExceptionString, arguments));
    }
    
    // Limit is RESULT_NAME_LENGTH_MAX, which is 25 rather than 30 as for the view name.
    boolean isNameLengthValid = ValidationUtil.checkStringLength( tempName,RESULT_NAME_LENGTH_MAX);
        
        if (!isNameLengthValid)
        {
      
            //Fill in the text for the exception message
            String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
        
            //Fill in the field label arguments of the exception message
            String[] arguments = {ResourceUtilities.getUILabel("COST_MATRIX_NAME"),
                                  Integer.toString(RESULT_NAME_LENGTH_MAX)};
        
            // Add the exception thrown to vector of ErrorState's.
            errors.add( new StateValidation(NameStateError.COST_MATRIX_NAME_EXCEEDS_MAXIMUM_LENGTH,detailedExceptionString, arguments) );
        }
      
        // Uniqueness for the cost matrix is also checked with the table-name test against the
        // connection.
        boolean isNameUnique = ValidationUtil.isTableNameUnique( tempName, 
                               getparentWizardState().getConnection() );
        if (!isNameUnique)
        {
       errors.add( new StateValidation(NameStateError.COST_MATRIX_NAME_DUPLICATE));
        }
        
        boolean isValidDBOject = ValidationUtil.isValidNonQuotedDBObjectName(tempName);
        if ( !isDQS && !isValidDBOject )
        {
            
      errors.add( new StateValidation(NameStateError.DATAMINING_NAME_INVALID_DB_OBJECT_NAME));
        }
    }

    /**
     * Confusion matrix name gets the same four checks with the 25-character limit and its own
     * error codes.
     */
    public void validateConfusionMatrixName(Vector errors) throws Exception
    {
        
        boolean isDQS = DM4JStringUtils.isDoubleQuotedString(m_confustionMatrixName.toString());
 
        String tempName = m_confustionMatrixName.toString();
    if(isDQS)
                tempName = DM4JStringUtils.trimDoubleQuotes(tempName);
    
    if( tempName.length() == 0)
    {
      
        //Fill in the text for the exception message
      String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        
        //Fill in the field label arguments of the exception message
        String[] arguments = {ResourceUtilities.getUILabel("CONFUSION_MATRIX_NAME")};
        
        //Add the exception thrown to vector of ErrorState's.
       errors.add( new StateValidation(NameStateError.CONFUSION_MATRIX_NAME_EMPTY,detailedExceptionString, arguments));
    }
    
    boolean isNameLengthValid = ValidationUtil.checkStringLength( tempName,RESULT_NAME_LENGTH_MAX);
        
        if (!isNameLengthValid)
        {
      
            //Fill in the text for the exception message
            String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
        
            //Fill in the field label arguments of the exception message
            String[] arguments = {ResourceUtilities.getUILabel("CONFUSION_MATRIX_NAME"),
                                  Integer.toString(RESULT_NAME_LENGTH_MAX)};
        
            // Add the exception thrown to vector of ErrorState's.
            errors.add( new StateValidation(NameStateError.CONFUSION_MATRIX_NAME_EXCEEDS_MAXIMUM_LENGTH,detailedExceptionString, arguments) );
        }
      
        // A clash with an existing table name adds CONFUSION_MATRIX_NAME_DUPLICATE.
        boolean isNameUnique = ValidationUtil.isTableNameUnique( tempName, 
                               getparentWizardState().getConnection() );
        if (!isNameUnique)
        {
       errors.add( new StateValidation(NameStateError.CONFUSION_MATRIX_NAME_DUPLICATE));
        }
        
        boolean isValidDBOject = ValidationUtil.isValidNonQuotedDBObjectName(tempName);
        if ( !isDQS && !isValidDBOject )
        {
            
      errors.add( new StateValidation(NameStateError.DATAMINING_NAME_INVALID_DB_OBJECT_NAME));
        }
    }

    /**
     * ROC name gets the same four checks with the 25-character limit and ROC error codes.
     */
    public void validateROCName(Vector errors) throws Exception
    {
        
        boolean isDQS = DM4JStringUtils.isDoubleQuotedString(m_ROCName.toString());
 
        String tempName = m_ROCName.toString();
    if(isDQS)
                tempName = DM4JStringUtils.trimDoubleQuotes(tempName);
    
    if( tempName.length() == 0)
    {
      
        //Fill in the text for the exception message
      String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        
        //Fill in the field label arguments of the exception message
        String[] arguments = {ResourceUtilities.getUILabel("ROC_NAME")};
        
        //Add the exception thrown to vector of ErrorState's.
       errors.add( new StateValidation(NameStateError.ROC_NAME_EMPTY,detailedExceptionString, arguments));
    }
    
    boolean isNameLengthValid = ValidationUtil.checkStringLength( tempName,RESULT_NAME_LENGTH_MAX);
        
        if (!isNameLengthValid)
        {
      
            //Fill in the text for the exception message
            String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
        
            //Fill in the field label arguments of the exception message
            String[] arguments = {ResourceUtilities.getUILabel("ROC_NAME"),
                                  Integer.toString(RESULT_NAME_LENGTH_MAX)};
        
            // Add the exception thrown to vector of ErrorState's.
            errors.add( new StateValidation(NameStateError.ROC_NAME_EXCEEDS_MAXIMUM_LENGTH,detailedExceptionString, arguments) );
        }
      
        // A clash with an existing table name adds ROC_NAME_DUPLICATE.
        boolean isNameUnique = ValidationUtil.isTableNameUnique( tempName, 
                               getparentWizardState().getConnection() );
        if (!isNameUnique)
        {
       errors.add( new StateValidation(NameStateError.ROC_NAME_DUPLICATE));
        }
        
        boolean isValidDBOject = ValidationUtil.isValidNonQuotedDBObjectName(tempName);
        if ( !isDQS && !isValidDBOject )
        {
            
      errors.add( new StateValidation(NameStateError.DATAMINING_NAME_INVALID_DB_OBJECT_NAME));
        }
    }

    /**
     * Lift name gets the same four checks with the 25-character limit and lift error codes.
     */
    public void validateLiftName(Vector errors) throws Exception
    {
        
        boolean isDQS = DM4JStringUtils.isDoubleQuotedString(m_liftName.toString());
 
        String tempName = m_liftName.toString();
    if(isDQS)
                tempName = DM4JStringUtils.trimDoubleQuotes(tempName);
    
    if( tempName.length() == 0)
    {
      
        //Fill in the text for the exception message
      String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        
        //Fill in the field label arguments of the exception message
        String[] arguments = {ResourceUtilities.getUILabel("LIFT_NAME")};
        
        //Add the exception thrown to vector of ErrorState's.
       errors.add( new StateValidation(NameStateError.LIFT_NAME_EMPTY,detailedExceptionString, arguments));
    }
    
    boolean isNameLengthValid = ValidationUtil.checkStringLength( tempName,RESULT_NAME_LENGTH_MAX);
        
        if (!isNameLengthValid)
        {
      
            //Fill in the text for the exception message
            String detailedExceptionString = ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
        
            //Fill in the field label arguments of the exception message
            String[] arguments = {ResourceUtilities.getUILabel("LIFT_NAME"),
                                  Integer.toString(RESULT_NAME_LENGTH_MAX)};
        
            // Add the exception thrown to vector of ErrorState's.
            errors.add( new StateValidation(NameStateError.LIFT_NAME_EXCEEDS_MAXIMUM_LENGTH,detailedExceptionString, arguments) );
        }
      
        // A clash with an existing table name adds LIFT_NAME_DUPLICATE.
        boolean isNameUnique = ValidationUtil.isTableNameUnique( tempName, 
                               getparentWizardState().getConnection() );
        if (!isNameUnique)
        {
       errors.add( new StateValidation(NameStateError.LIFT_NAME_DUPLICATE));
        }
        
        // The invalid identifier error code is shared by all result names, so only the error list
        // order tells which name it belongs to.
        boolean isValidDBOject = ValidationUtil.isValidNonQuotedDBObjectName(tempName);
        if ( !isDQS && !isValidDBOject )
        {
            
      errors.add( new StateValidation(NameStateError.DATAMINING_NAME_INVALID_DB_OBJECT_NAME));
        }
    }
  /**
   * Checks only names whose enable flag is set; the mining settings name is never checked here.
   */
  public void validate(Vector errors) throws Exception
  {
        if(m_enableDataUsageView)
            validateDataUsageViewName(errors);
        if(m_enableCostMatrix)
            validateCostMatrixName(errors);
        if(m_enableConfusionMatrix)
            validateConfusionMatrixName(errors);
        if(m_enableROC)
            validateROCName(errors);
        if(m_enableLift)
            validateLiftName(errors);
        // validationsContainsErrors inspects the whole vector, so errors put there by an earlier
        // caller also block VALIDATED; on failure the state is left unchanged rather than set to
        // DIRTY.
        if(!ValidationUtil.validationsContainsErrors(errors))
            setState(StepStateType.VALIDATED);
  }

}
