/*
 * Wizard step state that records the schema chosen for an output table, starting with the
 * connected user's schema whenever the step is loaded or refreshed as new. A name is trimmed and
 * stored only when it differs, and the change marks a VALIDATED step DIRTY. validate adds no
 * checks of its own: it sets the step VALIDATED when the given vector holds no errors and DIRTY
 * otherwise.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class OutputTableState extends WizardStepState {

    /**
     * Selected Schema
     */
    protected StringBuffer m_schemaName = new StringBuffer(0);
    private static int ALL_COLUMNS = 1;
    private static int STRING_COLUMNS_ONLY = 1;
    private static int NUMBER_COLUMNS_ONLY = 1;

    public OutputTableState(WizardState parentWizardState, String name, StepType stepType) {
        super(parentWizardState, name, stepType);
    }
    
    protected void loadNew() throws Exception {
        loadDefaultSelectedSchemaName();
    }
    
    protected void loadDefaultSelectedSchemaName() throws Exception {
        String userSchema = DM4JConnectionManager.getUser();
        // Goes through the setter, so a null user leaves the name unchanged and a different user
        // marks a VALIDATED step dirty.
        setSelectedSchemaName(userSchema);
    }
    
    /**
     * Returns the selected schema name.
     * @return String
     */ 
    public String getSelectedSchemaName() {
        return m_schemaName.toString();
    }
    
    /**
     * Sets the schema name
     * @param schemaName String
     */ 
    public void setSelectedSchemaName(String schemaName) throws Exception {
        // The comparison uses the untrimmed argument, so " SALES" against a stored "SALES" counts
        // as a change and stores "SALES" again.
        if (schemaName != null && !schemaName.equals(m_schemaName.toString())) {
            if (getState() == StepStateType.VALIDATED) {
                setState(StepStateType.DIRTY);
            }
            m_schemaName =new StringBuffer((schemaName.trim()));
        }
    }
    
    /**
     * Validates this state
     */
    public void validate(Vector stateValidations) throws Exception {
        // The outcome depends only on errors already in the vector, which other checks put there,
        // since this step adds none.
        if (!ValidationUtil.validationsContainsErrors(stateValidations) ){
            setState(StepStateType.VALIDATED);
        }
        else{
            setState(StepStateType.DIRTY);
        }
    }

    protected void refreshNew() throws Exception {
        // Refreshing a new step resets the schema to the connected user's, replacing any other
        // choice.
        loadDefaultSelectedSchemaName();
    }

    protected void refreshOld() throws Exception {
    }
    
    protected void loadOld() throws Exception {
    }   

    public boolean preload() throws Exception {
        return true;
    }
    
    public boolean postValidate(Vector stateValidations) throws Exception {
      return true;  
    }
}
