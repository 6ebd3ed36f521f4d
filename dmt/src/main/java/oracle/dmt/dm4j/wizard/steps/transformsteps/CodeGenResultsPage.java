/*
 * Wizard page that shares one CodeGenResultsState between a progress panel and a details panel.
 * Only one of the two is visible at a time. Switching panels updates the interactive area, the
 * step panel and the validate listener together, then nudges the dialog size so it redraws. Each
 * load returns to the progress panel before both panels load.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CodeGenResultsState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class CodeGenResultsPage extends DM4JPage {

  private CodeGenResultsPanel                   m_progressPanel;
  private CodeGenResultsDetailsPanel            m_detailsPanel;
  private CodeGenResultsState                   m_state;
  

  public CodeGenResultsPage(WizardState parent, StepType type) throws Exception {
    super(parent);
    setStepType(type);
    // Must run before the next lines, which use the panel and the state that create builds.
    create(parent);
    m_stepPanel = m_progressPanel;
    setWizardStepState(m_state);
    m_state.registerResultsHelpTopic(this.getContent());
  }

  private void create(WizardState parent) throws Exception {

    setLabel(ResourceUtilities.getUILabel("CODE_GEN_RESULTS_STEP_NAME"));
    setImage(parent.getImage());
    m_state = new CodeGenResultsState(parent, "CODE_GEN_RESULTS_STEP_NAME",
                                              getStepType());              
    // Registers this page's state with the parent wizard under the page's step type.
    parent.addStep(getStepType(), m_state);

    m_progressPanel = new CodeGenResultsPanel(this, m_state);
    m_detailsPanel = new CodeGenResultsDetailsPanel(m_state);
    
    setInteractiveArea(m_progressPanel);        
    // The progress panel is the initial validate listener.
    addWizardValidateListener((CodeGenResultsPanel)getInteractiveArea());    
  }
  
  public boolean getCanAdvance() {
    return m_state.getCanAdvance();
  }
  
  public boolean getCanGoBack() {
    return m_state.getCanGoBack();
  }
  
  public void showDetailsPanel() {
    try {
      m_progressPanel.setVisible(false);
      m_detailsPanel.setVisible(true);
      setInteractiveArea(m_detailsPanel);
      CodeGenResultsDetailsPanel oldlsr = (CodeGenResultsDetailsPanel)getInteractiveArea();      
      m_stepPanel = m_detailsPanel;
      addWizardValidateListener(oldlsr);
      // force the dialog to repaint itself
      SwingUtilities.invokeLater(new Resizer(getparentWizardState().getDialog()));
    }
    catch(Exception e){
      e.printStackTrace();
    }  
  }
  
  public void showProgressPanel() {
    try {
      m_progressPanel.setVisible(true);
      m_detailsPanel.setVisible(false);
      setInteractiveArea(m_progressPanel);
      CodeGenResultsPanel oldlsr = (CodeGenResultsPanel)getInteractiveArea();
      m_stepPanel = m_progressPanel;
      addWizardValidateListener(oldlsr);
      // force the dialog to repaint itself
      SwingUtilities.invokeLater(new Resizer(getparentWizardState().getDialog()));
    }
    catch(Exception e){
      e.printStackTrace();
    }  
  }

  public void load() throws Exception {
  
    // Each time the page loads, it starts again on the progress panel.
    if (m_detailsPanel.isVisible()) {
      showProgressPanel();
    }
    
    m_progressPanel.load();
    m_detailsPanel.load();
  }

  /**
   * Widens the dialog by one pixel and then restores its size, which forces a new layout and
   * repaint.
   */
  class Resizer extends Thread {
    JDialog parent;
    Resizer(JDialog parent) {
      super();
      this.parent = parent;
    }
    public void run() {
        Dimension size = parent.getSize();
        parent.setSize(new Dimension(size.width + 1,  size.height));
        parent.setSize(size);
    }
  }  
}
