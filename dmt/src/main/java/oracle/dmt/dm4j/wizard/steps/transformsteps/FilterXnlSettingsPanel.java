/*
 * Wizard step for two filter tests, "max by min" and "max minus min", each built from an enabling
 * checkbox, a comparison operator and a numeric threshold. The constructor loads values from
 * FilterXnlSettingsState through init before jbInit lays out the panel. clear and reinit reload
 * the controls from state, discarding unsaved edits. processUserInput writes every control back to
 * state in one pass. The thresholds are typed as doubles, and the operators are stored as the
 * selected strings.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.FilterXnlSettingsState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

//------------------------------------------------------------------------------
public class FilterXnlSettingsPanel extends DM4JStep {
  FilterXnlSettingsState m_state = null;
  MultiLineLabel  mlblStepDescription    = new MultiLineLabel();
  JLabel          lblMaxByMin           = new JLabel();
  JLabel          lblMaxMinusMin         = new JLabel();
  
  /**
   * GridLayout fills cells left to right and top to bottom, so the order of the add calls in
   * jbInit decides that each test occupies one row of three cells: checkbox, operator and
   * threshold.
   */
  JPanel pnlFilterSettings = new JPanel(new GridLayout(2,3));
  /**
   * Both test checkboxes start selected, and the apply-not box starts cleared, until loadValues
   * overwrites them from state.
   */
  JCheckBox       chkMaxByMin            = new JCheckBox(ResourceUtilities.getUILabel("FILTER_XNL_SETTINGS_MAXBYMIN_LBL"), true);
  NumberTextField fldMaxByMin      = new NumberTextField();
  JCheckBox       chkMaxMinusMin         = new JCheckBox(ResourceUtilities.getUILabel("FILTER_XNL_SETTINGS_MAXMINUSMIN_LBL"), true);
  NumberTextField fldMaxMinusMin = new NumberTextField();
  JCheckBox       chkApplyNot            = new JCheckBox(ResourceUtilities.getUILabel("FILTER_XNL_SETTINGS_APPLYNOT_LBL"), false);
  /**
   * Operator lists start on ">=" and are loaded from state when the state holds a condition.
   */
  JComboBox       cmbMaxByMin           = new JComboBox(new String[] {">=","<"});
  JComboBox       cmbMaxMinusMin         = new JComboBox(new String[] {">=","<"});
  
  JLabel          lblFiller              = new JLabel(); // dummy label for filler
  //----------------------------------------------------------------------------
  public FilterXnlSettingsPanel(FilterXnlSettingsState state) throws Exception {
    super(state);
    
    try
    {
        m_state=state;
        
        // Controls are filled from state before they are placed in the layout.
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
    
    mlblStepDescription.setText(ResourceUtilities.getUILabel("FILTER_XNL_SETTINGS_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription,GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);
    
    pnlFilterSettings.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(ResourceUtilities.getUILabel("FILTER_XNL_SETTINGS_FILTER_LBL")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)) 
    );    
    // The titled, padded settings box goes on row 1, beneath the description.
    addFilledComponent(pnlFilterSettings,GriddedPanel.COL1_LABEL, row++, 0, 4, 1, 1);

    pnlFilterSettings.add(chkMaxByMin);
    pnlFilterSettings.add(cmbMaxByMin);
    fldMaxByMin.setLocale(Locale.getDefault());
    // Setting the data type to double makes getNumber return a Double, which the casts in
    // processUserInput rely on.
    fldMaxByMin.setDataType(double.class);
    pnlFilterSettings.add(fldMaxByMin);
    
    pnlFilterSettings.add(chkMaxMinusMin);
    pnlFilterSettings.add(cmbMaxMinusMin);
    fldMaxMinusMin.setLocale(Locale.getDefault());
    fldMaxMinusMin.setDataType(double.class);
    pnlFilterSettings.add(fldMaxMinusMin);
    
    // add filler
    addFilledComponent(lblFiller,GriddedPanel.COL1_LABEL, row, 0, 2, 3, 1);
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
    if(m_state != null)
    {
      // The number fields are filled before jbInit assigns their locale and data type, because the
      // constructor calls init first.
      fldMaxByMin.setNumber(m_state.getFilterXnlMaxByMin());
      fldMaxMinusMin.setNumber(m_state.getFilterXnlMaxMinusMin());
      chkMaxByMin.setSelected(m_state.getIsMaxByMin());
      chkMaxMinusMin.setSelected(m_state.getIsMaxMinusMin());    
      chkApplyNot.setSelected(m_state.getIsApplyNot());
      // A null condition in state keeps the current operator, which starts as ">=", the first
      // combo item.
      if(m_state.getFilterXnlMaxByMinCondition() != null)
        cmbMaxByMin.setSelectedItem(m_state.getFilterXnlMaxByMinCondition());
      if(m_state.getFilterXnlMaxMinusMinCondition() != null)
        cmbMaxMinusMin.setSelectedItem(m_state.getFilterXnlMaxMinusMinCondition());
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
            // These casts need the fields to hold Double values; a cast failure is caught below
            // and routed to doAbortCancel.
            m_state.setFilterXnlMaxByMin((Double)fldMaxByMin.getNumber());
            m_state.setFilterXnlMaxMinusMin((Double)fldMaxMinusMin.getNumber());
            m_state.setIsMaxByMin(chkMaxByMin.isSelected());
            m_state.setIsMaxMinusMin(chkMaxMinusMin.isSelected());
            m_state.setIsApplyNot(chkApplyNot.isSelected());
            // Each combo has two fixed items and a default selection, so getSelectedItem returns a
            // value here and the stored operator is either ">=" or "<".
            m_state.setFilterXnlMaxByMinCondition(cmbMaxByMin.getSelectedItem().toString());
            m_state.setFilterXnlMaxMinusMinCondition(cmbMaxMinusMin.getSelectedItem().toString());
            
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
