/*
 * Implements the last step of the file import wizard, which only shows a word-wrapped description
 * followed by a filler row. The description text comes from the resource key given to the
 * constructor. The step neither reads from nor writes to its FileImportFinishState, and init does
 * no work.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import javax.swing.JLabel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FileImportFinishState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * This class displays finish panel
 * of the import dialog wizard.
 *
 */
public class FileImportFinishPanel extends DM4JStep
{

    FileImportFinishState m_state;
    String m_panelDescriptionResourceKey;

    MultiLineLabel mlblStepDescription = new MultiLineLabel();
    JLabel lblFiller = new JLabel();


    /**
     * The key is stored before jbInit, which looks it up through ResourceUtilities.
     */
    public FileImportFinishPanel(FileImportFinishState state, String descriptionResourceKey)
        throws Exception
    {
        super(state);
        try{
            m_state = state;
            m_panelDescriptionResourceKey = descriptionResourceKey;
            jbInit();
        } catch(Exception e){
            throw e;
        }
    }

    private void jbInit(){

        int row = 0;

        //-----------add components--------
        mlblStepDescription.setText(ResourceUtilities.getUILabel(m_panelDescriptionResourceKey));
        mlblStepDescription.setPreferredAspectRatio(0.0f);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

	    // The description starts at row 0, column 0.
	    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row, 0, 4, 2, 1);

        // row+=2 sets row to 2, so the filler is placed at row 2, below the description.
        addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL, row+=2, 0, 1, 2, 1);
    }



    public void init() throws Exception
    {
    }

    /**
     * Re-runs the initialisation of this step.
     */
    public void reinit() throws Exception
    {
        init();
    }



}
