/*
 * Wizard step state for the normalization page, holding a choice between min-max and z-score that
 * the two setters keep mutually exclusive. Its load, refresh and validation hooks do no work, and
 * preload always reports true. enablePage scans the parent wizard's pages and enables and shows,
 * or disables and hides, each DM4JPage whose step type is the normalization step.
 */
package oracle.dmt.dm4j.wizard.state.miningsteps;

import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.wizard.state.minings.WizardState;
import oracle.dmt.dm4j.wizard.state.minings.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class NormalizationState extends WizardStepState {
    private boolean m_hidePage = true;
    /**
     * Min-max is the starting choice; each setter assigns one flag and the negation to the other,
     * so exactly one of the two is true.
     */
    private boolean m_minMaxSelected = true;
    private boolean m_zscoreSelected = false;

    public NormalizationState(WizardState parentWizardState, String name, StepType stepType) {
        super(parentWizardState, name, stepType);
        m_minMaxSelected = true;
        m_zscoreSelected = false;
    }

    public NormalizationState(WizardState parentWizardState, String name, StepType stepType, boolean hidePage) {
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
        loadNew();
    }
    
    public void validate(Vector stateValidations) throws Exception {
    }
    
    protected void loadNew() throws Exception {
        WizardStepState algorithmStepState = (WizardStepState)getparentWizardState().getStep(StepType.ALGORITHM_STEP);
    }

    public void setMinMaxSelected(boolean minMaxSelected) {
        // Passing false selects z-score instead: setMinMaxSelected(false) leaves min-max false and
        // z-score true.
        m_minMaxSelected = minMaxSelected;
        m_zscoreSelected = !m_minMaxSelected;
    }
    
    public void setZScoreSelected(boolean zscoreSelected) {
       m_zscoreSelected = zscoreSelected;
       m_minMaxSelected = !m_zscoreSelected;
     }
    
    public boolean isMinMaxSelected() {
        return m_minMaxSelected;
    }
    
    public boolean isZScoreSelected() {
        return m_zscoreSelected;
    }
    
    /**
     * Cache of the DM4JPage class shared by all instances; the nested assignment in enablePage
     * fills it on first use.
     */
    static Class dm4jPageClass;
    
    protected void enablePage(boolean enabled) {
        BaseWizard wizard = getparentWizardState().getWizard();
        
        int length = wizard.getPageCount();
        Object stepTypeObject = null;
        // The class is resolved by name only while the cache is null; later calls reuse the cached
        // value.
        Class dm4jPageClazz = dm4jPageClass == null?dm4jPageClass = classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage"):dm4jPageClass;
        DM4JPage dm4jPage = null;
        WizardPage wPage = null;
        
        
        for (int i = 0; i < length; i++) {
              wPage= wizard.getPageAt(i);
              // Pages of other types are skipped before the cast, so the cast below cannot fail.
              if (dm4jPageClazz.isInstance(wPage)) {
                  dm4jPage = (DM4JPage)wPage;
                  stepTypeObject = dm4jPage.getStepType();
                  if (((StepType)stepTypeObject).equals(StepType.NORMALIZATION_STEP)) {
                      // Enabled and visible follow the same flag, so a disabled page is hidden as
                      // well.
                      wPage.setEnabled(enabled);
                      wPage.setVisible(enabled);                      
                  }
             }
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // Turns the checked exception into an Error, so callers need no handler.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
}
