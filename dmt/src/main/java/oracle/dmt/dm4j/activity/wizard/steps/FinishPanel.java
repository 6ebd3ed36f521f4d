/*
 * Builds the last wizard page: HTML instructions, a run-immediately check box kept in step with
 * FinishState, and, for build-activity wizards only, an advanced settings button. Only the
 * two-argument constructor stores the state and lays out the page. init and reinit copy the
 * state's run-now flag into the box, and the listeners write user changes straight back to that
 * state.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import oracle.dmt.dm4j.DM4JListResourceBundle;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.wizard.AdvancedSettingsDialog;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.FinishState;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Wizard finish page panel.
 */
public class FinishPanel extends DM4JStep {

    private String m_panelDescriptionResourceKey;
    private JLabel lblStepDescription = new JLabel();

    /**
     * Button used to show advance settings dialog.
     */
    private JButton butSettings = new JButton();

    /**
     * Checkbox used to choose to run activity immediately or not.
     */
    private JCheckBox chkRunNow = new JCheckBox();

    /**
     * Filler label for the left side control for better layout.
     */
    private JLabel lblFiller = new JLabel();

    /**
     * State object for the panel.
     */
    private FinishState m_state = null;

    public FinishPanel(FinishState state) {
        super(state);
    }


    /**
     * Exceptions from jbInit are rethrown unchanged to the caller.
     */
    public FinishPanel(FinishState state, String resourceKeyPrefix) throws Exception {
        super(state);
        try {
            m_state = state;
            m_panelDescriptionResourceKey = resourceKeyPrefix;
            jbInit();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * The parent wizard state's type picks both the instruction text and whether the settings
     * button is added, so build and non-build wizards share the rest of this layout.
     */
    protected void jbInit() {
        int yIndex = 0;
        int labelXIndex = 0;


        //get DM4JListResourceBundle
        DM4JListResourceBundle bundle = 
            BrowserUtils.getActivityBundleInstance();

        String panelDescription;

        //set description for step panel
        if (getparentWizardState() instanceof BuildActivityWizardState)
            panelDescription = 
                    DM4JResourceUtilities.getActivityUIString("FINISH_PAGE_INSTRUCTIONS_BUILD");
        else
            panelDescription = 
                DM4JResourceUtilities.getActivityUIString("FINISH_PAGE_INSTRUCTIONS");

        panelDescription = 
                DM4JResourceUtilities.wrapInHTML(panelDescription);
        this.lblStepDescription.setText(panelDescription);

        this.addFilledComponent(this.lblStepDescription, GriddedPanel.TOP_DESC,
                                yIndex++, labelXIndex, 2, 1, 1);

        // The instructions take row 0 across two columns; these two increments leave rows 1 and 2
        // empty and place the check box on row 3.
        yIndex++;
        yIndex++;

        // add check box for run immediately
        chkRunNow.setText(bundle.getStringNoMnemonic("FINISH_STEP_RUN_IMMEDIATE"));
        chkRunNow.setMnemonic(bundle.getMnemonic("FINISH_STEP_RUN_IMMEDIATE"));
        chkRunNow.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    chkRunNow_actionPerformed(e);
                }
            });
        this.addAnchoredComponent(chkRunNow, GriddedPanel.COL2_LABEL, yIndex,
                                  labelXIndex, 17);

        int left = 0;
        int fillerXWidth = 2;
        // The filler shares row 3 with the check box and spans two columns and two rows.
        this.addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, yIndex,
                                left, fillerXWidth, 2, 1);

        // Skips to row 5 for the settings button, which sits in column 1.
        yIndex++;
        yIndex++;

        if (getparentWizardState() instanceof BuildActivityWizardState) {
            int labelXIndexBut = 1;
            // add advance settings button
            butSettings.setText(bundle.getStringNoMnemonic("FINISH_STEP_ADVANCE_SETTINGS"));
            butSettings.setMnemonic(bundle.getMnemonic("FINISH_STEP_ADVANCE_SETTINGS"));
            butSettings.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        butSettings_actionPerformed(e);
                    }
                });


            this.addAnchoredComponent(butSettings,
                                      GriddedPanel.SIDE_RELATED_CONTROL,
                                      yIndex, labelXIndexBut, 14);
        }
    }

    public void init() throws Exception {
        // Copies the state's flag into the box. reinit does the same, so revisiting the page shows
        // the state's current value.
        chkRunNow.setSelected(m_state.isRunNow());
    }

    public void reinit() throws Exception {
        init();
    }


    /**
     * Action listener for the button, call advance settings.
     * 
     * @param e action event
     */
    protected void butSettings_actionPerformed(ActionEvent e) {
        try {
            // The dialog is checked for cancellation right after it is constructed, and any
            // outcome other than cancel marks the settings as changed. Any exception aborts the
            // whole wizard through the parent state.
            AdvancedSettingsDialog dialog =
                new AdvancedSettingsDialog(getparentWizardState().getDialog(), m_state);
            if (!dialog.isCancelled()) {
                //set the flag to true if user changed the settings
                m_state.setSettingsChanged(true);
            }
        } catch (Exception ex) {
            m_state.getparentWizardState().doAbortCancel(ex);
        }
    }


    /**
     * Handles the actionPerformed events for the Run Now check box.
     * 
     * @param e ActionEvent
     */
    protected void chkRunNow_actionPerformed(ActionEvent e) {
        // The state is updated on every toggle.
        m_state.setRunNow(chkRunNow.isSelected());
    }
}
