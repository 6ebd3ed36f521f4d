/*
 * Builds the categorical settings step: a SpreadTable over the categorical model of the data usage
 * step, with four buttons beside it. init and reinit fetch that model; a new instance is bound to
 * the table, and setSpread sets column visibility and installs a selection manager whose changes
 * reach enableButtons. Top N and define open binning dialogs over the selection, clear unbins the
 * selected rows in the model directly, and histogram marks the data usage step as categorical
 * before opening HistogramDialog. After each action the table is repainted, and exceptions go to
 * the wizard's doAbortCancel.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.GridSelectionManager;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.bali.share.collection.Range;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.CategoricDiscretizeDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transforms.DiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.CategoricalDiscretizationSettingsState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;

/**
 * Categorical settings step of the discretize wizard: the categorical attributes of the data
 * usage step's categorical model with their statistics and binning. The attributes selected in
 * the table are binned by their most frequent values (top N), one of them by bins the user
 * defines (custom), or their binning is cleared.
 */
public class CategoricalDiscretizationSettingsPanel extends DM4JStep
{
  CategoricalDiscretizationSettingsState m_state;

  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  SpreadTable    spreadTable = new SpreadTable();
  JButton        butTopN = new JButton();
  JButton        butEdit = new JButton();
  JButton        butClear = new JButton();
  JButton        butHistogram = new JButton();
  JLabel         lblFiller = new JLabel();
  /**
   * The model last bound to the table, null until the first load; it is compared by identity to
   * detect a new model.
   */
  private CategoricDiscretizeDataSource m_model = null;

  public CategoricalDiscretizationSettingsPanel(CategoricalDiscretizationSettingsState state)
    throws Exception
  {
    super(state);
    m_state = state;
    jbInit();
  }

  private void jbInit() throws Exception
  {
    mlblStepDescription.setText(ResourceUtilities.getUILabel("DISCRETIZE_CATEGORICAL_SETTINGS_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 6, 1, GridBagConstraints.HORIZONTAL);

    // The table sits at row 2, column 0 and spans five columns and five rows; the buttons take
    // column 5, rows 2 to 5.
    addComponent(spreadTable, GriddedPanel.COL1_CONTROL, 2, 0, 5, 5,
                 GridBagConstraints.WEST, GridBagConstraints.BOTH);

    JButton[] buttons = { butTopN, butEdit, butClear, butHistogram };
    String[] keys = { "DISCRETIZE_TOPN_BUTTON", "DEFINE_BUTTON", "CLEAR_BUTTON", "DISCRETIZATION_HISTOGRAM" };
    int width = 0;
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].setText(ResourceUtilities.getUILabel(keys[i]));
      buttons[i].setMnemonic(ResourceUtilities.getUIMnemonic(keys[i]));
      // The buttons start disabled; enableButtons turns them on once the table has a selection.
      buttons[i].setEnabled(false);
      addComponent(buttons[i], GriddedPanel.COL1_CONTROL, 2 + i, 5, 1, 1,
                   GridBagConstraints.NORTH, GridBagConstraints.NONE);
      width = Math.max(width, buttons[i].getPreferredSize().width);
    }
    // Every button gets the widest preferred width and butTopN's height; preferred widths of 70,
    // 60, 55 and 90 give all four a width of 90.
    ResourceUtilities.setTextBoxSize(buttons, width, butTopN.getPreferredSize().height);
    // The filler sits in column 5 at row 6, below the last button.
    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, 6, 5, 1, 1, GridBagConstraints.VERTICAL);

    butTopN.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butTopN_actionPerformed();
        }
      });
    butEdit.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butEdit_actionPerformed();
        }
      });
    butClear.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butClear_actionPerformed();
        }
      });
    butHistogram.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          butHistogram_actionPerformed();
        }
      });
  }

  public void init() throws Exception
  {
    loadDefaultValues();
  }

  public void reinit() throws Exception
  {
    init();
  }

  /**
   * Shows the categorical model of the data usage step; a new one after the data usage step was
   * left again.
   */
  protected void loadDefaultValues() throws Exception
  {
    CategoricDiscretizeDataSource model =
      ((DiscretizationDataUsageState)getparentWizardState().getStep(StepType.DATA_USAGE_STEP)).getCategoricModel();
    // A null model leaves the table and buttons as they were.
    if (model == null)
      return;
    // The same instance keeps the table bindings and selection manager; only a new instance
    // rebinds the table and runs setSpread again.
    if (model != m_model)
    {
      m_model = model;
      spreadTable.setModels(m_model, m_model.getColumnDataSource(), m_model.getRowDataSource());
      setSpread();
    }
    // The buttons are reset from the current selection, so they match it on returning to the step.
    enableButtons(spreadTable.getSelection());
  }

  protected void setSpread()
  {
    // read once the model is there: the column numbers are set when the model's class loads
    int[] VISIBLE_COLUMNS =
      { CategoricDiscretizeDataSource.COLUMN_NAMES.NAME, CategoricDiscretizeDataSource.COLUMN_NAMES.DTYPE,
        CategoricDiscretizeDataSource.COLUMN_NAMES.BINTYPE, CategoricDiscretizeDataSource.COLUMN_NAMES.DISTINCT,
        CategoricDiscretizeDataSource.COLUMN_NAMES.MODE, CategoricDiscretizeDataSource.COLUMN_NAMES.MISSING_PERCENT };
    // A column is shown only when its index appears in VISIBLE_COLUMNS; every other column of the
    // model is hidden.
    for (int column = 0; column < m_model.getColumnCount(); column++)
    {
      boolean visible = false;
      for (int i = 0; i < VISIBLE_COLUMNS.length; i++)
        visible |= (VISIBLE_COLUMNS[i] == column);
      spreadTable.setColumnVisible(column, visible);
    }
    Header header = spreadTable.getColumnHeader();
    if (header != null)
    {
      // With the null header selection manager, clicking a column header selects nothing; columns
      // also cannot be moved.
      header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
      header.setCanMoveItems(false);
    }
    GridSelectionManager selectionManager = new GeneralGridSelectionManager(0, 2, 0);
    // Each selection change passes its new value, cast to TwoDSelection, to enableButtons.
    selectionManager.addPropertyChangeListener(new PropertyChangeListener()
      {
        public void propertyChange(PropertyChangeEvent e)
        {
          enableButtons((TwoDSelection)e.getNewValue());
        }
      });
    spreadTable.getGrid().setGridSelectionManager(selectionManager);
    Header rowHeader = spreadTable.getRowHeader();
    if (rowHeader != null)
    {
      // Rows cannot be moved or resized, and the row header is fixed at 50 pixels wide.
      rowHeader.setCanMoveItems(false);
      rowHeader.setCanResizeItems(false);
      rowHeader.setHeaderSelectionManager(new GeneralHeaderSelectionManager(2));
      spreadTable.setRowHeaderWidth(50);
    }
  }

  /**
   * Returns null when there is no selection or no row selection; otherwise the row ranges, whose
   * limits the callers treat as inclusive.
   */
  private static Range[] getRanges(TwoDSelection selection)
  {
    OneDSelection rows = (selection == null) ? null : selection.getRowSelection();
    return (rows == null) ? null : rows.getRanges();
  }

  /**
   * Top N and clear act on the selected attributes, define and the histogram on one.
   */
  private void enableButtons(TwoDSelection selection)
  {
    Range[] ranges = getRanges(selection);
    boolean selected = (ranges != null && ranges.length > 0);
    // Single means exactly one range whose limits are equal: rows 3 to 3 qualify, but rows 3 to 4,
    // or the two ranges 1 to 1 and 4 to 4, do not.
    boolean single = selected && ranges.length == 1 &&
                     ranges[0].getLowerLimit() == ranges[0].getUpperLimit();
    butTopN.setEnabled(selected);
    butClear.setEnabled(selected);
    butEdit.setEnabled(single);
    butHistogram.setEnabled(single);
  }

  protected void butTopN_actionPerformed()
  {
    try
    {
      // The dialog is built here with the binning title; the panel gets the table so it can act on
      // its selection, and the repaint afterwards shows any new binning.
      DM4JDialog dialog = new DM4JDialog(getparentWizardState().getDialog(),
        ResourceUtilities.getUILabel("BINNING_STRATEGY_DIALOG_TITLE"), 7);
      DialogUtilities.displayDialog(dialog,
        new TopNBinningSettingsPanel(dialog, getparentWizardState(), spreadTable),
        new Dimension(460, 200), "dm4j_xform_binning_topn_html");
      spreadTable.repaint();
    }
    catch (Exception ex)
    {
      getparentWizardState().doAbortCancel(ex);
    }
  }

  protected void butEdit_actionPerformed()
  {
    // The method is protected and may run without a selection, so it checks again; it acts only on
    // the first selected row, the lower limit of the first range.
    Range[] ranges = getRanges(spreadTable.getSelection());
    if (ranges == null || ranges.length == 0)
      return;
    try
    {
      DM4JDialog dialog = new DM4JDialog(getparentWizardState().getDialog(),
        ResourceUtilities.getUILabel("BINNING_STRATEGY_DIALOG_TITLE"), 7);
      DialogUtilities.displayDialog(dialog,
        new CustomCategoricalBinsPanel(dialog, getparentWizardState(), ranges[0].getLowerLimit()),
        new Dimension(480, 320), "dm4j_xform_binning_custom_html");
      spreadTable.repaint();
    }
    catch (Exception ex)
    {
      getparentWizardState().doAbortCancel(ex);
    }
  }

  /**
   * Unbins the selected attributes and reads their statistics again.
   */
  protected void butClear_actionPerformed()
  {
    Range[] ranges = getRanges(spreadTable.getSelection());
    // Only null stops the method; an empty array goes on with an empty list and still clears the
    // binned flag.
    if (ranges == null)
      return;
    Vector names = new Vector();
    Hashtable rows = new Hashtable();
    for (int i = 0; i < ranges.length; i++)
    {
      for (int row = ranges[i].getLowerLimit(); row <= ranges[i].getUpperLimit(); row++)
      {
        // Only binned rows are unbinned and collected; for example, rows 2 to 4 with only row 3
        // binned give one name, mapped to row 3.
        if (m_model.isAttributeBinned(row))
        {
          m_model.markAttributeUnBinned(row);
          String name = m_model.getColumnName(m_model.getAttributeName(row));
          names.add(name);
          // The name maps to its row so the statistics can be written back to that row; a
          // duplicate name keeps only the last row.
          rows.put(name, new Integer(row));
        }
      }
    }
    m_model.addCatedoricStats(names, rows, null);
    // The state is marked unbinned after every clear, even one that found no binned row.
    m_state.setBinned(false);
    spreadTable.repaint();
  }

  protected void butHistogram_actionPerformed()
  {
    // The data usage step is set to a non-numeric histogram before HistogramDialog is created.
    try
    {
      ((DiscretizationDataUsageState)getparentWizardState().getStep(StepType.DATA_USAGE_STEP)).setHistogramNumeric(false);
      new HistogramDialog(getparentWizardState().getDialog(), getparentWizardState(), spreadTable,
                          ((DiscretizeState)getparentWizardState()).getGraph());
      spreadTable.repaint();
    }
    catch (Exception ex)
    {
      getparentWizardState().doAbortCancel(ex);
      // Failures go to doAbortCancel, and the stack trace is printed only when debugging is on.
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
  }
}
