/*
 * Finish panel for the discretize and normalize transforms. It stores the transform type and
 * passes it to the table-names dialog. jbInit stacks a wrapped step description, three hidden and
 * empty description labels, a filler and a Preview button at the bottom right. An
 * advanced-settings button is added between them only when the wizard was launched from the
 * activity guide, and that button opens TransformTableNamesDialog. Failures in the dialog cancel
 * the wizard.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.LaunchPoint;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;

public class DiscretizationFinishPanel extends FinishPanel
{
    /**
     * The two values accepted as m_type; DiscretizationFinishPage passes DISCRETIZE.
     */
    public static String DISCRETIZE = "discretize";
    public static String NORMALIZE = "normalize";
    MultiLineLabel mlblBBDescription;
    MultiLineLabel mlblNumBDescription;
    MultiLineLabel mlblCatBBDescription;
    JButton butSettings = new JButton();
    String m_type;

    public DiscretizationFinishPanel(FinishState state, String panelDescriptionResourceKey, String type) throws Exception
    {
        super(state);
        // m_type is read only when the settings dialog is opened.
        m_type = type;
        mlblBBDescription = new MultiLineLabel();
        mlblNumBDescription = new MultiLineLabel();
        mlblCatBBDescription = new MultiLineLabel();
        try
        {
            m_state = state;
            m_panelDescriptionResourceKey = panelDescriptionResourceKey;
            jbInit();
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    protected void jbInit()
    {
        int row = 0;

        mlblStepDescription.setText(ResourceUtilities.getUILabel(m_panelDescriptionResourceKey));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        // Every item in this column advances row twice: once inside the call and once on the next
        // line.
        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, GridBagConstraints.BOTH);
        row++;

        ////BB
        mlblBBDescription.setVisible(false);
        // Each of the three labels starts hidden with empty text, so anything that shows one must
        // also give it text.
        mlblBBDescription.setText("");
        mlblBBDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblBBDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, GridBagConstraints.BOTH);
        row++;

        ////NumB
        mlblNumBDescription.setVisible(false);
        mlblNumBDescription.setText("");
        mlblNumBDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblNumBDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, GridBagConstraints.BOTH);
        row++;

        ////CatB
        mlblCatBBDescription.setVisible(false);
        mlblCatBBDescription.setText("");
        mlblCatBBDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblCatBBDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, GridBagConstraints.BOTH);
        row++;
        //// Settings
      if(m_state.getparentWizardState().getBrowserContext().getLaunchPoint() == LaunchPoint.ACTIVITY_GUIDE){
        // An extra row gap comes before the settings button. Without an activity-guide launch, the
        // filler follows the description labels directly.
        row ++;
        int col=1;
        butSettings.setText(ResourceUtilities.getUILabel("SUMMARY_STEP_ADVANCE_SETTINGS"));
        butSettings.setMnemonic(ResourceUtilities.getUIMnemonic("SUMMARY_STEP_ADVANCE_SETTINGS"));
        butSettings.addActionListener(new ActionListener()
	        {
	            public void actionPerformed(ActionEvent e) { butSettings_actionPerformed(e); }
	        });
        // The button is anchored to the bottom right of its cell in column 1.
        addAnchoredComponent(butSettings, GriddedPanel.SIDE_RELATED_CONTROL, row++, col, GridBagConstraints.SOUTHEAST);
      }
        addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row++, 0, 2, 2, GridBagConstraints.BOTH);
        
        /* comments: A placeholder */
        row++;
        // An empty label in column 0 of the last row sits to the left of the Preview button in
        // column 1.
        addComponent(new JLabel(), GriddedPanel.COL1_LABEL, row, 0);
        butPreview.setText(ResourceUtilities.getUILabel("FINISH_STEP_PREVIEW"));
        butPreview.setMnemonic(ResourceUtilities.getUIMnemonic("FINISH_STEP_PREVIEW"));
        butPreview.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { butPreview_actionPerformed(e); } });
        addAnchoredComponent (butPreview, GriddedPanel.SIDE_RELATED_CONTROL, row++, 1, GridBagConstraints.SOUTHEAST);
    }

    public void init() throws Exception
    {
        // Adds nothing to the inherited initialisation.
        super.init();
    }
    
    protected void butSettings_actionPerformed (ActionEvent e)
    {
        try
        {
            // The dialog is owned by the wizard's dialog and receives the finish state and the
            // transform type.
            new TransformTableNamesDialog(getparentWizardState().getDialog(), m_state, m_type);
        }
        catch (Exception ex)
        {
        	// A failure to open the dialog cancels the whole wizard through doAbortCancel, which
        	// receives the exception.
        	m_state.getparentWizardState().doAbortCancel(ex);
        }
    }
}
