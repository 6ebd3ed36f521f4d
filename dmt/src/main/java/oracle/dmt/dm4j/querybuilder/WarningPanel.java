/*
 * Panel inside the warning dialog that shows the unsaved-view warning text and records the user's
 * choice in a shared WarningState. jbInit lays out the description and a filler row, then listens
 * to the parent dialog's actions, and each action sets the state's save flag.
 */
package oracle.dmt.dm4j.querybuilder;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

public class WarningPanel extends GriddedPanel {
    WarningDialog m_parentDialog;
    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblFiller = new JLabel();
    WarningState m_state;    

    public WarningPanel(
        WarningDialog parentDialog, 
        WarningState state
    ) throws Exception{
        super();
        try {
            // Both fields must be set before jbInit, which registers a listener on the parent
            // dialog and writes to the state.
            m_state = state;
            m_parentDialog = parentDialog;
            jbInit();
        } catch (Exception e) {
            throw e;
        }
    }

    private void jbInit() throws Exception {
        int rowIndex = 0;

        mlblStepDescription.setText(
            ResourceUtilities.getUILabel("CREATE_VIEW_WARNING_DESCRIPTION"));
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

        // add first row of panel
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC,
                           rowIndex++, 0,
                           GridBagConstraints.HORIZONTAL, 1, 1);
        
        // Filler in the second row, spanning two columns below the description.
        addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL,
                           rowIndex, 0,
                           GridBagConstraints.HORIZONTAL, 2, 1);
        
        addOKHelpCancelListeners();     
    }

    protected void addOKHelpCancelListeners() {

        m_parentDialog.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_parentDialog_actionPerformed(e);
            }
        });         
    }

    protected void m_parentDialog_actionPerformed(ActionEvent e) {

        String actionCommand = e.getActionCommand();
        // The command is compared by reference, so only the same String instance as the literal
        // "ok" sets save to true; every other action, Cancel included, sets it to false.
        if ("ok" == actionCommand) {
            m_state.setSave(true);
        } else {
            m_state.setSave(false);
        }
    }
}
