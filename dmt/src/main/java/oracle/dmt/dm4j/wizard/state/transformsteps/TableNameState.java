/*
 * Wizard step for a table name that takes its loading, defaults and checks from the view-name
 * step, adding only the rule that sets the step's state from the collected validation results.
 */
package oracle.dmt.dm4j.wizard.state.transformsteps;

import java.util.Vector;

import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

public class TableNameState extends ViewNameState {
    public TableNameState(WizardState caller, String name, StepType type) {
        super(caller, name, type);
    }

    /**
     * Runs the parent checks only when the list holds no errors yet, then sets VALIDATED or DIRTY
     * from the whole list, so errors added by earlier steps also leave this step DIRTY.
     */
    public void validate(Vector validations) throws Exception {
        // 1) check no errors present already
        if (!ValidationUtil.validationsContainsErrors(validations))
            // run parent validate
            super.validate(validations);

        // 2) set the state from the collected validations
        if (!ValidationUtil.validationsContainsErrors(validations))
            setState(StepStateType.VALIDATED);
        else
            setState(StepStateType.DIRTY);
    }

    public void refresh() throws Exception {
        super.refresh();
        loadDefaults();

    }

    /**
     * The parent load runs before loadDefaults, which only delegates to the parent, so the
     * parent's defaults are applied after its load.
     */
    public void load() throws Exception {
        super.load();
        loadDefaults();
    }

    protected void loadDefaults() throws Exception {

        super.loadDefaults();

    }

}
