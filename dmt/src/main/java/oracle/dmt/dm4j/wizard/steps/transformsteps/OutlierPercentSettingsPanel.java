/*
 * Builds the dialog for treating outliers by percentage cutoffs, reusing the sigma panel's bottom
 * section, edge/null choices, listeners and shared state. jbInit lays out a description, a custom
 * cutoff panel with lower and upper tail percent fields, and the inherited bottom panel. It then
 * calls loadState to fill those fields from the rows selected in the spread table. On confirm,
 * validate puts the shared state into percent mode before checking it, and processUserInput passes
 * both entered percents to the inherited percent treatment.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.OutlierDiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.OutlierSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.uicontrols.CustomNumberTextField;

public class OutlierPercentSettingsPanel extends OutlierSigmaSettingsPanel
{
  protected JLabel lblLowerPercent;
  protected CustomNumberTextField txtLowerPercent;
  protected JLabel lblUpperPercent;
  protected CustomNumberTextField txtUpperPercent;
  
  public OutlierPercentSettingsPanel(DM4JDialog dialog, OutlierSettingsState state, SpreadTable table) throws Exception
  {
    super(dialog,state,table);
  }
  
  protected String getStepDescription()
  {
    return ResourceUtilities.getUILabel(
      "OUTLIER_STRATEGY_BY_PERCENT_DIALOG_DESCRIPTION");
  }
  
  /**
   * Order matters: each panel is created before it is added, and loadState runs last because it
   * writes into the text fields that createTopPanel creates.
   */
  protected void jbInit() throws Exception
  {
    int row = 0, col = 0;
    
    m_mlblStepDescription.setText(getStepDescription());
    m_mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    m_mlblStepDescription.setPreferredRows(3);
    m_mlblStepDescription.setMinimumRows(1);

    addFilledComponent(m_mlblStepDescription,GriddedPanel.TOP_DESC, row,col,4,1,1);
    
    row=1;
    // Add the top panel (user custom cutoff points)
    createTopPanel();
    addFilledComponent(m_TopPanel,GriddedPanel.COL1_LABEL, 
      row,col,2,3,1);

    row=5;
    // Add the bottom panel (dm cutoff points)
    createBottomPanel();
    addFilledComponent(m_BottomPanel,GriddedPanel.COL1_LABEL, 
      row,col,2,2,1);
    
    // empty component to nicely arrange all the columns into one
    addFilledComponent(new JLabel(),GriddedPanel.TOPLABELITEMINSETS,
      (row+3),col,5,1,1);
   
    // Add an OK, Help and Cancel listener to the bottom row of buttons
    addOKHelpCancelListeners();
   
    // Load initial State
    loadState();
  }
  
  /**
   * Creates a titled panel with two label/field rows, lower tail first, each field tied to its
   * constant key through the CustomNumberTextField constructor.
   */
  private void createTopPanel()
  {
    int row = 0;
    m_TopPanel = new GriddedPanel();
    m_TopPanel.setBorder(new CompoundBorder(
      new TitledBorder(null,ResourceUtilities.getUILabel(
      "OUTLIER_STRATEGY_CUSTOM_CUTOFF_POINTS"),
      TitledBorder.LEFT,TitledBorder.TOP),border5));
    
    lblLowerPercent = new JLabel();
    txtLowerPercent = new CustomNumberTextField(this,LOWER_TAIL_PERCENT);
    lblLowerPercent.setText( ResourceUtilities.getUILabel(
        "OUTLIER_STRATEGY_BY_PERCENT_LOWER_TAIL"));
    lblLowerPercent.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic(
        "OUTLIER_STRATEGY_BY_PERCENT_LOWER_TAIL"));
    txtLowerPercent.setColumns(TEXT_FIELD_WIDTH);
    // Parsed as an unsigned double; processUserInput casts the field's number to Double and relies
    // on this data type.
    txtLowerPercent.setDataType(double.class);
    txtLowerPercent.setSigned(false);
    // With setLabelFor, the label's mnemonic moves focus to this field.
    lblLowerPercent.setLabelFor(txtLowerPercent);
    m_TopPanel.addComponent(lblLowerPercent, GriddedPanel.COL1_INDENTED2_CONTROL, row, 0, 2, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH);
    // row++ places the upper tail pair on the next grid row.
    m_TopPanel.addFilledComponent(txtLowerPercent,TEXT_OFFSET,row++,2,2,1,1);
    
    lblUpperPercent = new JLabel();
    txtUpperPercent = new CustomNumberTextField(this,UPPER_TAIL_PERCENT);
    lblUpperPercent.setText( ResourceUtilities.getUILabel(
        "OUTLIER_STRATEGY_BY_PERCENT_UPPER_TAIL"));
    lblUpperPercent.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic(
        "OUTLIER_STRATEGY_BY_PERCENT_UPPER_TAIL"));
    txtUpperPercent.setColumns(TEXT_FIELD_WIDTH);
    txtUpperPercent.setDataType(double.class);
    txtUpperPercent.setSigned(false);
    lblUpperPercent.setLabelFor(txtUpperPercent);
    m_TopPanel.addComponent(lblUpperPercent, GriddedPanel.COL1_INDENTED2_CONTROL, row, 0, 2, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH);
    m_TopPanel.addFilledComponent(txtUpperPercent,TEXT_OFFSET,row++,2,2,1,1);  
  }

  protected void validate(Vector errors) 
    throws Exception
  {
    // Switches the shared state to percent validation before validating, so the errors added to
    // the vector come from this strategy's checks.
    m_state.setPercentValidation();
    m_state.validate(errors);
  }

  protected void processUserInput() 
  {
    // Hands the two entered tail percents to the inherited percent treatment.
    doPercentTreatment((Double)txtLowerPercent.getNumber(),(Double)txtUpperPercent.getNumber());
  }
    
  /**
   * Reads the cutoff settings of every selected row from the numeric model of the data usage step
   * and shows them only when all rows agree; otherwise it falls back to defaults.
   */
  protected void loadState() throws Exception
  {
    OutlierDataUsageState dataUsageStep = (OutlierDataUsageState)
      m_state.getparentWizardState().getStep(StepType.DATA_USAGE_STEP);
    OutlierDiscretizeDataSource ds = dataUsageStep.getNumericModel();

    // Each range is an inclusive block of selected rows, which is why the inner loop uses <=.
    Range[] ranges = m_spreadTable.getSelection().getRowSelection().getRanges();
    int sRLower, sRUpper;
    OutlierDiscretizeDataSource.OutlierCutoffRange cutoffs;

    Boolean edges = null;
    boolean samePercentTreatment = true;
    boolean sameTails = true;
    boolean sameEdgesDammit = true;
    Double lpt = null;
    Double upt = null;
    // The settings are only shown when every selected row uses the same percent treatment
    for (int r = 0; r < ranges.length; r++)
    {
      sRLower = ranges[r].getLowerLimit();
      sRUpper = ranges[r].getUpperLimit();
      for (int i = sRLower; i <= sRUpper; i++)
      {
        cutoffs = ds.getCutoffRange(i);
        // A row with no cutoff, or with a non-percent treatment, ends the match.
        if (cutoffs == null || false == cutoffs.isPercentTreatment())
        {
          samePercentTreatment = sameEdgesDammit = sameTails = false;
          // This break leaves only the inner loop, but the flags are only ever cleared, so later
          // ranges cannot set them back to true.
          break;
        }
        // All three are still null only at the first percent row, which seeds the reference values
        // for the later comparisons.
        if ( lpt == null && upt == null && edges == null )
        {
          lpt = cutoffs.getLowerTailPercent();
          upt = cutoffs.getUpperTailPercent();
          edges = new Boolean(cutoffs.isEdges());
        }
        else
        {
          if ( lpt.doubleValue() != cutoffs.getLowerTailPercent().doubleValue())
            sameTails = false;
          if ( upt.doubleValue() != cutoffs.getUpperTailPercent().doubleValue())
            sameTails = false;
          if ( edges.booleanValue() != cutoffs.isEdges())
            sameEdgesDammit = false;
        }
        
        // Any difference in either tail or in the edges flag stops the scan for this range.
        if ( false == sameTails || false == sameEdgesDammit)
        {
          samePercentTreatment = sameTails = sameEdgesDammit = false;
          break;
        }
      }
    }

    // Example: rows 2 to 4 all use percent treatment with lower 5, upper 5 and edges true, so both
    // fields show 5 and edges is selected. If row 3 had lower 10 instead, the defaults would be
    // used.
    if ( samePercentTreatment && sameTails && sameEdgesDammit )
    {
      txtLowerPercent.setNumber(lpt);
      txtUpperPercent.setNumber(upt);
      m_state.setLowerTailPercent(lpt);
      m_state.setUpperTailPercent(upt);
      m_edges.setSelected(edges.booleanValue());
      m_nulls.setSelected(!edges.booleanValue());
    }
    else
    {
      // With mixed or non-percent rows, both tails reset to DEFAULT_PERCENT and nulls is selected
      // instead of edges.
      m_state.setLowerTailPercent(DEFAULT_PERCENT);
      m_state.setUpperTailPercent(DEFAULT_PERCENT);
      txtLowerPercent.setNumber( new Double(DEFAULT_PERCENT));
      txtUpperPercent.setNumber( new Double(DEFAULT_PERCENT));
      m_edges.setSelected(false);
      m_nulls.setSelected(true);
    }
  }  
}
