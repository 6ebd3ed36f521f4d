/*
 * Sets top-N binning for the categorical columns selected in the settings table. The constructor
 * fetches the settings state and the categoric model from the wizard's steps, takes a snapshot of
 * the table's selected rows and calls loadState to fill the bin count field. On the dialog's OK
 * action the count is written to the settings state and validated; only when displayValidations
 * accepts it does processUserInput back up each selected column, mark it for top-N binning and run
 * DiscretizeTopNArray under a progress bar. The backups are restored if that run fails or is
 * cancelled, and the settings state is invalidated in every case.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.NumberTextField;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeTopNArray;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.odm.binning.CategoricalBackupData;
import oracle.dmt.odm.binning.BinningType;

/**
 * Dialog panel that bins the categorical columns selected in the categorical settings table into
 * their most frequent values (one bin each) and one bin for all other values. A column gets no
 * more bins than it has distinct values.
 */
public class TopNBinningSettingsPanel extends GriddedPanel
{
  /**
   * The dialog this panel sits in; it supplies the OK action and the initial focus.
   */
  protected DM4JDialog                             m_parentDialog;
  protected WizardState                            m_state;
  protected CategoricalDiscretizationSettingsState m_settingsState;
  /**
   * Categoric model of the data usage step, which this panel changes in place.
   */
  protected CategoricDiscretizeDataSource          m_dataSourcemodel;
  /** The rows selected in the settings table, each range inclusive at both ends. */
  protected Range[]                                m_range;

  protected MultiLineLabel  mlblStepDescription = new MultiLineLabel();
  protected JPanel          pnlNumberOfBins = new JPanel(new GridLayout(1, 2, 5, 0));
  protected JLabel          lblNumberOfBins = new JLabel();
  protected NumberTextField txtNumberOfBins = new NumberTextField();

  public TopNBinningSettingsPanel(DM4JDialog dialog, WizardState state, SpreadTable table)
    throws Exception
  {
    super();
    m_parentDialog = dialog;
    m_state = state;
    // The step must be a CategoricalDiscretizationSettingsState, or the cast throws
    // ClassCastException.
    m_settingsState = (CategoricalDiscretizationSettingsState)state.getStep(StepType.SETTING_STEP_2);
    m_dataSourcemodel =
      ((DiscretizationDataUsageState)state.getStep(StepType.DATA_USAGE_STEP)).getCategoricModel();
    TwoDSelection selection = table.getSelection();
    OneDSelection rows = (selection == null) ? null : selection.getRowSelection();
    // The selection is copied once, so later changes in the table have no effect; with nothing
    // selected the array is empty, loadState shows the default and processUserInput bins nothing.
    m_range = (rows == null || rows.getRanges() == null) ? new Range[0] : rows.getRanges();
    // Whole, unsigned numbers only.
    txtNumberOfBins.setDataType(Integer.class);
    txtNumberOfBins.setSigned(false);
    jbInit();
  }

  protected void jbInit() throws Exception
  {
    int row = 0;
    mlblStepDescription.setText(ResourceUtilities.getUILabel("TOPN_BINNING_STRATEGY_DIALOG_DESCRIPTION"));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 5, 1, 1);

    addFilledComponent(pnlNumberOfBins, GriddedPanel.COL1_INDENTED1_LABEL, row++, 0, 1, 1,
                       GridBagConstraints.HORIZONTAL);
    addFilledComponent(new JLabel(), GriddedPanel.COL1_LABEL, row++, 0, 1, 1, GridBagConstraints.VERTICAL);
    lblNumberOfBins.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
    lblNumberOfBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
    txtNumberOfBins.setColumns(10);
    lblNumberOfBins.setLabelFor(txtNumberOfBins);
    pnlNumberOfBins.add(lblNumberOfBins);
    pnlNumberOfBins.add(txtNumberOfBins);
    m_parentDialog.setInitialFocus(txtNumberOfBins);

    // The listener gets every action of the dialog; the handler acts on "ok" alone.
    m_parentDialog.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_parentDialog_actionPerformed(e);
      }
    });
    // Runs last, after the field is configured and placed.
    loadState();
  }

  /**
   * Shows the bin count of the first selected column when it is top-N binned, otherwise the
   * default count.
   */
  protected void loadState()
  {
    // Only the lower end of the first range counts: if row 4 comes first and is top-N binned with
    // 6 bins, the field shows 6; if row 4 is binned another way, or has a null or 0 count, the
    // default shows.
    int numberOfBins = DiscretizeDataSource.DEFAULT_BIN_NUMBER;
    if (m_range.length > 0)
    {
      int first = m_range[0].getLowerLimit();
      Integer bins = m_dataSourcemodel.getNumberOfBins(first);
      if (m_dataSourcemodel.isTopNBinning(first) && bins != null && bins.intValue() > 0)
        numberOfBins = bins.intValue();
    }
    // The settings state gets the same count that the field shows.
    m_settingsState.setCurrentNumberOfBins(numberOfBins);
    txtNumberOfBins.setNumber(new Integer(numberOfBins));
  }

  /**
   * On OK the entered count goes to the settings state; when it is valid the columns are binned,
   * otherwise the dialog stays open with the problem shown.
   */
  protected void m_parentDialog_actionPerformed(ActionEvent e)
  {
    // Any other command, such as cancel, changes nothing.
    if (!"ok".equals(e.getActionCommand()))
      return;
    try
    {
      Number bins = txtNumberOfBins.getNumber();
      // An empty field reaches the validator as 0, not as null.
      m_settingsState.setCurrentNumberOfBins(bins == null ? 0 : bins.intValue());
      Vector failedValidations = new Vector();
      m_settingsState.validateBinNumberValue(failedValidations);
      // The event must be a DM4JEvent, or the cast throws ClassCastException.
      if (DialogUtilities.displayValidations(failedValidations, (DM4JEvent)e, m_parentDialog))
        processUserInput();
    }
    catch (Exception ex)
    {
      m_state.doAbortCancel(ex);
    }
  }

  /**
   * Bins the selected columns by their most frequent values; a column keeps its former bins when
   * the computation fails or is cancelled.
   */
  protected void processUserInput()
  {
    // Every row of every range is visited, both ends included.
    int numberOfBins = m_settingsState.getCurrentNumberOfBins();
    Hashtable attributes = new Hashtable();
    Hashtable backups = new Hashtable();
    for (int i = 0; i < m_range.length; i++)
    {
      for (int k = m_range[i].getLowerLimit(); k <= m_range[i].getUpperLimit(); k++)
      {
        // Each row's backup is taken before that row is changed, keyed by its row index.
        backups.put(new Integer(k), new CategoricalBackupData(m_dataSourcemodel, k));
        int bins = numberOfBins;
        Integer distinct = m_dataSourcemodel.getDistinctValue(k);
        // The count is capped by the distinct values: a request of 10 with 4 distinct gives 4;
        // with 12 distinct, or a null or 0 count, it stays 10.
        if (distinct != null && distinct.intValue() > 0 && distinct.intValue() < bins)
          bins = distinct.intValue();
        m_dataSourcemodel.markAttributeBinned(k, BinningType.TOPN, bins);
        m_dataSourcemodel.setNumberOfBins(k, bins);
        // Maps attribute name to row index for the task; two rows with the same name would leave
        // only the later one.
        attributes.put(m_dataSourcemodel.getAttributeName(k), new Integer(k));
      }
    }

    boolean failed;
    try
    {
      DiscretizeTopNArray task = new DiscretizeTopNArray(m_dataSourcemodel, attributes);
      String title = ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE");
      ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(), title, task, true);
      task.setProgressBar(pb);
      pb.start(title, ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_DESC"));
      // A run counts as failed if the task recorded an exception or the user cancelled; an
      // exception thrown while setting up the run counts as failed too.
      failed = (task.getException() != null || pb.hasUserCancelled());
    }
    catch (Exception e)
    {
      failed = true;
    }
    if (failed)
    {
      // On failure every selected column is restored, not only the ones the task had reached.
      for (java.util.Enumeration e = backups.elements(); e.hasMoreElements(); )
        ((CategoricalBackupData)e.nextElement()).restoreBackupData(m_dataSourcemodel);
    }
    // Runs whether or not the binning succeeded.
    m_settingsState.invalidate();
  }
}
