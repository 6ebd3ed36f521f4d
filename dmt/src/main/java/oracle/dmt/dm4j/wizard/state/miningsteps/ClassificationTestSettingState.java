/*
 * Records whether a classification model is tested with a standard test or by cross-validation,
 * and the name used for the cross-validation MFS. The two flags are kept opposite by their
 * setters, which also move a VALIDATED step back to DIRTY on any real change. validate runs
 * validateTestOptions: for cross-validation it requires the model from the model step to be naive
 * Bayes and the name to be non-empty and within 64 characters. It then sets the step VALIDATED or
 * DIRTY depending on whether the errors vector holds any errors.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.sql.SQLException;
import java.util.Vector;

import javax.datamining.MiningAlgorithm;
import javax.datamining.base.Model;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.TestSettingError;

public class ClassificationTestSettingState extends WizardStepState {

    /**
     * Length limit passed to checkStringLength and also shown in the error message.
     */
    private final int  NAME_LENGTH_MAX = 64;
    public static final String MFS_NAME = "CrossValidateTestMFSName";  
    /**
     * Standard test is on by default, and cross-validation starts off.
     */
    protected boolean m_standardTest = true;
    protected boolean m_crossValidationTest = false;
    protected StringBuffer m_crossValidationMFSName = new StringBuffer(MFS_NAME);    
    
    /**
     * Creates a new instance of ClassificationTestSettingState
     * 
     * @param owner
     * @param id
     * @param type
     */
    public ClassificationTestSettingState(WizardState owner, String id, StepType type) {
      super(owner,id,type);
    }
    
    /**
     * setDefaults does nothing in this class, so a new load keeps the field initialisers: standard
     * test on, and the name set to MFS_NAME.
     */
    protected void loadNew() throws Exception {
        setDefaults();
    }
    
    protected void loadOld() throws Exception {
    }
    
    protected void refreshNew() throws Exception {
        loadNew();
    }
    
    protected void refreshOld() throws Exception {
        loadOld();
    }
    
    protected void setDefaults() throws SQLException {
    }

    protected void validateTestOptions(Vector errors) throws Exception {

        if (m_crossValidationTest) {            
            validateNBModel(errors);
            validateCrossValidMFSName(errors);      
        }

        // Through the setters one flag is always true; this check catches the case where both
        // fields are false.
        if(!m_crossValidationTest && !m_standardTest)  
            errors.add(new StateValidation(TestSettingError.CVT_NO_TEST_OPTION_CHOOSEN));          
    }

    private void validateNBModel(Vector errors) throws Exception {
        ModelState ms = (ModelState)this.getparentWizardState().getStep(StepType.MODEL_STEP);
        // If restoreModel gives null, no algorithm check is made and no error is added.
        Model model = ms.restoreModel();
        if(model!=null){
            // A non-zero compareTo means any algorithm other than naive Bayes is rejected for
            // cross-validation.
            if(model.getMiningAlgorithm().compareTo(MiningAlgorithm.naiveBayes)!=0)
                errors.add(new StateValidation(TestSettingError.CVT_ABN_MODEL_NOT_ALLOWED));
        }        
    }
    
    private void validateCrossValidMFSName(Vector errors) throws Exception {
        String str=null;
        String s[]=null;

        // The setter trims the name, so input made only of spaces ends up empty and is caught
        // here.
        if (m_crossValidationMFSName.length() == 0) {
            str = ResourceUtilities.getstateExceptionMessage("REQUIRED_FIELD"); 
            s =  new String[] {ResourceUtilities.getUILabel("TEST_CROSS_VALID_MFS_NAME")};
            errors.add(new StateValidation(TestSettingError.CVT_MFS_NAME_EMPTY,str,s));
        }
                
        if(!ValidationUtil.checkStringLength(m_crossValidationMFSName.toString(),NAME_LENGTH_MAX)){
            str = ResourceUtilities.getstateExceptionMessage("MAXIMUM_LENGTH_EXCEEDED");
            s = new String[] {ResourceUtilities.getUILabel("TEST_CROSS_VALID_MFS_NAME"),Integer.toString(NAME_LENGTH_MAX)};
            errors.add(new StateValidation(TestSettingError.CVT_MFS_NAME_EXCEEDS_MAXIMUM_LENGTH,str,s));
        }  
    }
    
   public void validate(Vector errors) throws Exception {
             
        validateTestOptions(errors);         
            
      // validationsContainsErrors inspects the whole vector, so errors added before this call also
      // leave the step DIRTY.
      if(!ValidationUtil.validationsContainsErrors(errors))
        setState(StepStateType.VALIDATED);
      
      else
        setState(StepStateType.DIRTY);
  
   } 

   public boolean preload() throws Exception{
       return true;
   }   

   public boolean postValidate(Vector errors) throws Exception {
        return true;
   }
   
   public void setStandardTest(boolean standardTest) {
        if (m_standardTest != standardTest) {
            if (getState()==StepStateType.VALIDATED)               
                setState(StepStateType.DIRTY);
            this.m_standardTest = standardTest;
            // Turning one test type off turns the other on: setStandardTest(false) enables
            // cross-validation.
            m_crossValidationTest = !standardTest;                                
        }
    }
    
    public boolean isStandardTest() {
        return m_standardTest;
    }
    
    public void setCrossValidationTest(boolean crossValidationTest) {
        if (m_crossValidationTest != crossValidationTest) {
            if (getState()==StepStateType.VALIDATED)
                setState(StepStateType.DIRTY);
            this.m_crossValidationTest = crossValidationTest;
            m_standardTest = !crossValidationTest; 
        }
    }
    
    public boolean isCrossValidationTest() {
        return m_crossValidationTest;
    }   

    public void setCrossValidationMFSName(String name){
        // The raw input is compared with the stored trimmed name. Passing " abc " while "abc" is
        // stored counts as a change: "abc" is stored again and a VALIDATED step becomes DIRTY.
        if (null != m_crossValidationMFSName && !name.equals(m_crossValidationMFSName.toString())) {
            if (getState()==StepStateType.VALIDATED)
                setState(StepStateType.DIRTY);
            m_crossValidationMFSName =  new StringBuffer(name.trim());            
        }           
    }
    
    public String getCrossValidationMFSName() {
        return m_crossValidationMFSName.toString();
    }        
    
}
