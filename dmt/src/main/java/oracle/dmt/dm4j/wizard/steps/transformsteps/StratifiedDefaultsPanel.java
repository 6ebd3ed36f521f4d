/*
 * Lays out a panel for a stratified-sampling defaults dialog that shows the data's total case
 * count and offers sampling by a number of cases, by a percentage of cases, or by lowest distinct
 * count. The constructor stores the settings state, the parent dialog and the selected rows of the
 * attribute value count table. It then calls init before jbInit, so values are loaded into the
 * field components before they are placed. loadValues prefills the number field when all selected
 * rows share one count in column 4, and sets the percentage to 100 only when those counts differ,
 * otherwise 0.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.AttrValCountsTableModel;
import oracle.dmt.dm4j.wizard.state.transformsteps.CaseCountDataState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;

public class StratifiedDefaultsPanel
  extends GriddedPanel
{
  private StratifiedSettingsState m_state;
  private StratifiedDefaultsDialog m_parentDialog;
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel lblTotalNumberOfCases = new JLabel();
  JLabel lblTotalCaseCountValue = new JLabel();
  JPanel pnlSamplingSettings = new JPanel(new GridLayout(2, 2));
  JPanel pnlLowestDistinct = new JPanel(new GridLayout(1, 2));
  JRadioButton radioNumberOfCases = new JRadioButton(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_NUMBER_OF_CASES"));
  NumberTextField fldNumberOfCasess = new NumberTextField();
  JRadioButton radioPercentageOfCases = new JRadioButton(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"));
  NumberTextField fldPercentageOfCasess = new NumberTextField();
  JRadioButton radioLowestDistinct = new JRadioButton("Lowest distinct count");
  JLabel lblFiller = new JLabel();
  /**
   * Row indices into the state's AttrValCountsTableModel; loadValues reads column 4 of each and
   * expects a non-null Long there.
   */
  int[] m_selectedRows;

  public StratifiedDefaultsPanel(StratifiedDefaultsDialog parentDialog, StratifiedSettingsState state, int[] selectedRows)
    throws Exception
  {
    try
    {
      this.m_state = state;
      this.m_parentDialog = parentDialog;
      this.m_selectedRows = selectedRows;
      init();
      jbInit();
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  private void jbInit()
    throws Exception
  {
    // row gives description 0, total case count 1, sampling box 2, lowest distinct box 3 and
    // filler 4.
    int row = 0;

    this.mlblStepDescription.setText(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_STEP_DESCRIPTION"));
    this.mlblStepDescription.setPreferredRows(2);
    this.mlblStepDescription.setMinimumRows(2);
    this.mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(this.mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);

    this.lblTotalNumberOfCases.setText(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_TOTAL_NUMBER_OF_CASES"));
    addComponent(this.lblTotalNumberOfCases, GriddedPanel.COL1_LABEL, row, 0);
    addComponent(this.lblTotalCaseCountValue, GriddedPanel.COL_VALUE, row++, 1);

    this.pnlSamplingSettings.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createTitledBorder(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_BOX_TITLE")),
                              BorderFactory.createEmptyBorder(5, 5, 5, 5)));


    addFilledComponent(this.pnlSamplingSettings, GriddedPanel.COL1_LABEL, row++, 0, 4, 1, 1);

    this.radioNumberOfCases.setMnemonic(ResourceUtilities.getUIMnemonic("SAMPLE_SETTINGS_NUMBER_OF_CASES"));
    this.radioPercentageOfCases.setMnemonic(ResourceUtilities.getUIMnemonic("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"));
    this.radioLowestDistinct.setMnemonic(1);
    // The group makes the three sampling choices exclusive, even though the lowest distinct option
    // sits in a separate bordered panel.
    ButtonGroup group = new ButtonGroup();
    group.add(this.radioNumberOfCases);
    group.add(this.radioPercentageOfCases);
    group.add(this.radioLowestDistinct);


    // The 2 by 2 grid fills row by row, so this add order pairs each radio button with its field:
    // number of cases and its field on the first row, percentage and its field on the second.
    pnlSamplingSettings.add(this.radioNumberOfCases);
    this.fldNumberOfCasess.setLocale(Locale.getDefault());
    // The number of cases field takes unsigned long values, and the percentage field below takes
    // unsigned doubles.
    this.fldNumberOfCasess.setDataType(Long.TYPE);
    this.fldNumberOfCasess.setSigned(false);
    pnlSamplingSettings.add(this.fldNumberOfCasess);
    pnlSamplingSettings.add(this.radioPercentageOfCases);
    this.fldPercentageOfCasess.setLocale(Locale.getDefault());
    this.fldPercentageOfCasess.setDataType(Double.TYPE);
    this.fldPercentageOfCasess.setSigned(false);
    pnlSamplingSettings.add(this.fldPercentageOfCasess);

    this.pnlLowestDistinct.setBorder(BorderFactory.createCompoundBorder(
                              BorderFactory.createTitledBorder("Lowest Distinct Count"),
                              BorderFactory.createEmptyBorder(5, 5, 5, 5)));


    addFilledComponent(this.pnlLowestDistinct, GriddedPanel.COL1_LABEL, row++, 0, 4, 1, 1);
    pnlLowestDistinct.add(radioLowestDistinct);

    addFilledComponent(this.lblFiller, GriddedPanel.COL1_LABEL, row, 0, 2, 3, 1);
  }

  public void init()
  {
    loadValues();
  }

  public void reinit()
  {
    init();
  }

  protected void loadValues()
  {
    if (this.m_state != null)
    {
      // The data step is looked up from the parent wizard state and must be a CaseCountDataState,
      // or the cast fails.
      CaseCountDataState dataStep =
      (CaseCountDataState)this.m_state.getparentWizardState().getStep(StepType.DATA_STEP);
      this.lblTotalCaseCountValue.setText(dataStep.getCaseCountString());

      AttrValCountsTableModel tableModel = this.m_state.getTableModel();
      Long firstValue = null;
      Double percentage = new Double(0.0D);
      // With no selected rows the number field is left unchanged and the percentage is set to 0.
      if ((this.m_selectedRows != null) && (this.m_selectedRows.length > 0)) {
        firstValue = (Long)tableModel.getValueAt(this.m_selectedRows[0], 4);
        for (int i = 1; i < this.m_selectedRows.length; i++)
        {
          Long otherValue = (Long)tableModel.getValueAt(this.m_selectedRows[i], 4);

          // Counts are compared as long values; for example counts 50 and 50 leave firstValue at
          // 50 with percentage 0, while 50 and 80 stop the loop with percentage 100 and no number.
          if (firstValue.longValue() != otherValue.longValue()) {
            percentage = new Double(100.0D);
            firstValue = null;
            break;
          }
        }
      }
      // The number field is set only when every selected row had the same count.
      if (firstValue != null) {
        this.fldNumberOfCasess.setNumber(firstValue);
      }
      this.fldPercentageOfCasess.setNumber(percentage);
    }
  }
}
