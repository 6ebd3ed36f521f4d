/*
 * Drives the data-selection step of the mining wizards on top of DataState, whose loading and
 * attribute table it reuses. Loading and refreshing both run the superclass load for the old or
 * new case, and the new case also applies loadDefaultValues. validate marks the step VALIDATED or
 * DIRTY from the collected entries. postValidate then either synchronizes an existing wizard and
 * refreshes the later pages, or runs attribute extraction behind a progress bar for a new one, and
 * for predict and explain wizards it finishes with a data-type check. Attribute queries go to the
 * shared data source, with the model type derived from the algorithm step.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.director.minings.AttributeExtractProcess;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.ClassificationModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.ExplainState;
import oracle.dmt.dm4j.wizard.state.minings.FeatureExtractionModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.PredictState;
import oracle.dmt.dm4j.wizard.state.minings.RegressionModelBuildState;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.DataUsageError;

public class ModelDataState extends DataState {

    public ModelDataState(WizardState parentState,
                          String pageName,
                          StepType pageStepType) {
        super(parentState, pageName, pageStepType);
    }

    public boolean preload() throws Exception {
        return true;
    }

    protected void loadOld() throws Exception {
        super.loadOld();
    }

    protected void loadNew() throws Exception {
        super.loadNew();
        // Only the new case applies the defaults on top of the superclass load; loading an
        // existing wizard keeps what the superclass restores.
        loadDefaultValues();
    }

    /**
     * Refreshing reloads through the superclass instead of keeping earlier values.
     */
    protected void refreshOld() throws Exception {
        super.loadOld();
    }

    protected void refreshNew() throws Exception {
        super.loadNew();
        loadDefaultValues();
    }

    private void validateSynchronizeModelBuildData(Vector stringV) throws Exception {
        
        getparentWizardState().synchronize(stringV, this);
    }

    // Regression algorithms map to model type 1, everything else to 2
    private int getModelType() {
        // A missing algorithm step fails both instanceof tests and so also yields 2.
        WizardStepState wizardStepState =
            (WizardStepState)getparentWizardState().getStep(StepType.ALGORITHM_STEP);
        if (wizardStepState instanceof ClassificationAlgorithmState) {
            return 2;
        } else if (wizardStepState instanceof RegressionAlgorithmState) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Errors from the superclass checks set DIRTY, so a step that was VALIDATED is demoted.
     */
    public void validate(Vector stringVector) throws Exception {
        super.validate(stringVector);
        if (!ValidationUtil.validationsContainsErrors(stringVector))
            setState(StepStateType.VALIDATED);
        else
            setState(StepStateType.DIRTY);

    }

    //
    // MODEL LDS MODEL SPECIFIC HANDLING
    //
    protected void loadDefaultValues() {
    }

    public Vector getInEligibleTargetAttributes() {
        int modelType = getModelType();
        // The indexes depend on the model type, so they change when the algorithm step switches
        // between regression and other algorithms.
        Vector inEligibles =
            m_ldsDataSource.getInEligibleTargetAttributeIndexes(modelType);
        return inEligibles;
    }

    /**
     * Get the name of the first attribute whose data type is one of
     * NUMBER, VARCHAR2, CHAR or FLOAT.
     */
    public String getFirstQualifyingTargetAttribute() {
        String[] qualifyingTypes =
        { "NUMBER", "VARCHAR2", "CHAR", "FLOAT" };
        // The data source decides which of the listed types wins and what is returned when none
        // match.
        String target =
            m_ldsDataSource.getFirstQualifyingAttributeWithDataType(qualifyingTypes);
        return target;
    }

    public Vector getAttributesFromLDSDataSource(boolean insertTargets,
                                                 boolean selectedOnly) {
        // Both flags are passed through unchanged, together with the model type.
        return m_ldsDataSource.getAttributes(insertTargets,
                                             selectedOnly,
                                             getModelType());
    }

    public int getActiveAttributeCountExcludingTargets() {
        return m_ldsDataSource.getActiveAttributeCountExcludingTargets();
    }

    public int getActiveAttributeCountIncludingTargets() {
        return m_ldsDataSource.getActiveAttributeCountIncludingTargets();
    }
    
    /** postValidate, when called, will:
     *
     *  1)  For an existing wizard state, synchronize with this data state and
     *      refresh the pages after the current one.
     *  2)  For a new wizard state, run the attribute extraction.
     *  3)  For predict and explain, validate the attribute data types.
     */
    public boolean postValidate(Vector stringVector) throws Exception {

        // Starts true, so a new wizard whose extraction finishes, or whose extraction throws,
        // reports success unless the predict/explain check below fails.
        boolean synchronizeResult = true;

        AttributeExtractProcess attributeExtractProcess;
        boolean isSupervisedModel = false;
        boolean needsDatamining = true;
        ProgressBar progressBar = null;

        try {
            WizardState wizard = getparentWizardState();
            if (!wizard.isNew()) {
              // Only existing wizards synchronize; the result becomes the return value unless the
              // predict/explain check overrides it.
              synchronizeResult = getparentWizardState().synchronize(stringVector,this);

              if (synchronizeResult == false){
                 //user has canceled. Stay on current page
                 setState(StepStateType.DIRTY);
              }
              else{
                // refresh all pages after the current page with the changes made here
                int currentPageIndex = getparentWizardState().getWizard().getCurrentPageIndex();
                // Pages after the current one are refreshed in order; with four pages and current
                // index 1, pages 2 and 3 refresh.
                for (int i = currentPageIndex + 1; i < getparentWizardState().getWizard().getPageCount(); i++) {
                    DM4JPage page = (DM4JPage)getparentWizardState().getWizard().getPageAt(i);
                    page.refresh();
                }
              }
            }
         
            else {         
              // The supervised flag also counts feature extraction builds, not only classification
              // and regression.
              isSupervisedModel =
              (wizard instanceof ClassificationModelBuildState) ||
              (wizard instanceof RegressionModelBuildState) ||
              (wizard instanceof FeatureExtractionModelBuildState);
    
              attributeExtractProcess = new AttributeExtractProcess(this, false ,  isSupervisedModel, needsDatamining);
    
              progressBar = new ProgressBar(BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel ("ATTRIBUTE_EXTRACT_DIALOG_TITLE"),attributeExtractProcess, true);
    
              // GIVE THE PROCESS ITS PROGRESS BAR
              attributeExtractProcess.setProgressBar(progressBar);
              // The process receives its bar before start; the checks below read its exception and
              // the bar's cancel flag once start returns.
              progressBar.start(ResourceUtilities.getUILabel ("ATTRIBUTE_EXTRACT_DIALOG_TITLE"), ResourceUtilities.getUILabel ("ATTRIBUTE_EXTRACT_DESCRIPTION"));
    
              if (attributeExtractProcess.getException() != null) {
                // An extraction error aborts the wizard through doAbortCancel, and the method
                // still goes on to the predict/explain check with a true result.
                getparentWizardState().doAbortCancel(attributeExtractProcess.getException());
              }
              else {
                 // A cancelled extraction returns false at once, skipping the data-type check.
                 synchronizeResult = !progressBar.hasUserCancelled();
                 if (!synchronizeResult){
                     setState(StepStateType.DIRTY);
                     return synchronizeResult;
                 }
              }
            }
        } catch (Exception e) {
            // TREAT ALL EXCEPTIONS AS BEING ABORT/CANCEL
            getparentWizardState().doAbortCancel(e);
        }
        //Predict & Explain: Validate attribute data types 
        if(getparentWizardState() instanceof PredictState ||
        		 getparentWizardState() instanceof ExplainState) {
        	
        	// For predict and explain, this check can turn an otherwise successful result into
        	// false, which keeps the wizard on this page.
        	validateAttributeDataTypes(stringVector);
        	
        	if (!ValidationUtil.validationsContainsErrors(stringVector)){
        		setState(StepStateType.VALIDATED);
        	}
        	else {
        		setState(StepStateType.DIRTY);
        		//If not valid, remain on current page
        		synchronizeResult = false;

        	}
        } 
        return synchronizeResult;
    }
    
    // Column 0 of the data source holds the active flag, column 2 the data type
    public void validateAttributeDataTypes(Vector stringVector) throws Exception {
    	
    	// The branch is chosen by wizard type: build wizards check only rows whose INCLUDE flag is
    	// set and accept the two nested types, while predict and explain check every row and
    	// accept only the six scalar types.
    	boolean predictExplain = false;
    	if(getparentWizardState() instanceof PredictState ||
   		 getparentWizardState() instanceof ExplainState) predictExplain = true;
    	if(!predictExplain) {	
    	
	    	for (int i=0; i<getLDSDataSource().getRowCount(); i++) {	        		
	        	Boolean active = (Boolean)(getLDSDataSource().getData(LDSDataSource.INCLUDE, i));
	    		String datatype = (String)getLDSDataSource().getData(LDSDataSource.DATA_TYPE, i);
	    		if(active) {
	    			if(!datatype.equals("FLOAT")
	        				&& !datatype.equals("NUMBER") && !datatype.equals("DATE") 
	        				&& !datatype.equals("CHAR") && !datatype.equals("VARCHAR2") 
	        				&& !datatype.equals("TIMESTAMP")) {
	    				
	    				if(!predictExplain) {
		    				if(!datatype.equals("DM_NESTED_NUMERICALS")
		        				&& !datatype.equals("DM_NESTED_CATEGORICALS")) {
		    					// Each rejected row adds its own entry and is cleared in both
		    					// INCLUDE and DEFAULT_INCLUDE; for example, two active BLOB
		    					// columns in a build give two DATA_USAGE_DATA_TYPE_INVALID
		    					// entries, and both columns become excluded.
		    					stringVector.add(new StateValidation(DataUsageError.DATA_USAGE_DATA_TYPE_INVALID));
		        				(getLDSDataSource()).setData(LDSDataSource.INCLUDE, i, Boolean.FALSE);
		        				(getLDSDataSource()).setData(LDSDataSource.DEFAULT_INCLUDE, i, Boolean.FALSE);
		    				}
	    				}
	    				else {
	    					stringVector.add(new StateValidation(DataUsageError.DATA_USAGE_DATA_TYPE_INVALID3));
	        				(getLDSDataSource()).setData(LDSDataSource.INCLUDE, i, Boolean.FALSE);
	        				(getLDSDataSource()).setData(LDSDataSource.DEFAULT_INCLUDE, i, Boolean.FALSE);
	    				}
	    			}
	    		}
	        }
    	}
    	else {
	    	// Here an inactive row is checked too.
	    	for (int i=0; i<getLDSDataSource().getRowCount(); i++) {	        		
	    		Boolean active = (Boolean)(getLDSDataSource().getData(LDSDataSource.INCLUDE, i));
	    		String datatype = (String)getLDSDataSource().getData(LDSDataSource.DATA_TYPE, i);
	    		if(!datatype.equals("FLOAT") && !datatype.equals("NUMBER") 
	    				&& !datatype.equals("DATE") && !datatype.equals("CHAR") 
	    				&& !datatype.equals("VARCHAR2") && !datatype.equals("TIMESTAMP")) {
	    			
	    			if(!predictExplain) {
		    			if(!datatype.equals("DM_NESTED_NUMERICALS") 
		    					&& !datatype.equals("DM_NESTED_CATEGORICALS")) {
		    				stringVector.add(new StateValidation(DataUsageError.DATA_USAGE_DATA_TYPE_INVALID));
		        			(getLDSDataSource()).setData(LDSDataSource.INCLUDE, i, Boolean.FALSE);
		        			(getLDSDataSource()).setData(LDSDataSource.DEFAULT_INCLUDE, i, Boolean.FALSE);
		    			}
	    			}
	    			else {
	    				// For example, a DM_NESTED_NUMERICALS column in a predict wizard gets
	    				// DATA_USAGE_DATA_TYPE_INVALID3 and is excluded, even though a build would
	    				// accept it.
	    				stringVector.add(new StateValidation(DataUsageError.DATA_USAGE_DATA_TYPE_INVALID3));
	        			(getLDSDataSource()).setData(LDSDataSource.INCLUDE, i, Boolean.FALSE);
	        			(getLDSDataSource()).setData(LDSDataSource.DEFAULT_INCLUDE, i, Boolean.FALSE);
	    			}
	    		}
	        }
    	}
    }
   

}
