package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.ABNBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.AdaptiveBayesNetworkAlgorithmStateError;
import oracle.dmt.jdm.algorithm.abn.OraABNModelType;

/**
 * Wizard state for the adaptive Bayes network build settings. Each setting keeps a current value
 * and a default taken from the constructor arguments, and every effective change moves a VALIDATED
 * step back to DIRTY.
 */
public class AdaptiveBayesNetworkAlgorithmState extends AlgorithmSettingState {

  //Currently selected type of model to be built
  protected OraABNModelType m_selectedModelBuildType;
	
  //Default type of model to build
  protected OraABNModelType m_defaultSelectedModelBuildType;

  //Currently selected model run time
  protected Integer m_runTime;

  //Default run time
  protected Integer m_defaultRunTime;

  //Currently selected (whether to use runTime to build model or not)
  protected boolean m_runTimeSelected = false;
  
  //Default selection of runTime option
  protected boolean m_defaultRunTimeSelected = false;
  
  //Currently selected value of depth of feature search for predictive Bayes Networks
  protected Integer m_networkFeatureDepth;

  //Default value of depth of feature search for predictive Bayes Networks
  protected Integer m_defaultNetworkFeatureDepth;

  //Currently selected value of Network features count
  protected Integer m_numberOfNetworkFeatures;

  //Default value of Network features count
  protected Integer m_defaultNumberOfNetworkFeatures;

  //Currently selected value of Naive Bayes Network features count
  protected Integer m_numberOfNBNetworkFeatures;

  //Default value of Naive Bayes Network features count
  protected Integer m_defaultNumberOfNBNetworkFeatures;
  
  //Currently selected value of Pruned Network features
  protected Integer m_prunedNetworkFeatures;

  //Default value of Pruned Network features
  protected Integer m_defaultPrunedNetworkFeatures;

  /**
   * Non-null only when the wizard was launched from the activity guide with ABN build options;
   * setters then write through to it so both stay in step.
   */
  private ABNBuildStepOptions m_options = null;

  public AdaptiveBayesNetworkAlgorithmState(
	      WizardStepState state, 
	      OraABNModelType modelBuildType,
	      Integer runTime,
	      Integer networkFeatureDepth,
	      Integer numberOfNetworkFeatures,
	      Integer numberOfNBNetworkFeatures,
	      Integer prunedNetworkFeatures) {
	    
	    super(state);
	    initialize(modelBuildType,
		          runTime,
		          networkFeatureDepth,
		          numberOfNetworkFeatures,
		          numberOfNBNetworkFeatures,
		          prunedNetworkFeatures
	                  );
  }
  
  /**
   * This constructor skips super(state), so m_wizardStepState must already be usable when
   * initialize runs, or initialize fails on its first line.
   */
  public AdaptiveBayesNetworkAlgorithmState(
      OraABNModelType modelBuildType,
      Integer runTime,
      Integer networkFeatureDepth,
      Integer numberOfNetworkFeatures,
      Integer numberOfNBNetworkFeatures,
      Integer prunedNetworkFeatures) {
    
    initialize(modelBuildType,
            runTime,
            networkFeatureDepth,
            numberOfNetworkFeatures,
            numberOfNBNetworkFeatures,
            prunedNetworkFeatures
            );
  }
  
  /**
   * Current values come from the activity guide options when present, otherwise from the
   * arguments. Defaults always come from the arguments, so restoring defaults discards the
   * options' values.
   */
  private void initialize(
          OraABNModelType modelBuildType,
          Integer runTime,
          Integer networkFeatureDepth,
          Integer numberOfNetworkFeatures,
          Integer numberOfNBNetworkFeatures,
          Integer prunedNetworkFeatures) {
    
    // Check to see if we were launched from the Activity guide and retrieve the current options if so
    BrowserContext ctx = m_wizardStepState.getparentWizardState().getBrowserContext();
    if (ctx.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE)) {
      if (ctx.getOptions() instanceof ABNBuildStepOptions)
        m_options = (ABNBuildStepOptions) ctx.getOptions();
    }
    if (m_options != null) {
      m_selectedModelBuildType = m_options.getModelBuildType();
      m_runTime = m_options.getRunTime();
      // Both a null and a zero run time mean the run time limit is off; for example, a run time of
      // 0 leaves the option unselected.
      m_runTimeSelected = m_runTime != null && m_runTime != 0;
      m_networkFeatureDepth = m_options.getNetworkFeatureDepth();
      m_numberOfNetworkFeatures = m_options.getNumberOfNetworkFeatures();
      m_numberOfNBNetworkFeatures = m_options.getNumberOfNBNetworkFeatures();
      m_prunedNetworkFeatures = m_options.getPrunedNetworkFeatures();
    } else {
      m_selectedModelBuildType = modelBuildType;
      m_runTime = runTime;
      m_runTimeSelected = m_runTime != null && m_runTime != 0;
      m_networkFeatureDepth = networkFeatureDepth;
      m_numberOfNetworkFeatures = numberOfNetworkFeatures;
      m_numberOfNBNetworkFeatures = numberOfNBNetworkFeatures;
      m_prunedNetworkFeatures = prunedNetworkFeatures;
    }
    m_defaultSelectedModelBuildType = modelBuildType;
    m_defaultRunTime = runTime;
    // The default leaves the run time limit off even when a default run time is given.
    m_defaultRunTimeSelected = false;
    m_defaultNetworkFeatureDepth = networkFeatureDepth;
    m_defaultNumberOfNetworkFeatures = numberOfNetworkFeatures;
    m_defaultNumberOfNBNetworkFeatures = numberOfNBNetworkFeatures;
    m_defaultPrunedNetworkFeatures = prunedNetworkFeatures;
  }

  /**
   * Set and store the model run time
   * 
   * @po
   */
  public void setRunTime(Integer runTime) {

	    // An equal value returns early and leaves the step state alone. A change to or from null
	    // always counts as a change, even null to null.
	    if((m_runTime != null)&&(runTime != null)) {
		      if(m_runTime.compareTo(runTime) == 0) {
			        return;
		      }
	    }
	    if(m_wizardStepState.getState() == StepStateType.VALIDATED) {
	      m_wizardStepState.setState(StepStateType.DIRTY);
	    }

	    // The options copy gets the same value, including null.
	    m_runTime = runTime;
	    if (m_options != null)
	      m_options.setRunTime(m_runTime);

  }

  /**
   * Get model run time
   * 
   * @po
   */

  public Integer getRunTime() {
	    return m_runTime;
  }

  /**
   * Set and store the depth of feature search for predictive Bayes Networks
   * 
   * @po
   */
  public void setNetworkFeatureDepth(Integer networkFeatureDepth) {
    if((m_networkFeatureDepth != null)&&(networkFeatureDepth != null)) {
      if(m_networkFeatureDepth.compareTo(networkFeatureDepth) == 0) {
	return;
      }
    }
    if(m_wizardStepState.getState() == StepStateType.VALIDATED) {
      m_wizardStepState.setState(StepStateType.DIRTY);
    }
    
    m_networkFeatureDepth = networkFeatureDepth;  
    if (m_options != null)
      m_options.setNetworkFeatureDepth(m_networkFeatureDepth);
  }

  /**
   * Get the depth of feature search for predictive Bayes Networks
   * 
   * @po
   */
  public Integer getNetworkFeatureDepth() {
    return m_networkFeatureDepth;
  }
  
  /**
   * Same rule as the other setters: equal non-null values are ignored, and anything else dirties a
   * validated step and writes through to the options.
   */
  public void setNumberOfNetworkFeatures(Integer numberOfNetworkFeatures) {
	    if((m_numberOfNetworkFeatures != null)&&(numberOfNetworkFeatures != null)) {
		      if(m_numberOfNetworkFeatures.compareTo(numberOfNetworkFeatures) == 0) {
			        return;
		      }
	    }
	    if(m_wizardStepState.getState() == StepStateType.VALIDATED) {
	      m_wizardStepState.setState(StepStateType.DIRTY);
	    }

	    m_numberOfNetworkFeatures = numberOfNetworkFeatures;
	    if (m_options != null)
	      m_options.setNumberOfNetworkFeatures(m_numberOfNetworkFeatures);

  }
 
  public void setNumberOfNBNetworkFeatures(Integer numberOfNBNetworkFeatures) {
    if((m_numberOfNBNetworkFeatures != null)&&(numberOfNBNetworkFeatures != null)) {
	      if(m_numberOfNBNetworkFeatures.compareTo(numberOfNBNetworkFeatures) == 0) {
		        return;
	      }
    }
    if(m_wizardStepState.getState() == StepStateType.VALIDATED) {
      m_wizardStepState.setState(StepStateType.DIRTY);
    }

    m_numberOfNBNetworkFeatures = numberOfNBNetworkFeatures;
    if (m_options != null)
      m_options.setNumberOfNBNetworkFeatures(m_numberOfNBNetworkFeatures);

}
  
  /**
   * Get the Number of Network Features
   * 
   * @po
   */
  public Integer getNumberOfNetworkFeatures() {
    return m_numberOfNetworkFeatures;
  }
  
  /**
   * Get the Number of NB Network Features
   * 
   * @po
   */
  public Integer getNumberOfNBNetworkFeatures() {
    return m_numberOfNBNetworkFeatures;
  }
  
  /**
   * Set and store the pruned network features
   * 
   * @po
   */
  public void setPrunedNetworkFeatures(Integer prunedNetworkFeatures) {
    if((m_prunedNetworkFeatures != null)&&(prunedNetworkFeatures != null)) {
	      if(m_prunedNetworkFeatures.compareTo(prunedNetworkFeatures) == 0) {
		        return;
	      }
    }
    if(m_wizardStepState.getState() == StepStateType.VALIDATED) {
      m_wizardStepState.setState(StepStateType.DIRTY);
    }
    
    m_prunedNetworkFeatures = prunedNetworkFeatures;  
    if (m_options != null)
      m_options.setPrunedNetworkFeatures(m_prunedNetworkFeatures);
  }

  /**
   * Get the pruned network features
   * 
   * @po
   */
  public Integer getPrunedNetworkFeatures() {
    return m_prunedNetworkFeatures;
  }
  
  /**
   * Get non default selection state of maximum build time
   * 
   * @po default is false
   */
  public boolean getRunTimeSelected() {
	  return m_runTimeSelected;
  }

  /**
   * Is the model to build time selected. Same as getRunTimeSelected
   * 
   * @po
   */
  public boolean isRunTimeSelected() {
	  return (this.m_runTimeSelected);
  }

  /**
   * Set value of the model run time selected to non-default selection
   * 
   * @po default is false
   */
  public void setRunTimeSelected(boolean runTimeSelected) {
    // Only update field if flag has changed
    if(!(m_runTimeSelected == runTimeSelected)) {
      if(m_wizardStepState.getState() == StepStateType.VALIDATED) {
	m_wizardStepState.setState(StepStateType.DIRTY);
      }
      m_runTimeSelected = runTimeSelected;
      
      // The options store only a run time, with no flag, so a null run time there is how "not
      // selected" is recorded.
      if (m_options != null)
        m_options.setRunTime(runTimeSelected ? m_runTime : null);
    }
  }
  /**
   * Get model select algorithm
   * 
   * @po
   */
  public OraABNModelType getModelBuildTypeSelected() {
	  return (m_selectedModelBuildType);
  }

  /**
   * Get the list of all available model build type names
   * 
   * @pc 
   */
  public Vector getAvailableModelBuildTypeNames() { 
	  // Returns the enum constant names in declaration order, not display labels.
	  OraABNModelType[] arr;
	  arr = OraABNModelType.values();
	  Vector v = new Vector();
	  for (int i = 0; i < arr.length; i++) {
		  v.add(arr[i].name());
	  }
	  return v;
  }
	
  /**
   * set selected ModelBuild type
   * 
   * @post we can retrieve what we set
   * @po
   */
  public void setModelBuildTypeSelected(OraABNModelType selectedAlgo) {
	    // Compared by enum ordinal; only two equal non-null values are treated as no change.
	    if((m_selectedModelBuildType != null)&&(selectedAlgo != null)) {
	      if(m_selectedModelBuildType.compareTo(selectedAlgo) == 0) {
		        return;
	      }
	    }

	    if(m_wizardStepState.getState() == StepStateType.VALIDATED) {
	      m_wizardStepState.setState(StepStateType.DIRTY);
	    }

	    m_selectedModelBuildType = selectedAlgo;
        if (m_options != null)
	      m_options.setModelBuildType(m_selectedModelBuildType);

  }
        
  /**
   * Validate model run time input
   * 
   * @pc
   */
  protected void validateRunTime(Vector result) throws Exception {
    // An unselected run time is never checked, so a null or invalid value is accepted while the
    // option is off.
    if (!m_runTimeSelected) //Only validate if the option is selected
    	return;
    
    // Valid values are 1 to Integer.MAX_VALUE. The upper bound can never fail for an Integer, so
    // in effect only values of 0 or less are rejected.
    Integer minVal = new Integer(0);
    Integer maxVal = new Integer(Integer.MAX_VALUE);
    // A missing value gets the generic required-field message with the field label as its
    // argument. An out-of-range value gets its own error code with no message arguments.
    if (m_runTime == null) {
      String errorMessage = 
	ResourceUtilities.getstateExceptionMessage(
						   "REQUIRED_FIELD");
      String label = 
	ResourceUtilities.getUILabel("ALGO_ABN_RUN_TIME_LIMIT");
      String args[] = new String[1];
      args[0] = label;
      
      result.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_RUN_TIME_EMPTY, 
				     errorMessage,
				     args));
    } else if ((m_runTime.compareTo(minVal) <= 0)||
	       (m_runTime.compareTo(maxVal) > 0)) {

      result.add(new StateValidation(
				     AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_RUN_TIME_INVALID));
    }
  }
  
  /**
   * Same range rule as the run time, but always applied. validate never calls this method, so
   * feature depth is not checked during validation.
   */
  protected void validateNetworkFeatureDepth(Vector result) throws Exception {
    Integer minVal = new Integer(0);
    Integer maxVal = new Integer(Integer.MAX_VALUE);
    if (m_networkFeatureDepth == null) {
      String errorMessage = 
	ResourceUtilities.getstateExceptionMessage(
						   "REQUIRED_FIELD");
      String label = 
	ResourceUtilities.getUILabel("ALGO_ABN_NETWORK_FEATURE_DEPTH");
      String args[] = new String[1];
      args[0] = label;
      
      result.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NETWORK_FEATURE_DEPTH_EMPTY, 
				     errorMessage,
				     args));
    } else if ((m_networkFeatureDepth.compareTo(minVal) <= 0)||
	       (m_networkFeatureDepth.compareTo(maxVal) > 0)) {

      result.add(new StateValidation(
				     AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NETWORK_FEATURE_DEPTH_INVALID));
    }
  }
  
  protected void validateNumberOfNetworkFeatures(Vector result) throws Exception {
    Integer minVal = new Integer(0);
    Integer maxVal = new Integer(Integer.MAX_VALUE);
    if (m_numberOfNetworkFeatures == null) {
      String errorMessage = 
	ResourceUtilities.getstateExceptionMessage(
						   "REQUIRED_FIELD");
      String label = 
	ResourceUtilities.getUILabel("ALGO_ABN_NUMBER_OF_NETWORK_FEATURES");
      String args[] = new String[1];
      args[0] = label;
      
      result.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NUMBER_OF_NETWORK_FEATURES_EMPTY, 
				     errorMessage,
				     args));
    } else if ((m_numberOfNetworkFeatures.compareTo(minVal) <= 0)||
	       (m_numberOfNetworkFeatures.compareTo(maxVal) > 0)) {

      result.add(new StateValidation(
				     AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NUMBER_OF_NETWORK_FEATURES_INVALID));
    }
  }
  
  protected void validateNumberOfNBNetworkFeatures(Vector result) throws Exception {
    Integer minVal = new Integer(0);
    Integer maxVal = new Integer(Integer.MAX_VALUE);
    if (m_numberOfNBNetworkFeatures == null) {
      String errorMessage = 
	ResourceUtilities.getstateExceptionMessage(
						   "REQUIRED_FIELD");
      String label = 
	ResourceUtilities.getUILabel("ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES");
      String args[] = new String[1];
      args[0] = label;
      
      result.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES_EMPTY, 
				     errorMessage,
				     args));
    } else if ((m_numberOfNBNetworkFeatures.compareTo(minVal) <= 0)||
	       (m_numberOfNBNetworkFeatures.compareTo(maxVal) > 0)) {

      result.add(new StateValidation(
				     AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_NB_NUMBER_OF_NETWORK_FEATURES_INVALID));
    }
  }
  
  protected void validatePrunedNetworkFeatures(Vector result) throws Exception {
    Integer minVal = new Integer(0);
    Integer maxVal = new Integer(Integer.MAX_VALUE);
    if (m_prunedNetworkFeatures == null) {
      String errorMessage = 
	ResourceUtilities.getstateExceptionMessage(
						   "REQUIRED_FIELD");
      String label = 
	ResourceUtilities.getUILabel("ALGO_ABN_PRUNED_NETWORK_FEATURES");
      String args[] = new String[1];
      args[0] = label;
      
      result.add(new StateValidation(AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_PRUNED_NETWORK_FEATURES_EMPTY, 
				     errorMessage,
				     args));
    } else if ((m_prunedNetworkFeatures.compareTo(minVal) <= 0)||
	       (m_prunedNetworkFeatures.compareTo(maxVal) > 0)) {

      result.add(new StateValidation(
				     AdaptiveBayesNetworkAlgorithmStateError.ALGO_ABN_PRUNED_NETWORK_FEATURES_INVALID));

    }
  }
  
  /**
   * Model algorithm setting validate method
   * 
   * Adds a StateValidation to result for every invalid setting
   * of the selected model build type.
   */  
  public void validate(Vector result) throws Exception {

      if (m_selectedModelBuildType.compareTo(OraABNModelType.multiFeature) == 0) {
    	validateNumberOfNetworkFeatures(result);
        validateNumberOfNBNetworkFeatures(result);
        validatePrunedNetworkFeatures(result);     
      } else if (m_selectedModelBuildType.compareTo(OraABNModelType.singleFeature) == 0) {
        validateNumberOfNBNetworkFeatures(result);
        validateNumberOfNetworkFeatures(result);
      }

      // Naive Bayes is checked in its own if rather than an else branch. It cannot match any
      // earlier branch, so it validates only the NB feature count.
      if (m_selectedModelBuildType.compareTo(OraABNModelType.naiveBayes) == 0) {  	
        validateNumberOfNBNetworkFeatures(result);        
      }
          
      validateRunTime(result);

  }
	
  /**
   * Convenience form that returns a new vector of validation results; an empty vector means no
   * errors were found.
   */
  public Vector validate() throws Exception {
	  Vector result = new Vector();
	  // Validate complex fields
	  validate(result);
	  
	  return result;
  }

  /**
   * The setters restore each value and dirty the step only when a value actually changes. The
   * final check also covers the case where nothing changed.
   */
  public void restoreSettingsToDefault() {
    
    setModelBuildTypeSelected(m_defaultSelectedModelBuildType);
    setRunTime(m_defaultRunTime);
    setNetworkFeatureDepth(m_defaultNetworkFeatureDepth);
    setNumberOfNetworkFeatures(m_defaultNumberOfNetworkFeatures);
    setNumberOfNBNetworkFeatures(m_defaultNumberOfNBNetworkFeatures);
    setPrunedNetworkFeatures(m_defaultPrunedNetworkFeatures);
    // Runs last, so the options' run time ends up null, because the default flag is always false.
    setRunTimeSelected(m_defaultRunTimeSelected);
    // Set state to dirty as model settings may have changed
    if(m_wizardStepState.getState() == StepStateType.VALIDATED) {
      m_wizardStepState.setState(StepStateType.DIRTY);
    }
  }

}
