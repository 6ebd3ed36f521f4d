/*
 * Dialog panel that asks for a package name and, on OK, stores it in the FinishState, validates it
 * and then builds the transform through the wizard state. jbInit lays out the description, one
 * label/field row and a filler, registers a listener on the parent dialog and loads the current
 * name. The name held when the panel loads is kept in m_packageName so Cancel can put it back. OK
 * writes the field text into the state before validating, so validation sees the typed name, and
 * any error during OK goes to the parent wizard state's doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UpperCaseTextField;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;

/**
 * PackageSettingsPanel is the panel that collects information about the Package Name
 */
public class PackageSettingsPanel extends GriddedPanel {
  FinishState m_state;
  DM4JDialog m_parentDialog;
  /**
   * Name the state held when the panel loaded; restorePriorState writes it back on Cancel.
   */
  String m_packageName;

  GridBagLayout gridBagLayout = new GridBagLayout();
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  MultiLineLabel mlblFormatHint = new MultiLineLabel();
  JLabel lblPackageName = new JLabel();
  JTextField txtPackageName = new UpperCaseTextField();
  JLabel lblFiller = new JLabel();

  public PackageSettingsPanel(DM4JDialog parent, FinishState state) throws Exception {
    try {
      m_parentDialog = parent;
      m_state = state;
      // Replaces the UpperCaseTextField from the field initializer with a plain JTextField before
      // jbInit links the label to it and adds it, so this is the field the panel shows and reads.
      txtPackageName = new JTextField();
      jbInit();
    } catch (Exception e) {
      throw e;
    }
  }

  private void jbInit() throws Exception  {
    int row = 0;

    mlblStepDescription.setText(
      ResourceUtilities.getUILabel("PACKAGE_SETTINGS_DESCRIPTION")
                        );
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    addFilledComponent(mlblStepDescription, TOP_DESC,
                       row++, 0, 2, 1, GridBagConstraints.BOTH);
    
    lblPackageName.setText(
      ResourceUtilities.getUILabel("PACKAGE_SETTINGS_PACKAGE_NAME")
               );
    lblPackageName.setDisplayedMnemonic(
      ResourceUtilities.getUIMnemonic("PACKAGE_SETTINGS_PACKAGE_NAME")
                              );
    lblPackageName.setLabelFor(txtPackageName);
    
    // The parent dialog gives the package name field focus first.
    m_parentDialog.setInitialFocus(txtPackageName);
    
    addComponent(lblPackageName, COL1_LABEL,
                 row, 0);
    addFilledComponent(txtPackageName, COL_VALUE,
                       row++, 1);
   
    addFilledComponent(lblFiller, COL1_LABEL,
                    row, 0, 2, 2, GridBagConstraints.BOTH);
    
    // Fixes the name field's preferred size at 260 by 20.
    setPreferredSize(new JComponent[]{txtPackageName}, 260,
                              20);

    addOKHelpCancelListeners();
    // loadState on the next line calls savePriorState again, so m_packageName ends up holding the
    // state's name either way.
    savePriorState();
    loadState();
  }

  // get current state and save it in case of cancel
  protected void loadState() { 
    savePriorState();
    txtPackageName.setText(m_state.getComponentName());
  }
  
  // save current state so we can restore it if the user cancels
  protected void savePriorState() {
    m_packageName = m_state.getComponentName();
  }
  
  // restore original state
  protected void restorePriorState() {
    m_state.setComponentName(m_packageName);
  }
  
  // save current state
  protected void processUserInput() {
    m_state.setComponentName(txtPackageName.getText());
  }
  
  protected void addOKHelpCancelListeners() {
    // add listeners which the parent will call upon its button actions
    m_parentDialog.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
          m_parentDialog_actionPerformed(e);
        }
    });
  }
  
  /**
   * Perform actions when parent dialog's buttons are pressed
   * @param e ActionEvent
   */
  protected void m_parentDialog_actionPerformed(ActionEvent e) {
    // handle custom actions which the parent dialog raises upon user button click
    String cmd = e.getActionCommand();
    // Order on OK: the typed name goes into the state, validatePackageName returns messages,
    // displayValidations shows them and may cancel the DM4JEvent, and construct runs only if the
    // event was not cancelled.
    if ("ok" == cmd) { // Apply or ok
       Vector msgs = null;
       try {
         processUserInput();
         msgs = m_state.validatePackageName();
         // The cast relies on the parent dialog raising a DM4JEvent for its button actions.
         DM4JEvent ev = (DM4JEvent)e;
         DialogUtilities.displayValidations(msgs, ev, m_parentDialog);
         if(!ev.isCancelled()) {
          m_state.getTransformWizardState().construct();
         }
       } catch (Exception ex) { 
         // An exception from input handling, validation or construct goes to doAbortCancel instead
         // of propagating to the dialog.
         m_state.getparentWizardState().doAbortCancel(ex);
       }
    } else if ("cancel" == cmd) { // Cancel
        // Writes back the name saved at load time, undoing any name processUserInput stored during
        // an OK that validation cancelled.
        restorePriorState();
    }
  }
}
