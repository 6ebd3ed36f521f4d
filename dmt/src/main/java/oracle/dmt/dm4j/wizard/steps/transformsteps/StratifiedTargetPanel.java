/*
 * Builds the page once in the constructor; init and reinit both reload the controls from the
 * StratifiedTargetState through loadValues, and processUserInput writes the choices back into the
 * same state. The histogram button opens a HistogramDialog for the column currently selected in
 * the combo box, which may not yet be the stored target. The null checks on m_state make loading
 * and saving do nothing when the page has no state.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.StratifiedState;
import oracle.dmt.dm4j.wizard.state.transformsteps.StratifiedTargetState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;

/**
 * Target step of the stratified sample wizard: the column whose values the sample is stratified
 * by, and the size of the sample, as a number of cases or a percentage of them.
 */
public class StratifiedTargetPanel extends DM4JStep
{
  /**
   * The same object as the superclass state, kept with its own type so its getters can be called.
   */
  StratifiedTargetState m_state;
  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel lblTargetColumn = new JLabel();
  JComboBox cmbColumns = new JComboBox();
  JButton btnHistogram = new JButton(ResourceUtilities.getUILabel("STRATIFIED_TARGET_HISTOGRAM"));
  JLabel lblTotalNumberOfCases = new JLabel();
  JLabel lblTotalCaseCountValue = new JLabel();
  /**
   * Two rows by two columns, filled in the order components are added: radio, field, radio, field.
   */
  JPanel pnlSamplingSettings = new JPanel(new GridLayout(2, 2));
  JRadioButton radioNumberOfCases =
    new JRadioButton(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_NUMBER_OF_CASES"));
  NumberTextField fldNumberOfCases = new NumberTextField();
  JRadioButton radioPercentageOfCases =
    new JRadioButton(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"));
  NumberTextField fldPercentageOfCases = new NumberTextField();
  JLabel lblFiller = new JLabel();

  public StratifiedTargetPanel(StratifiedTargetState state) throws Exception
  {
    super(state);
    m_state = state;
    jbInit();
  }

  private void jbInit() throws Exception
  {
    // Counts rows as lines are placed: description 0, target column 1, histogram button 2, total
    // cases 3, settings box 4, filler from 5.
    int row = 0;
    mlblStepDescription.setText(ResourceUtilities.getUILabel("STRATIFIED_TARGET_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(1);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 2, 1, 1);

    lblTargetColumn.setText(ResourceUtilities.getUILabel("STRATIFIED_TARGET_COLUMN"));
    lblTargetColumn.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("STRATIFIED_TARGET_COLUMN"));
    lblTargetColumn.setLabelFor(cmbColumns);
    cmbColumns.setEditable(false);
    addComponent(lblTargetColumn, GriddedPanel.COL1_LABEL, row, 0);
    addFilledComponent(cmbColumns, GriddedPanel.COL_VALUE, row++, 1, 2, 1, 1);

    btnHistogram.setMnemonic(ResourceUtilities.getUILabel("STRATIFIED_TARGET_HISTOGRAM").charAt(0));
    btnHistogram.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butHistogram_actionPerformed(e);
        }
      });
    // The button sits in column 2 of its own row, under the right end of the combo box, which
    // spans columns 1 and 2.
    addComponent(btnHistogram, GriddedPanel.COL1_CONTROL, row++, 2);

    lblTotalNumberOfCases.setText(ResourceUtilities.getUILabel("SAMPLE_SETTINGS_TOTAL_NUMBER_OF_CASES"));
    addComponent(lblTotalNumberOfCases, GriddedPanel.COL1_LABEL, row, 0);
    addComponent(lblTotalCaseCountValue, GriddedPanel.COL_VALUE, row++, 1);

    pnlSamplingSettings.setBorder(BorderFactory.createCompoundBorder(
                                    BorderFactory.createTitledBorder(
                                      ResourceUtilities.getUILabel("SAMPLE_SETTINGS_BOX_TITLE")),
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    addFilledComponent(pnlSamplingSettings, GriddedPanel.COL1_LABEL, row++, 0, 3, 1, 1);

    radioNumberOfCases.setMnemonic(ResourceUtilities.getUIMnemonic("SAMPLE_SETTINGS_NUMBER_OF_CASES"));
    radioPercentageOfCases.setMnemonic(ResourceUtilities.getUIMnemonic("SAMPLE_SETTINGS_PERCENTAGE_OF_CASES"));
    // The group makes the two radio buttons exclusive; loadValues still sets both explicitly so
    // neither keeps a stale state.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(radioNumberOfCases);
    buttonGroup.add(radioPercentageOfCases);

    // the grid pairs each radio button with the field after it
    pnlSamplingSettings.add(radioNumberOfCases);
    // The fields parse and show numbers in the default locale's format.
    fldNumberOfCases.setLocale(Locale.getDefault());
    // The number of cases is a whole long and the percentage a double; neither field is signed.
    fldNumberOfCases.setDataType(long.class);
    fldNumberOfCases.setSigned(false);
    pnlSamplingSettings.add(fldNumberOfCases);
    pnlSamplingSettings.add(radioPercentageOfCases);
    fldPercentageOfCases.setLocale(Locale.getDefault());
    fldPercentageOfCases.setDataType(double.class);
    fldPercentageOfCases.setSigned(false);
    pnlSamplingSettings.add(fldPercentageOfCases);

    // Empty label under the settings box that takes the leftover space of the grid.
    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, row, 0, 3, 2, 1);
  }

  public void init() throws Exception
  {
    loadValues();
  }

  public void reinit() throws Exception
  {
    init();
  }

  protected void loadValues() throws Exception
  {
    if (m_state == null)
      return;
    // The model is rebuilt on every load, so the list follows the state's current column names.
    cmbColumns.setModel(new DefaultComboBoxModel(m_state.getColumnNames()));
    String colName = m_state.getTargetColumnName();
    // A stored name that is not in the list leaves the selection unchanged, since the combo box is
    // not editable.
    if (colName != null && colName.length() > 0)
      cmbColumns.setSelectedItem(colName);
    lblTotalCaseCountValue.setText(m_state.getDataState().getCaseCountString());
    // Both fields are filled whatever the mode, so switching the radio button shows the stored
    // size of the other kind.
    fldNumberOfCases.setNumber(m_state.getSampleNumberOfCases());
    fldPercentageOfCases.setNumber(m_state.getSamplePercentageOfCases());
    radioNumberOfCases.setSelected(m_state.isSampleByNumOfCases());
    radioPercentageOfCases.setSelected(!m_state.isSampleByNumOfCases());
  }

  /**
   * Writes the target and the sample size the user chose into the state, where the size of the
   * other kind follows from it; an emptied field keeps the size the state has.
   */
  protected void processUserInput()
  {
    if (m_state == null)
      return;
    // With an empty list the selected item is null, and null is stored as the target.
    m_state.setTargetColumnName((String)cmbColumns.getSelectedItem());
    m_state.setSampleByNumberOfCases(radioNumberOfCases.isSelected());
    Number number = fldNumberOfCases.getNumber();
    Number percentage = fldPercentageOfCases.getNumber();
    // Only the field of the chosen mode is saved: with percentage chosen, a count of 500 typed
    // into the other field is dropped.
    if (radioNumberOfCases.isSelected() && number != null)
      m_state.setSampleNumberOfCases(new Long(number.longValue()));
    else if (!radioNumberOfCases.isSelected() && percentage != null)
      m_state.setSamplePercentageOfCases(new Double(percentage.doubleValue()));
  }

  /**
   * Uses the combo box's current selection, not the stored target, so the histogram matches what
   * the user sees.
   */
  private void butHistogram_actionPerformed(ActionEvent ae)
  {
    try
    {
      // The dialog object is not kept; constructing it is the whole action.
      new HistogramDialog(getparentWizardState().getDialog(),
                          m_state.getparentWizardState(),
                          m_state.getLDSDataSource(),
                          ((StratifiedState)m_state.getparentWizardState()).getGraph(),
                          (String)cmbColumns.getSelectedItem());
    }
    catch (Exception ex)
    {
      // The wizard is aborted first; the cleanup that follows swallows its own exception so the
      // original failure is the one reported.
      m_state.getparentWizardState().doAbortCancel(ex);
      try
      {
        m_state.getLDSDataSource().abortCleanUp();
      }
      catch (Exception ex1)
      {
      }
    }
  }
}
