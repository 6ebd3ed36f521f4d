/*
 * Wizard step state for the numeric discretization page that holds no settings: its load, refresh
 * and validation hooks do nothing and preload always returns true. Its one working method,
 * enablePage, walks the parent wizard's pages and sets enabled and visible together on each
 * DM4JPage whose step type is the numeric discretization step.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class NumDiscretizationState extends WizardStepState {

    private boolean m_hidePage = true;

    public NumDiscretizationState(WizardState parentWizardState, String name, StepType stepType) {
        super(parentWizardState, name, stepType);
    }

    public NumDiscretizationState(WizardState parentWizardState, String name, StepType stepType, boolean hidePage) {
        super(parentWizardState, name, stepType);
        m_hidePage = hidePage;
    }

    protected void refreshNew() throws Exception {
    }

    protected void refreshOld() throws Exception {
    }

    public boolean preload() throws Exception {
        return true;
    }

    protected void loadOld() throws Exception {
    }

    protected void loadNew() throws Exception {
    }

    public void validate(Vector stateValidations) throws Exception {
    }
    
    /**
     * Cache of the DM4JPage class, filled on the first enablePage call and shared by all
     * instances.
     */
    static Class dm4jPageClass;

    protected void enablePage(boolean enabled) {
        BaseWizard wizard = getparentWizardState().getWizard();

        int length = wizard.getPageCount();
        Object stepTypeObject = null;
        Class dm4jPageClazz = dm4jPageClass == null ? dm4jPageClass =
                                                      classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage") :
                              dm4jPageClass;
        DM4JPage dm4jPage = null;
        WizardPage wPage = null;


        // Every page is checked, so if several pages carry this step type, all of them are
        // toggled.
        for (int i = 0; i < length; i++) {
            wPage = wizard.getPageAt(i);
            if (dm4jPageClazz.isInstance(wPage)) {
                dm4jPage = (DM4JPage)wPage;
                stepTypeObject = dm4jPage.getStepType();
                // Only pages of the numeric discretization step change; all other pages keep their
                // enabled and visible settings.
                if (((StepType)stepTypeObject).equals(StepType.NUM_DISC_STEP)) {
                    wPage.setEnabled(enabled);
                    wPage.setVisible(enabled);
                }
            }
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // Rethrown as an unchecked error so the static helper needs no throws clause.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
