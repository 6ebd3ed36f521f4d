/*
 * Wizard step that shows the attribute list held in FilterXnlAttrListState and saves the user's
 * selection back to it. The constructor loads the list data through init before jbInit lays out
 * the description and a scrollable list. clear and reinit reload the list from state, which resets
 * the selection. processUserInput copies the currently selected items, in list order, to the state
 * as an Object array. Failures are handed to the parent wizard state's doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FilterXnlAttrListState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

//------------------------------------------------------------------------------
public class FilterXnlAttrListPanel extends DM4JStep {
  FilterXnlAttrListState m_state = null;
  MultiLineLabel  mlblStepDescription       = new MultiLineLabel();
  JList           m_lstAttrs                = new JList();
                  
  //----------------------------------------------------------------------------
  public FilterXnlAttrListPanel(FilterXnlAttrListState state) throws Exception {
    super(state);
    
    try
    {
        m_state=state;
        
        // List data is loaded before layout; setListData only needs the JList itself, so this
        // order works.
        init();                
        jbInit();
    }
    catch(Exception e)
    {
        throw e;
    }
  }
  
  //------------------------------------------------------------------------------
  private void jbInit() throws Exception {    
    int row = 0;
    
    // add step description
    mlblStepDescription.setText(ResourceUtilities.getUILabel("FILTER_XNL_ATTRLIST_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription,GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);
    
    // add list of atributes
    m_lstAttrs.setBorder(BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
    // Wrapping the list in a scroll pane lets long attribute lists scroll inside the fixed panel
    // area.
    addFilledComponent(new JScrollPane(m_lstAttrs), GriddedPanel.COL1_LABEL, row++, 0, 4, 2, 1);
  }
//------------------------------------------------------------------------------ 
  public void focusOnErrorField(Vector messages){}  
//------------------------------------------------------------------------------
  public void init() {    
    loadValues();
  }
    
//------------------------------------------------------------------------------
    public void reinit(){
        init();
    }
  
//------------------------------------------------------------------------------ 
  /** Sets the defaults for this page. */
  protected void loadValues(){
     
     
    // With a null state or a null attribute list the JList keeps its previous contents, which is
    // empty on first load.
    if(m_state != null && m_state.getAttributeList()!=null)
    {               
        // attribute list
        m_lstAttrs.setListData(m_state.getAttributeList().toArray());                       
    }
    
  }

//------------------------------------------------------------------------------
  public void clear()
  {
    loadValues();
  }
  
//------------------------------------------------------------------------------
  protected void processUserInput()
  {  
    try
    {
        if(m_state != null)
        {                        
            // atributes
            Object[] selAttrs = m_lstAttrs.getSelectedValues();
            // An empty selection is passed on as an empty array rather than being skipped.
            m_state.setSelectedAttributes(selAttrs);           
            
        }          
    }
        catch(Exception ex)
        {           
            // Any failure while saving is handed to the wizard's abort handling.
            this.getparentWizardState().doAbortCancel(ex);          
        }
 }
    
//------------------------------------------------------------------------------  
  
}
