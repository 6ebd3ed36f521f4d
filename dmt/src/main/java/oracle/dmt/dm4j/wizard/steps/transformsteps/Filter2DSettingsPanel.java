/*
 * Wizard step that lets the user enter a filter condition for the selected table, either by typing
 * it or by building it in the Expression Builder. The condition text moves between the text field
 * and Filter2DSettingsState: init, reinit and clear copy it from state into the field, and
 * processUserInput copies it back. The "..." button passes the schema and table of the wizard's
 * DataState, together with the current text, to a modal ExpressionBuilderDialog. After the dialog
 * closes, the returned expression replaces the field text and is saved to state at once. Failures
 * are passed to the parent wizard state's doAbortCancel instead of being thrown.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.expressionbuilder.ExpressionBuilderDialog;
import oracle.dmt.dm4j.expressionbuilder.Filter2DContext;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.commonsteps.DataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.Filter2DSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

//------------------------------------------------------------------------------
public class Filter2DSettingsPanel extends DM4JStep {
  /**
   * May be null, in which case loading and saving the condition are both skipped.
   */
  Filter2DSettingsState m_state = null;
  MultiLineLabel  mlblStepDescription       = new MultiLineLabel();
  JLabel          lblCondition              = new JLabel();
  JTextField      txtCondition              = new JTextField();
  JButton         butMore                   = new JButton();
  JButton         butValidate               = new JButton();
  JLabel          lblFiller                 = new JLabel(); // dummy label for filler
 
  //----------------------------------------------------------------------------
  public Filter2DSettingsPanel(Filter2DSettingsState state) throws Exception {
    super(state);
    try
    {
        m_state=state;        
        jbInit();
    }
    catch(Exception e)
    {
        throw e;
    }
  }
  
    //------------------------------------------------------------------------------
  private void butMore_actionPerformed(ActionEvent e)
  {
     try{         
         
         // build parameters for Expression Builder
         // 1. get schema and table name
         DataState ds =(DataState) m_state.getDataState();
         // The schema and table come from the wizard's data step, so that step must already hold a
         // selection when the builder opens.
         String schema = ds.getSelectedSchemaName();
         String table= ds.getSelectedTableName();
     
         String condition =   txtCondition.getText() ;// current condition
         // Seeds the builder with the text currently in the field, including edits that have not
         // been saved to state yet.
         Filter2DContext ays_context = new Filter2DContext(schema,table,condition);
         // launch Expression Builder
         ExpressionBuilderDialog myDialog = new ExpressionBuilderDialog(ays_context);
         myDialog.setModal(true);
         // Because the dialog is modal, this call blocks until the user closes it, and only then
         // is the expression read below.
         myDialog.setVisible(true);         
         // Get the expression from the Expression Builder
         String expression = myDialog.getExpression();         
         // Set the expression value in the UI
         txtCondition.setText(expression);    
         
         // Saves the builder result to state immediately, so the user does not have to leave the
         // step for it to be stored.
         this.processUserInput();
         
    }catch (Exception ex){
        // Any failure, such as a state that is not a DataState, is handed to the wizard's abort
        // handling.
        this.getparentWizardState().doAbortCancel(ex);
    } 
     
  }
  
   //------------------------------------------------------------------------------
  private void butValidate_actionPerformed(ActionEvent e)
  {
     try{         
         this.processUserInput();         
    }catch (Exception ex){
        this.getparentWizardState().doAbortCancel(ex);
    } 
     
  }
  
  //------------------------------------------------------------------------------  
  private void jbInit() throws Exception 
  {        
    String stepDesc = ResourceUtilities.getUILabel("FILTER2D_SETTINGS_STEP_DESCRIPTION");
    String builder = ResourceUtilities.getUILabel("FILTER2D_SETTINGS_BUILDER");
    int    builderMn = ResourceUtilities.getUIMnemonic("FILTER2D_SETTINGS_BUILDER");
        
    int row = 0;
    
    // add step description
    mlblStepDescription.setText(stepDesc);
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    // Row 0 holds the description; row 1 holds the label, the condition field and the "..."
    // button; row 2 holds the filler.
    addFilledComponent(mlblStepDescription,GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);        
 
    lblCondition.setText(builder);
    lblCondition.setDisplayedMnemonic(builderMn);
    // Linking the label makes its mnemonic move focus to the condition field.
    lblCondition.setLabelFor(txtCondition);   
    addComponent(lblCondition,GriddedPanel.COL1_INDENTED1_LABEL, row, 0);
    addFilledComponent(txtCondition,GriddedPanel.COL_VALUE, row, 1);    
    
     butMore.setText("...");
    butMore.setMnemonic('.');
    butMore.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butMore_actionPerformed(e);
        }
      });     
    // The button sits in column 2, to the right of the field, and row moves on to the filler row.
    addFilledComponent(butMore,GriddedPanel.COL_VALUE, row++, 2);
    
    
    // add filler
    addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL,row++, 0, 4, 2, 1);
    
  }
//------------------------------------------------------------------------------ 
  public void focusOnErrorField(Vector messages){}  
//------------------------------------------------------------------------------
  public void init() {    
    // Called by the wizard framework and by reinit; it only refreshes the field from state.
    loadDefaultValues();
  }
    
//------------------------------------------------------------------------------
    public void reinit(){
        init();
    }
 
//------------------------------------------------------------------------------ 
  /** Sets the defaults for this page. */
  protected void loadDefaultValues()
  {
    if(m_state!=null){      
        String condition= m_state.getCondition();             
        // Overwrites whatever is in the field, so clear and reinit discard unsaved edits.
        txtCondition.setText(condition);
    }
    
  }

//------------------------------------------------------------------------------
  public void clear()
  {
    loadDefaultValues();
  }
  
//------------------------------------------------------------------------------
  protected void processUserInput(){
    try{
        if(m_state!=null){            
            // Stores the raw field text with no validation here; an empty field stores an empty
            // condition.
            m_state.setCondition(txtCondition.getText());
        }
    }
        catch(Exception ex)
        {         
            this.getparentWizardState().doAbortCancel(ex);
        }
  }
    
//------------------------------------------------------------------------------  
  
}
