/*
 * Holds the wizard's choices for which classification test metrics to compute (confusion matrix,
 * lift, ROC) and how many lift quantiles to use. loadDefault fills the four fields from the
 * ClassificationTestMetricStepOptions in the browser context when launched from the activity
 * guide, and otherwise uses fixed defaults: every metric on and 10 quantiles. Loading an existing
 * setup also hands the step to the mining loader's buildResultOptions. Each setter acts only on a
 * real change: it moves a VALIDATED step back to DIRTY and, when options exist, writes the same
 * value through to them, so the options object and the fields agree.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.activity.steps.ClassificationTestMetricStepOptions;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.director.minings.ClassificationModelLiftLoader;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TestMetricsOptionsStateError;

public class ClassificationTestMetricsOptionsState extends WizardStepState {
   private boolean m_generateTest;
   private boolean m_generateLift;
   private boolean m_generateROC;
   private Integer m_numLiftQuantile;
   /**
    * Set only by loadDefault for activity-guide launches and null otherwise; while null, the
    * setters update only the local fields.
    */
   private ClassificationTestMetricStepOptions m_options=null;

    /**
     * Creates a new instance of ClassificationTestMetricsOptionsState 
     * @param owner
     * @param id
     * @param type
     */
    public ClassificationTestMetricsOptionsState(WizardState owner, String id, StepType type) {
        super(owner, id, type);
    }

   protected void refreshOld() throws Exception{
       loadOld();   
   }      

   protected void refreshNew() throws Exception{
       loadNew();   
   }                  

   protected void loadOld() throws Exception{
       // Defaults are loaded first, so any field that buildResultOptions leaves untouched still
       // holds a default value.
       loadDefault();
       ((ClassificationModelLiftLoader)getparentWizardState().getMiningLoader()).buildResultOptions(this);     
   }   

   protected void loadNew() throws Exception{
       loadDefault();
   }

   public boolean preload() throws Exception{
       return true;
   } 

   protected void loadDefault(){
       BrowserContext bc = getparentWizardState().getBrowserContext();
       
       // Any other launch point leaves m_options as it was, which is null unless an earlier
       // activity-guide load set it.
       if (bc.getLaunchPoint().equals(LaunchPoint.ACTIVITY_GUIDE))
          m_options = (ClassificationTestMetricStepOptions)bc.getOptions();

       if(m_options!=null){
           m_generateTest = m_options.isGenConfusionMatrix();
           m_generateLift = m_options.isGenLift();
           m_generateROC = m_options.isGenROC();
           m_numLiftQuantile = m_options.getNumLiftQuantiles(); 
       }else{
           m_generateTest = true;
           m_generateLift = true;
           m_generateROC = true;
           // The default of 10 lies inside the 2 to 100 range that validate accepts.
           m_numLiftQuantile = new Integer(10);
       }     
   }           

   public void setGenerateTest(boolean generateTest) {
        // Setting the value it already holds, such as setGenerateTest(true) when it is true,
        // leaves the step VALIDATED and the options untouched.
        if (m_generateTest != generateTest) {
            if (getState()==StepStateType.VALIDATED)
                setState(StepStateType.DIRTY);
            this.m_generateTest = generateTest; 
            if(m_options!=null)
                m_options.setGenConfusionMatrix(generateTest);
        }
    }
    
    public boolean IsGenerateTest() {
        return m_generateTest;
    }
    
   public void setGenerateLift(boolean generateLift) {
        if (m_generateLift != generateLift) {
            if (getState()==StepStateType.VALIDATED)
                setState(StepStateType.DIRTY);
            this.m_generateLift = generateLift; 
            if(m_options!=null)
                m_options.setGenLift(generateLift);
        }
    }
    
    public boolean IsGenerateLift() {
        return m_generateLift;
    }
    
   public void setGenerateROC(boolean generateROC) {
        if (m_generateROC != generateROC) {
            if (getState()==StepStateType.VALIDATED)
                setState(StepStateType.DIRTY);
            this.m_generateROC = generateROC;  
            if(m_options!=null)
                m_options.setGenROC(generateROC);
        }
    }
    
    public boolean IsGenerateROC() {
        return m_generateROC;
    }
   public void setNumLiftQuantile(Integer numLiftQuantile) {
        // A null on either side counts as a change, even null over null. Storing null over 10
        // marks the step DIRTY, and validate then reports the empty-field error. Equal values such
        // as 10 and 10 compare to 0 and change nothing.
        if (m_numLiftQuantile == null || numLiftQuantile == null || m_numLiftQuantile.compareTo(numLiftQuantile) != 0) {
            if (getState()==StepStateType.VALIDATED)
                setState(StepStateType.DIRTY);
            this.m_numLiftQuantile = numLiftQuantile;
            if(m_options!=null)
                m_options.setNumLiftQuantiles(numLiftQuantile);
        }
    }
    
    public Integer getNumLiftQuantile() {
        return m_numLiftQuantile;
    }

    public boolean postValidate(Vector errors) throws Exception {
        return true;
    } 

    public void validate(Vector errors) throws Exception {
        // When the vector already holds errors, the method returns before any check and the step
        // state is left unchanged.
        if (ValidationUtil.validationsContainsErrors(errors))
            return;
        
        if (m_numLiftQuantile == null) {
            String str = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD");
            String st[] = {ResourceUtilities.getUILabel("ALGO_NB_PAIRWISE_THRESHOLD")};
            errors.add(new StateValidation(TestMetricsOptionsStateError.TM_NUM_LIFT_QUANTILE_EMPTY,str,st));
        } else {
            int value = m_numLiftQuantile.intValue();
            // Both bounds are inclusive: 2 and 100 pass, while 1 and 101 add the invalid-quantile
            // error.
            if (value < 2 || value > 100)
                errors.add(new StateValidation(TestMetricsOptionsStateError.TM_NUM_LIFT_QUANTILE_INVALID));
        }
        
        // At least one of lift, ROC or confusion matrix must be selected.
        if (!IsGenerateLift() && !IsGenerateROC() && !IsGenerateTest())
            errors.add(new StateValidation(TestMetricsOptionsStateError.TM_NUM_NO_OPTION_SELECTED));  

        // This is reached whether or not the checks above added errors.
        setState(StepStateType.VALIDATED);
                
    }  


    public void restoreSettingsToDefault() {
      // In an activity-guide launch this re-reads the option values instead of the fixed defaults.
      // The step state is not changed.
      loadDefault();
    }    

}
