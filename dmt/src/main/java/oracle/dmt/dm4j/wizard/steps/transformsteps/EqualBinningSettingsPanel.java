package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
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
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeEqualWidthArray;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DM4JEvent;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.odm.binning.BackupData;
import oracle.dmt.odm.binning.BinningType;

/**
 * Dialog panel that bins the numeric columns selected in the settings table into a number of
 * equal width bins. Subclasses offer the other strategies (quantile, winsorized, custom); they
 * lay out their own controls in jbInit, which the constructor calls, and bin in
 * processUserInput, which runs when the dialog is left with valid input.
 */
public class EqualBinningSettingsPanel extends GriddedPanel
{
  protected DM4JDialog                  m_parentDialog;
  protected WizardState                 m_state;
  protected SpreadTable                 m_spreadTable;
  protected DiscretizationSettingsState m_settingsState;
  /**
   * Row numbers from the settings table are passed to this model unchanged, so the table and the
   * model must list the numeric columns in the same order.
   */
  protected DiscretizeDataSource        m_dataSourcemodel;
  /** The rows selected in the settings table, each range inclusive at both ends. */
  protected Range[]                     m_range;
  /** Row (Integer) to the BackupData of the row before it was binned here. */
  protected Hashtable                   m_backupData = new Hashtable();

  protected MultiLineLabel  mlblStepDescription = new MultiLineLabel();
  protected JPanel          pnlNumberOfBins = new JPanel(new GridLayout(1, 2, 5, 0));
  protected JLabel          lblNumberOfBins = new JLabel();
  protected NumberTextField txtNumberOfBins = new NumberTextField();

  public EqualBinningSettingsPanel(DM4JDialog dialog, WizardState state, SpreadTable table)
    throws Exception
  {
    super();
    m_parentDialog = dialog;
    m_state = state;
    m_spreadTable = table;
    // The cast requires the setting step of the state to be a DiscretizationSettingsState.
    m_settingsState = (DiscretizationSettingsState)state.getStep(StepType.SETTING_STEP_1);
    m_dataSourcemodel =
      ((DiscretizationDataUsageState)state.getStep(StepType.DATA_USAGE_STEP)).getNumericModel();
    // The selection is read once here. Selecting other rows later does not change which columns
    // this panel bins.
    m_range = getSelectedRanges(table);
    txtNumberOfBins.setDataType(Integer.class);
    // Unsigned integers only. An empty field yields no number, which the OK handler stores as 0.
    txtNumberOfBins.setSigned(false);
    // Called last because loadState reads m_range and m_dataSourcemodel. It runs inside this
    // constructor, so an overriding jbInit runs before the subclass's own field initializers.
    jbInit();
  }

  /**
   * Any missing link yields an empty array, so the row loops run zero times instead of failing on
   * null.
   */
  private static Range[] getSelectedRanges(SpreadTable table)
  {
    TwoDSelection selection = (table == null) ? null : table.getSelection();
    OneDSelection rows = (selection == null) ? null : selection.getRowSelection();
    Range[] ranges = (rows == null) ? null : rows.getRanges();
    return (ranges == null) ? new Range[0] : ranges;
  }

  protected void jbInit() throws Exception
  {
    int row = 0;

    mlblStepDescription.setText(ResourceUtilities.getUILabel("EQUAL_WIDTH_BINNING_STRATEGY_DIALOG_DESCRIPTION"));
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    mlblStepDescription.setPreferredRows(1);
    mlblStepDescription.setMinimumRows(1);
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, row++, 0, 5, 1, 1);

    addFilledComponent(pnlNumberOfBins, GriddedPanel.COL1_INDENTED1_LABEL, row++, 0, 1, 1, 1);
    lblNumberOfBins.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
    lblNumberOfBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
    txtNumberOfBins.setColumns(10);
    lblNumberOfBins.setLabelFor(txtNumberOfBins);
    pnlNumberOfBins.add(lblNumberOfBins);
    pnlNumberOfBins.add(txtNumberOfBins);

    addOKHelpCancelListeners();
    loadState();
  }

  /**
   * Shows the bin count the selected columns share.
   */
  protected void loadState() throws Exception
  {
    int numberOfBins = getGroupNumberOfBins();
    m_settingsState.setCurrentNumberOfBins(numberOfBins);
    txtNumberOfBins.setNumber(new Integer(numberOfBins));
  }

  /**
   * @return the bin count of the selected columns when all of them are binned by the strategy
   * of this panel with the same count, otherwise the default count
   */
  protected int getGroupNumberOfBins()
  {
    // Example: rows 2 to 4 binned equal width with 5, 5 and 5 bins give 5. If row 3 had 10 bins,
    // no count or another strategy, the default is returned, as it is for an empty selection.
    Integer group = null;
    for (int i = 0; i < m_range.length; i++)
    {
      for (int k = m_range[i].getLowerLimit(); k <= m_range[i].getUpperLimit(); k++)
      {
        Integer bins = m_dataSourcemodel.getNumberOfBins(k);
        if (!isSameTypeBinning(k) || bins == null)
          return DiscretizeDataSource.DEFAULT_BIN_NUMBER;
        if (group == null)
          group = bins;
        else if (!group.equals(bins))
          return DiscretizeDataSource.DEFAULT_BIN_NUMBER;
      }
    }
    return (group == null) ? DiscretizeDataSource.DEFAULT_BIN_NUMBER : group.intValue();
  }

  /**
   * @return true when a selected column is not binned by the strategy of this panel yet
   */
  protected boolean isBinningRequired()
  {
    for (int i = 0; i < m_range.length; i++)
    {
      for (int k = m_range[i].getLowerLimit(); k <= m_range[i].getUpperLimit(); k++)
      {
        if (!isSameTypeBinning(k))
          return true;
      }
    }
    return false;
  }

  /**
   * @return true when the column in the row is binned by the strategy of this panel
   */
  protected boolean isSameTypeBinning(int row)
  {
    // Subclasses override this with the test for their own strategy. Both getGroupNumberOfBins and
    // isBinningRequired depend on it.
    return m_dataSourcemodel.isEqualWidthBinning(row);
  }

  protected void addOKHelpCancelListeners()
  {
    m_parentDialog.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        m_parentDialog_actionPerformed(e);
      }
    });
  }

  /**
   * On OK the entered values go to the settings state; when they are valid the columns are
   * binned, otherwise the dialog stays open with the problems shown.
   */
  protected void m_parentDialog_actionPerformed(ActionEvent e)
  {
    // The literal is the receiver, so a null command is ignored like any other command that is not
    // OK.
    if (!"ok".equals(e.getActionCommand()))
      return;
    try
    {
      Number bins = txtNumberOfBins.getNumber();
      // An empty field is stored as 0 and left for validateBinNumberValue to judge.
      m_settingsState.setCurrentNumberOfBins(bins == null ? 0 : bins.intValue());
      Vector failedValidations = new Vector();
      validate(failedValidations);
      // Binning runs only when displayValidations returns true.
      if (DialogUtilities.displayValidations(failedValidations, (DM4JEvent)e, m_parentDialog))
        processUserInput();
    }
    catch (Exception ex)
    {
      // Any exception thrown here, including one from the backup loop in processUserInput, goes to
      // doAbortCancel of the wizard state.
      m_state.doAbortCancel(ex);
    }
  }

  protected void validate(Vector failedValidations) throws Exception
  {
    m_settingsState.validateBinNumberValue(failedValidations);
  }

  /**
   * Bins the selected columns into the entered number of equal width bins and computes their
   * bounds; a column keeps its former bins when the computation fails or is cancelled.
   */
  protected void processUserInput()
  {
    int numberOfBins = m_settingsState.getCurrentNumberOfBins();
    // Nothing is recomputed when every selected column is already equal width with the entered
    // count, e.g. all at 5 bins with 5 entered.
    if (!isBinningRequired() && getGroupNumberOfBins() == numberOfBins)
      return;
    // Only backups from this run are kept, so a restore cannot touch rows binned before.
    m_backupData.clear();

    Hashtable attributes = new Hashtable();
    for (int i = 0; i < m_range.length; i++)
    {
      for (int k = m_range[i].getLowerLimit(); k <= m_range[i].getUpperLimit(); k++)
      {
        // Taken before the setters below, so it holds the column as it was.
        BackupData backup = new BackupData(m_dataSourcemodel, k);
        m_dataSourcemodel.setNumberOfBins(k, numberOfBins);
        // The Integer row matches the key used in m_backupData, which is how
        // restoreAttrubuteValues finds each backup.
        attributes.put(m_dataSourcemodel.getAttributeName(k), new Integer(k));
        m_dataSourcemodel.markAttributeBinned(k, BinningType.EQ_WIDTH, numberOfBins);
        m_dataSourcemodel.setTailPercent(k, 0.0d);
        m_backupData.put(new Integer(k), backup);
      }
    }

    try
    {
      DiscretizeEqualWidthArray task =
        new DiscretizeEqualWidthArray(m_dataSourcemodel, attributes, numberOfBins);
      String title = ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE");
      ProgressBar pb = new ProgressBar(BrowserFrame.getMainFrame(), title, task, true);
      task.setProgressBar(pb);
      pb.start(title, ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_DESC"));
      // These checks rely on start returning only after the task has ended or been cancelled.
      if (task.getException() != null || pb.hasUserCancelled())
        restoreAttrubuteValues(attributes);
    }
    catch (Exception e)
    {
      restoreAttrubuteValues(attributes);
    }

    // Runs whether the binning succeeded, failed or was cancelled.
    m_settingsState.invalidate();
  }

  /**
   * Puts back the binning the columns had before this panel binned them.
   *
   * @param attributes attribute name to its row (Integer)
   */
  protected void restoreAttrubuteValues(Hashtable attributes)
  {
    for (Enumeration e = attributes.elements(); e.hasMoreElements(); )
    {
      Object row = e.nextElement();
      BackupData backup = (BackupData)m_backupData.get(row);
      if (backup != null)
        backup.restoreBackupData(m_dataSourcemodel);
    }
  }
}
