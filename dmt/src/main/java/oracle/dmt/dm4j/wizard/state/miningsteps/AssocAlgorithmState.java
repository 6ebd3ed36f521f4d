/*
 * Holds the association-rule build settings (minimum support, minimum confidence, and whether a
 * maximum rule length is set plus its value) for an owning wizard step. It checks these settings
 * against fixed ranges and can reset them to the values captured at construction. If the browser
 * context was launched from the activity guide with ARBuildStepOptions, initialization takes its
 * starting values from those options, and each setter writes its change back to them. Any setter
 * that really changes a value moves the owning step from VALIDATED to DIRTY, so the step has to be
 * validated again. Validation adds errors to the caller's vector instead of throwing.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.ARBuildStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.miningsteps.AssocAlgorithmStateError;

public class AssocAlgorithmState extends AlgorithmSettingState {
    private Double m_minSupport;
    /**
     * The default fields are a snapshot taken at the end of initialize, and
     * restoreSettingsToDefault reads them back.
     */
    private Double m_defaultMinSupport;
    private Double m_minConfidence;
    private Double m_defaultMinConfidence;
    private Integer m_numOfAttr;
    private Integer m_defaultNumOfAttr;
    private boolean m_numOfAttrSelected = false;
    private boolean m_defaultNumOfAttrSelected = false;
    /**
     * Non-null only for an activity-guide launch whose options are ARBuildStepOptions; each setter
     * then mirrors its change into this object.
     */
    private ARBuildStepOptions m_options = null;
    
    public AssocAlgorithmState(WizardStepState wizardStepState, Double minSupport, Double minConfidence, boolean numOfAttrSelected, Integer numOfAttr) {
        super(wizardStepState);
        initialize(minSupport, minConfidence, numOfAttrSelected, numOfAttr);
    }
    
    public AssocAlgorithmState(Double minSupport, Double minConfidence, boolean numOfAttrSelected, Integer numOfAttr) {
        super();
        initialize(minSupport, minConfidence, numOfAttrSelected, numOfAttr);
    }
    
    private void initialize(Double minSupport, Double minConfidence, boolean numOfAttrSelected, Integer numOfAttr) 
    {
      BrowserContext browserContext = m_wizardStepState.getparentWizardState().getBrowserContext();

      if (browserContext.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE) && 
       (browserContext.getOptions() instanceof ARBuildStepOptions))
      {
        m_options = (ARBuildStepOptions) browserContext.getOptions();
      }

      // Activity-guide options take priority over the constructor arguments for support,
      // confidence and the selected flag.
      if (m_options != null)
      {
        m_minSupport = m_options.getMinimumSupport();
        m_minConfidence = m_options.getMinimumConfidence();
        // With options present, the numOfAttr argument only chooses between 0 and the options'
        // count; its own value is ignored. For example, an argument of 3 with an options count of
        // 5 yields 5, while a null argument yields 0.
        if (numOfAttr == null) 
          m_numOfAttr = new Integer(0);
        else
          m_numOfAttr = m_options.getNumberOfAttributes();
        
        m_numOfAttrSelected = m_options.getNumberOfAttributesSelected();
      }
      else
      {
        m_minSupport = minSupport;
        m_minConfidence = minConfidence;
        if (numOfAttr == null) 
          m_numOfAttr = new Integer(0);
        else
          m_numOfAttr = numOfAttr; 
        
        m_numOfAttrSelected = numOfAttrSelected;
      }
      // The snapshot is taken after the source is chosen, so restoring defaults returns to
      // whichever values initialize actually used.
      m_defaultMinSupport = m_minSupport;
      m_defaultMinConfidence = m_minConfidence;
      m_defaultNumOfAttr = m_numOfAttr;
      m_defaultNumOfAttrSelected = m_numOfAttrSelected;
    }
    
    public void setMinSupport(Double st)
    {
        // A null on either side counts as a change. Setting null over null still marks the step
        // dirty and writes through, while 0.05 over 0.05 does nothing.
        if ( (m_minSupport == null) || (st == null) || (m_minSupport.compareTo(st) != 0) ) 
        {
            if (m_wizardStepState.getState() == StepStateType.VALIDATED) 
            {
                m_wizardStepState.setState(StepStateType.DIRTY);
                
            }
           
            m_minSupport = st;
          // The local field is updated before the options, so both hold the same value after the
          // call.
          if (m_options != null) m_options.setMinimumSupport(st);
        }
    }
    
    public Double getMinSupport()
    {
        return m_minSupport;
    }
    
    public void setMinConfidence(Double st)
    {
        if ( (m_minConfidence == null) || (st == null) || (m_minConfidence.compareTo(st) != 0) ) 
        {
            if (m_wizardStepState.getState() == StepStateType.VALIDATED) 
            {
                m_wizardStepState.setState(StepStateType.DIRTY);
                
            }
            m_minConfidence = st;
            if (m_options != null) m_options.setMinimumConfidence(st);
        }
    }
    
    public Double getMinConfidence()
    {
        return m_minConfidence;
    }

    /**
     * Uses the same change rule as the other setters: a null on either side, or a compareTo result
     * other than zero, counts as a change.
     */
    public void setNumOfAttr(Integer st)
    {  	if ((m_numOfAttr == null) || (st == null) || (m_numOfAttr.compareTo(st) !=0))
    	{
            if (m_wizardStepState.getState() == StepStateType.VALIDATED)
            {
                m_wizardStepState.setState(StepStateType.DIRTY);                
            }
           
            m_numOfAttr = st;
          if (m_options != null) m_options.setNumberOfAttributes(st);
    	}
    }
    
    public Integer getNumOfAttr()
    {
        return m_numOfAttr;
    }
    
    public void setNumOfAttrSelected(boolean st)
    {
    	// A plain boolean comparison is enough here, because this field can never be null.
    	if (m_numOfAttrSelected != st )
    	{
            if (m_wizardStepState.getState() == StepStateType.VALIDATED) 
            {
                m_wizardStepState.setState(StepStateType.DIRTY);
                
            }
            m_numOfAttrSelected = st;
            if (m_options != null) m_options.setNumberOfAttributesSelected(st);
    	}
    }
    
    public boolean getNumOfAttrSelected()
    {
    	return m_numOfAttrSelected;
    }

    
    // Any other validatios that are needed to be done should override this method.
    protected void validateMinSupport(Vector validations)
            throws Exception {
      
      // Both bounds are inclusive. For example, 0.05 passes, while -1.0 or 100.5 add
      // ASSOC_MINIMUM_SUPPORT_INVALID.
      Double lowerLimit = new Double(0.0);
      Double upperLimit = new Double(100.0);

      // A null value gets the required-field message with the support label as its argument. An
      // out-of-range value gets an error with no message arguments.
      if (m_minSupport == null)
      {
        String pattern = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        String argument[] = {ResourceUtilities.getUILabel("ASSOC_MINIMUM_SUPPORT")};
        validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MINIMUM_SUPPORT_EMPTY,
                                                pattern, argument));
      }
      else if (m_minSupport.compareTo(lowerLimit) < 0 ||  m_minSupport.compareTo(upperLimit) > 0)
      {
        validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MINIMUM_SUPPORT_INVALID));
      }
    } // end validateMinSupport()(vector)

    protected void validateMinConfidence(Vector validations)
            throws Exception {

      // Confidence uses the same inclusive 0.0 to 100.0 range and the same null handling as
      // support.
      Double lowerLimit = new Double(0.0);
      Double upperLimit = new Double(100.0);

      if (m_minConfidence == null)
      {
        String pattern = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
        String argument[] = {ResourceUtilities.getUILabel("ASSOC_MINIMUM_CONFIDENCE")};
        validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MINIMUM_CONFIDENCE_EMPTY,
                                                pattern, argument));
      }
      else if (m_minConfidence.compareTo(lowerLimit) < 0 ||  m_minConfidence.compareTo(upperLimit) > 0)
      {
        validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MINIMUM_CONFIDENCE_INVALID));
      }
    } // end validateMinConfidence()(vector)

    protected void validateNumOfAttr(Vector validations)
            throws Exception {
      // The rule length is checked only while it is selected, against the inclusive range 2 to 20.
      // The default of 3 passes. A 0 left by a null constructor argument fails if the flag is
      // true, but is ignored if it is false.
      Integer miniVal = new Integer(2);
      Integer maxiVal = new Integer(20);
	if (m_numOfAttrSelected == true)
	{
	      if (m_numOfAttr == null)
	      {
	         String pattern = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
	         String argument[] = {ResourceUtilities.getUILabel("ASSOC_MAXIMUM_RULE_LENGTH")};
	         validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MAXIMUM_RULE_LENGTH_EMPTY,
	                                         pattern, argument));
	      }
	      else if (m_numOfAttr.compareTo(miniVal) < 0 || m_numOfAttr.compareTo(maxiVal) > 0 )
	      {
	        	validations.add(new StateValidation(AssocAlgorithmStateError.ASSOC_MAXIMUM_RULE_LENGTH_INVALID));
	      }
	}
    } // end validateNumOfAttr()(vector)


    /**
     * All three checks always run in order, so one call can add several errors. This method does
     * not change the owning step's state.
     */
    public void validate(Vector validations)
            throws Exception {

        validateMinSupport(validations);
        validateMinConfidence(validations);
        validateNumOfAttr(validations);
        
    } // end validate()(vector)
    
    /**
     * Convenience form that collects the errors into a new vector and returns it, even when it is
     * empty.
     */
    public Vector validate()
            throws Exception {
        Vector validations = new Vector();
        validate(validations);

        return validations;
    } // end validate()()
    

    /**
     * The fields are assigned directly rather than through the setters, so any activity-guide
     * options keep the last values set. The step is marked dirty only if it was VALIDATED.
     */
    public void restoreSettingsToDefault()
    {
        m_minSupport = m_defaultMinSupport;
        m_minConfidence = m_defaultMinConfidence;
        m_numOfAttr = m_defaultNumOfAttr;
        m_numOfAttrSelected = m_defaultNumOfAttrSelected;
        if (m_wizardStepState.getState() == StepStateType.VALIDATED) 
            m_wizardStepState.setState(StepStateType.DIRTY);
    }
    
    
} // end class AssocAlgorithmState
