/*
 * Builds the last step of the context-index wizard: a description whose text comes from the
 * resource key given to the constructor, and a Settings button. Clicking the button creates a
 * CreateContextIndexSettingsDialog over the wizard's dialog with this step's state, and any
 * exception from it aborts the wizard through doAbortCancel. init does nothing, so reinit has no
 * effect.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.CreateContextIndexFinishState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class CreateContextIndexFinishPanel extends DM4JStep
{
    CreateContextIndexFinishState m_state;

    String m_panelDescriptionResourceKey;
    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JButton butSettings = new JButton();
    JLabel lblFiller = new JLabel();


    public CreateContextIndexFinishPanel(CreateContextIndexFinishState state, 
       String panelDescriptionResourceKey) throws Exception
    {
        super(state);
        try
        {
            m_state = state;
            // The key must be set before jbInit, which reads it for the description text.
            m_panelDescriptionResourceKey = panelDescriptionResourceKey;
            jbInit();
        }
        catch (Exception e)
        {
            throw e;
        }
    }


    private void jbInit()
    {

         // row number.
         int rownum = 0;

         mlblStepDescription.setText(ResourceUtilities.getUILabel(m_panelDescriptionResourceKey));
         mlblStepDescription.setPreferredAspectRatio(0.0f);
         mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
         addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, rownum, 0, 4, 2, 1);

         // Leaves row 1 blank, so the button goes on row 2 and the filler on row 3.
         rownum = (rownum + 1) + 1; // increment row counter and add a blank row

         butSettings.setText(ResourceUtilities.getUILabel("CONTEXTINDEX_FINISH_STEP_SETTINGS"));
         butSettings.setMnemonic(ResourceUtilities.getUIMnemonic("CONTEXTINDEX_FINISH_STEP_SETTINGS"));
         butSettings.setEnabled(true);

         butSettings.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                butSettings_actionPerformed(e);
            }
         });
         addComponent(butSettings, GriddedPanel.COL1_INDENTED1_CONTROL, rownum++, 0);

         // The filler fills the row below the button.
         addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, rownum, 0, 1, 2, 1);
    }

    public void init() throws Exception
    {     
    }

    /**
     * Prepares this panel to be re-initialized. Any data loaded from a previously run script should
     * be loaded again
     */
    public void reinit() throws Exception
    {
        this.init();
    } // reinit

    protected void butSettings_actionPerformed(ActionEvent e)
    {
        try {
           // The dialog is created without keeping a reference, so no result is read from it here.
           new CreateContextIndexSettingsDialog(getparentWizardState().getDialog(), m_state);
        }
        catch (Exception ex)
        {
            // Any failure while creating the settings dialog aborts the whole wizard instead of
            // just this step.
            m_state.getparentWizardState().doAbortCancel(ex);
        }
    }


} // CreateContextIndexFinishPanel
