/*
 * Final wizard step of a transform, offering a Preview button that rebuilds the transform model
 * and then opens a preview dialog over it. The constructor that takes a resource key stores the
 * state and builds the layout, with the description text looked up from that key. The constructor
 * that takes only the state calls super and nothing else, so m_state stays null and no components
 * are added. Handlers for the stored-procedure option write the choice to FinishState and enable
 * or open the package settings dialog. Failures go to the parent wizard state's doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FinishState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

//------------------------------------------------------------------------------
public class FinishPanel extends DM4JStep {
  protected FinishState m_state = null;
  /**
   * Resource key for the description text, supplied by the two-argument constructor.
   */
  protected String      m_panelDescriptionResourceKey;
  protected MultiLineLabel mlblStepDescription     = new MultiLineLabel();
  protected JButton       butPreview               = new JButton();  
  protected JButton       butShowSQL               = new JButton();
  protected JButton 	  butProcedureSettings 	   = new JButton();
  protected JCheckBox 	  cboxGenerateProc	   	   = new JCheckBox();
  protected JLabel        lblProcName			   = new JLabel();
  protected JTextField 	  txtProcName			   = new JTextField();
  protected JLabel        lblFiller                = new JLabel(); 
  //----------------------------------------------------------------------------
  public FinishPanel(FinishState state)
  {
   // Leaves m_state and m_panelDescriptionResourceKey null and adds no components.
   super(state); 
  }
  //----------------------------------------------------------------------------
  public FinishPanel(FinishState state, String panelDescriptionResourceKey) throws Exception {
    super(state);
    
    try
    {
        m_state                         = state;
        m_panelDescriptionResourceKey   = panelDescriptionResourceKey;

        jbInit();        
    }
    catch(Exception e)
    {
        throw e;
    }
  }
  
  //------------------------------------------------------------------------------
  protected void jbInit() {
        
    
    // Row trace: the description goes on row 0, and the pre-increment skips row 1, putting the
    // filler on row 2. The pre-increment before the spacer then puts the spacer on row 4, and the
    // Preview button also goes on row 4, after which row becomes 5.
    int row = 0;
    
    // add step description (key passed to the constructor)
    mlblStepDescription.setText(ResourceUtilities.getUILabel(m_panelDescriptionResourceKey));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    
    // add step description
    addFilledComponent(mlblStepDescription,GriddedPanel.TOP_DESC,row++, 0, 2, 1, 1);

    // add filler
    ++row;
    addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL,row++, 0, 2, 2, 1);

    // add spacer in front of the button
    addComponent(new JLabel(), GriddedPanel.COL1_LABEL, ++row, 0);
    
    // add buttons
    butPreview.setText(ResourceUtilities.getUILabel("FINISH_STEP_PREVIEW"));
    butPreview.setMnemonic(ResourceUtilities.getUIMnemonic("FINISH_STEP_PREVIEW"));
    butPreview.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            butPreview_actionPerformed(e);
        }
    });
    // The button is placed in column 1 on the same row as the empty spacer label in column 0.
    addAnchoredComponent(butPreview, GriddedPanel.SIDE_RELATED_CONTROL, row++, 1,14);
    
    
   } 
//------------------------------------------------------------------------------ 
  public void init() throws Exception 
  {
  }

//------------------------------------------------------------------------------
    public void reinit() throws Exception {
        init();
    }
   
//------------------------------------------------------------------------------   
  protected void butPreview_actionPerformed(ActionEvent e)
    {
    try
    {
        // 1. build Transform to get the latest version of Transform Model
        m_state.getTransformWizardState().construct();

        // construct runs first so that the preview dialog reflects the current settings of all
        // steps rather than an earlier model.
        new FinishPreviewDialog(getparentWizardState().getDialog(),  m_state.getparentWizardState());
    }
        catch(Exception ex)
        {
            // Any failure, from construct or from building the dialog, goes to the wizard's abort
            // handling.
            m_state.getparentWizardState().doAbortCancel(ex);
        }
   }

    
    protected void cboxGenerateProc_actionPerformed(ActionEvent e)
    {
        // The flag in state and the enabled state of the settings button are set together, so the
        // procedure settings can only be opened while generation is selected.
        if(cboxGenerateProc.isSelected())
        {
            m_state.setGenerateStoredProcedure(true);
            butProcedureSettings.setEnabled(true);
        }
        else
        {
            m_state.setGenerateStoredProcedure(false);
            butProcedureSettings.setEnabled(false);
        }
    }
    
    protected void butProcedureSettings_actionPerformed(ActionEvent e)
    {
        try
        {
            // The dialog receives the FinishState itself, so any settings it changes apply to this
            // state.
            new PackageSettingsDialog(getparentWizardState().getDialog(), m_state);
        }
        catch(Exception ex)
        {           
                m_state.getparentWizardState().doAbortCancel(ex);          
        }
    }
    
//------------------------------------------------------------------------------  
  
}
