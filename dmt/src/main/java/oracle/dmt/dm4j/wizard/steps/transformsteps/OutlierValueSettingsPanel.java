/*
 * Dialog panel where the user sets fixed lower and upper cutoff values for outlier treatment of
 * the columns selected in a spread table. It reuses the sigma panel it extends for the bottom
 * panel, the edge/null choice and the dialog listeners. jbInit lays out the description, the
 * cutoff panel from createTopPanel and the inherited bottom panel, then wires the OK/Help/Cancel
 * listeners and calls loadState last, so both number fields exist before they are filled.
 * loadState reads each selected row's cutoff range from the data-usage step's numeric model and
 * shows the shared values, or a default when the rows disagree. processUserInput passes both field
 * numbers to doValueTreatment.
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

public class OutlierValueSettingsPanel extends OutlierSigmaSettingsPanel {
  protected JLabel lblLowerValue;
  protected CustomNumberTextField txtLowerValue;
  protected JLabel lblUpperValue;
  protected CustomNumberTextField txtUpperValue;

  public OutlierValueSettingsPanel(DM4JDialog parent, OutlierSettingsState  state, 
                                   SpreadTable spreadTable ) throws Exception {
    super(parent, state, spreadTable);
  }
  
  protected String getStepDescription() {
    return ResourceUtilities.
             getUILabel("OUTLIER_STRATEGY_BY_VALUE_DIALOG_DESCRIPTION");
  }


 /**
  * Builds m_TopPanel as a titled group with two label/field rows, lower tail at row 0 and upper
  * tail at row 1; each field is keyed by LOWER_TAIL_VALUE or UPPER_TAIL_VALUE, accepts doubles,
  * and is focused by its label's mnemonic through setLabelFor.
  */
 private void createTopPanel()
 {
   m_TopPanel = new GriddedPanel();
   m_TopPanel.setBorder(new CompoundBorder(new TitledBorder(null, 
    ResourceUtilities.getUILabel("OUTLIER_STRATEGY_CUSTOM_CUTOFF_POINTS"),
         TitledBorder.LEFT, TitledBorder.TOP), border5));
   int row = 0;
  
  lblLowerValue = new JLabel();
  txtLowerValue = new CustomNumberTextField(this, LOWER_TAIL_VALUE);
  lblLowerValue.setText(ResourceUtilities.
                        getUILabel("OUTLIER_STRATEGY_BY_VALUE_LOWER_TAIL"));
  lblLowerValue.setDisplayedMnemonic(ResourceUtilities.
                          getUIMnemonic("OUTLIER_STRATEGY_BY_VALUE_LOWER_TAIL"));
  txtLowerValue.setColumns(TEXT_FIELD_WIDTH);
  txtLowerValue.setDataType(double.class);
  lblLowerValue.setLabelFor(txtLowerValue);
  m_TopPanel.addComponent(lblLowerValue, 
                          GriddedPanel.COL1_INDENTED2_CONTROL, row, 0, 
                          2, 1, GridBagConstraints.NORTHEAST, 
                          GridBagConstraints.BOTH);    
  // The label above uses row before the increment and the field uses it with row++, so the
  // upper-tail pair lands on the next grid row.
  m_TopPanel.addFilledComponent(txtLowerValue, TEXT_OFFSET, row++, 2, 2, 1, 1);
         
  lblUpperValue = new JLabel();
  txtUpperValue = new CustomNumberTextField(this, UPPER_TAIL_VALUE);
  lblUpperValue.setText(ResourceUtilities.
                        getUILabel("OUTLIER_STRATEGY_BY_VALUE_UPPER_TAIL"));
  lblUpperValue.setDisplayedMnemonic(ResourceUtilities.
                          getUIMnemonic("OUTLIER_STRATEGY_BY_VALUE_UPPER_TAIL"));
  txtUpperValue.setColumns(TEXT_FIELD_WIDTH);
  txtUpperValue.setDataType(double.class);
  lblUpperValue.setLabelFor(txtUpperValue);
  m_TopPanel.addComponent(lblUpperValue, 
                          GriddedPanel.COL1_INDENTED2_CONTROL, row, 0, 
                          2, 1, GridBagConstraints.NORTHEAST, 
                          GridBagConstraints.BOTH);    
  m_TopPanel.addFilledComponent(txtUpperValue, TEXT_OFFSET, row++, 2, 2, 1, 1);
 }

 protected void validate(Vector errors) throws Exception {
  // The state is put into value validation before validate runs, so the checks that fill errors
  // are the ones for custom cutoff values.
  m_state.setValueValidation();
  m_state.validate(errors);
 }

 protected void jbInit() throws Exception {
  int row = 0;
  m_mlblStepDescription.setText(getStepDescription()); 
  m_mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
  m_mlblStepDescription.setPreferredRows(3);
  m_mlblStepDescription.setMinimumRows(1);
  // Components go on grid rows 0 (description), 1 (cutoff panel), 5 (bottom panel) and 8 (an empty
  // placeholder label).
  addFilledComponent(m_mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 4, 1, 1);
        
  createTopPanel(); // Create and add top panel
  addFilledComponent(m_TopPanel, GriddedPanel.COL1_LABEL, 1, 0, 2, 3, 1);

  createBottomPanel();  // Create and add bottom panel
  addFilledComponent(m_BottomPanel, GriddedPanel.COL1_LABEL, 5, 0, 2, 2, 1);
   
  addFilledComponent( new JLabel(), TOPLABELITEMINSETS, 8, 0, 5, 1, 1);

  addOKHelpCancelListeners();
  // loadState runs after all controls are built because it writes txtLowerValue, txtUpperValue and
  // the inherited m_edges and m_nulls.
  loadState();
 }

 protected void processUserInput() { 
  // The casts to Double match setDataType(double.class) given to both fields in createTopPanel.
  doValueTreatment((Double)txtLowerValue.getNumber(), (Double)txtUpperValue.getNumber());
 }

 /**
  * Shows stored values only when every selected row has a value-treatment range with the same
  * lower value, upper value and edges setting; otherwise it falls back to defaults and writes them
  * into m_state.
  */
 protected void loadState() throws Exception {
  OutlierDataUsageState parent = (OutlierDataUsageState)
    m_state.getparentWizardState().getStep(StepType.DATA_USAGE_STEP);
  OutlierDiscretizeDataSource dataModel = parent.getNumericModel();
  Range[] ranges = m_spreadTable.getSelection().getRowSelection().getRanges();
  OutlierDiscretizeDataSource.OutlierCutoffRange range = null;
  int lower, upper, i, j;
  boolean valueTreatEqual = true, tailsEqual = true, edgesEqual = true;
  Double lowerValue = null, upperValue = null;
  Boolean edges = null;
  // Flags start as true and are cleared as soon as the selected rows differ.
  for (i = 0; i < ranges.length; i++) {
      lower = ranges[i].getLowerLimit();
      upper = ranges[i].getUpperLimit();
      for (j = lower; j <= upper; j++) {
          range = dataModel.getCutoffRange(j);
          // A row with no range, or with another treatment, clears all three flags; break leaves
          // only this range's rows, but no flag is set back to true afterwards, so the fallback
          // below still runs.
          if (null == range || false == range.isValueTreatment()) {
              tailsEqual = edgesEqual = valueTreatEqual = false;
              break;
          }
          // The first qualifying row supplies the reference values; later rows are compared by
          // doubleValue(), so separate Double objects of equal value count as equal.
          if (null == lowerValue && null == upperValue && null == edges) {
              lowerValue = range.getLowerValue();
              upperValue = range.getUpperValue();
              edges = new Boolean(range.isEdges());
          } else {
              if (lowerValue.doubleValue() != range.getLowerValue().doubleValue()) {
                  tailsEqual = false;
              }
              if (upperValue.doubleValue() != range.getUpperValue().doubleValue()) {
                  tailsEqual = false;
              }
              if (edges.booleanValue() != range.isEdges()) {
                  edgesEqual = false;
              }
          }
          if (false == tailsEqual || false == edgesEqual) {
              tailsEqual = edgesEqual = valueTreatEqual = false;
              break;
          }
      }
  }
  if (valueTreatEqual && tailsEqual && edgesEqual) {
    txtLowerValue.setNumber(lowerValue);
    txtUpperValue.setNumber(upperValue);
    // m_edges and m_nulls are always set as opposites from the shared edges value.
    m_edges.setSelected(edges.booleanValue());
    m_nulls.setSelected(!edges.booleanValue());
  } else {
      // A single range whose lower and upper limits match means exactly one row is selected.
      if(ranges.length == 1 && ranges[0].getLowerLimit() == ranges[0].getUpperLimit()) { // One selected column
          // Set the tails to avg +/- 3 * sigma.
          Double avg = dataModel.getAverage(ranges[0].getLowerLimit());
          Double stdDev = dataModel.getSigma(ranges[0].getLowerLimit());
          // Example: average 50 and sigma 4 give tails 38 and 62; unlike the shared-values branch,
          // these defaults are also written to m_state.
          double lowerTail = avg.doubleValue() - 3*stdDev.doubleValue();
          double upperTail = avg.doubleValue() + 3*stdDev.doubleValue();
          txtLowerValue.setNumber(new Double(lowerTail));
          txtUpperValue.setNumber(new Double(upperTail));
          m_state.setLowerTailValue(lowerTail);
          m_state.setUpperTailValue(upperTail);
      } else { // More than one selected column.
          // With several differing rows both tails become 0, in the fields and in the state.
          txtLowerValue.setNumber(new Double(.0));
          txtUpperValue.setNumber(new Double(.0));
          m_state.setLowerTailValue(.0);
          m_state.setUpperTailValue(.0);
      }
      // Every fallback path selects the nulls option and clears edges.
      m_edges.setSelected(false);
      m_nulls.setSelected(true);
  }
 }
}
