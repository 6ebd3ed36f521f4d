/*
 * Keeps the state of the supplementals step in the activity wizard: the SupplementalsTableModel
 * set by its page and an insertion-ordered alias map. load and refresh only mark the step LOADED,
 * and postValidate always returns true. validate calls validateInputs only when the vector is
 * empty, then sets VALIDATED or DIRTY by whether any errors are present. enablePage shows or hides
 * the wizard's DATA_STEP pages in the same way as RelatedDataSourceState, with its own class
 * cache.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.LinkedHashMap;
import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.activity.wizard.steps.SupplementalsTableModel;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.miningsteps.DataUsageError;

/**
 * State object for the supplementals step of the activity wizard
 */
public class SupplementalsState extends WizardStepState {
    
    /**
     * getTables delegates to this model, so it must be set before tables are read.
     */
    private SupplementalsTableModel _tableModel;
    /**
     * Starts empty; getAliasMappings returns this same map, keeping insertion order.
     */
    private LinkedHashMap _aliasMappings = new LinkedHashMap();
    private boolean m_hidePage = true;

//	--------------------------------------------------------------------------
//	Constructors ---
//	--------------------------------------------------------------------------
    public SupplementalsState(WizardState wizardState, String stepType, StepType stepState) {
        super(wizardState, stepType, stepState);
    }

    public SupplementalsState(WizardState wizardState, String stepType, StepType stepState, boolean hidePage) {
        super(wizardState, stepType, stepState);
        this.m_hidePage = hidePage;
    }

    public void setSupplementalsTableModel(SupplementalsTableModel tableModel) {
        _tableModel = tableModel;
    }

    public SupplementalsTableModel getSupplementalsTableModel() {
        return _tableModel;
    }

    public LinkedHashMap getAliasMappings() {
        return _aliasMappings;
    }
    
    
    /** validate the supplemental inputs
    */
    public void validate(Vector stateValidations) throws Exception {
        // Unlike the error check below, any entry already in the vector, error or not, skips
        // validateInputs.
        if(stateValidations.isEmpty()) {
            validateInputs(stateValidations);
        }
        /** validate user input against appropriate rules 
        */
        if (!ValidationUtil.validationsContainsErrors(stateValidations)) {
            setState(StepStateType.VALIDATED);
        } else {
            setState(StepStateType.DIRTY);
        }
    }
    
    private void validateInputs(Vector stateValidations) {
        // the check is currently disabled
        if( 1!=0 ) {
            return;
        }
        try {
            stateValidations.add(
                new StateValidation(
                   DataUsageError.DATA_USAGE_NOT_ENOUGH_ATTRIBUTES));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Needs setSupplementalsTableModel to have been called, since the model is used directly.
     */
    public Vector getTables() {
        return _tableModel.getTables();
    }

    public void refresh() throws Exception {
        setState(StepStateType.LOADED);
    }

    public void load() throws Exception {
        setState(StepStateType.LOADED);
    }
    
    /**
     * Nothing is prepared after validation, so this step never keeps the wizard from moving on.
     */
    public boolean postValidate(Vector valiadtions) throws Exception {
        return true;
    }
    
    /**
     * Toggles enabled and visible on every DM4JPage whose step type is DATA_STEP.
     */
    protected void enablePage(boolean b) {
        BaseWizard wiz = this.getparentWizardState().getWizard();
        int pageCount = wiz.getPageCount();
        DM4JPage page;
        WizardPage wizardPage;
        if(dm4jPageClass == null) {
            dm4jPageClass = this.classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage");
        }

        for(int iPage = 0; iPage < pageCount; iPage++) {
            wizardPage = wiz.getPageAt(iPage);
            if(dm4jPageClass.isInstance(wizardPage)) {
                page      = (DM4JPage)wizardPage;
                if(page.getStepType().equals(StepType.DATA_STEP)) {
                    page.setEnabled(b);
                    page.setVisible(b);
                } 
            }
        }
    }

    /**
     * A separate static cache from RelatedDataSourceState's, filled on the first enablePage call.
     */
    static Class dm4jPageClass;
    
    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so enablePage needs no checked
     * handling.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
