/*
 * Shows the state's DiscretizationLDSDataSource in a SpreadTable, binding it and configuring the
 * table only when the state hands out a different model instance. Selection changes reach
 * enableButtons through SelectionListener, which is installed with the grid selection manager in
 * setSpread. All six buttons share one handler, and their index picks the action: the four type
 * buttons pass the selected row ranges to the state's setters, Restore resets the state without
 * needing a selection, and Histogram opens a HistogramDialog for the single selected row using the
 * graph the wizard state keeps.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;

import oracle.bali.ewt.grid.CheckPainter;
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
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.transforms.DiscretizeState;
import oracle.dmt.dm4j.wizard.state.transforms.MissingValuesState;
import oracle.dmt.dm4j.wizard.state.transforms.OutlierDiscretizeState;
import oracle.dmt.dm4j.wizard.state.transformsteps.DiscretizationDataUsageState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.commonsteps.HistogramDialog;
import oracle.dss.graph.Graph;

/**
 * Data usage step of the binning wizards (discretize, outlier treatment, missing values): the
 * attributes of the data step with their statistics. For the attributes selected in the table the
 * user chooses their mining type (which model treats them) and whether they take part: an
 * attribute marked unique (an identifier) is left out of the models and passes through as it is.
 */
public class DiscretizationDataUsagePanel extends DM4JStep
{
  DiscretizationDataUsageState m_state;

  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  JLabel         lblAttributeCount = new JLabel();
  JLabel         lblCaseCount = new JLabel();
  SpreadTable    spreadTable = new SpreadTable();
  JButton        butCategorical = new JButton();
  JButton        butNumerical = new JButton();
  JButton        butUnique = new JButton();
  JButton        butNonUnique = new JButton();
  JButton        butHistogram = new JButton();
  JButton        butRestore = new JButton();
  JLabel         lblFiller = new JLabel();
  /**
   * The model last bound to the table; it is compared by identity, so the table is rebuilt only
   * when the state returns a different object.
   */
  private DiscretizationLDSDataSource m_model = null;

  /** The columns of the attribute list shown; the others are hidden. */
  private static final int[] VISIBLE_COLUMNS =
    { LDSDataSource.NAME, LDSDataSource.DATA_TYPE,
      LDSDataSource.MINING_TYPE, LDSDataSource.COUNT, LDSDataSource.NULLS, LDSDataSource.UNIQUE };

  public DiscretizationDataUsagePanel(DiscretizationDataUsageState state)
    throws Exception
  {
    super(state);
    m_state = state;
    jbInit();
  }

  private void jbInit() throws Exception
  {
    mlblStepDescription.setText(ResourceUtilities.getUILabel("DATA_USAGE_TRANSFORM_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    // The description spans all six grid columns, the five of the table plus the one of the
    // buttons.
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 6, 1, GridBagConstraints.HORIZONTAL);

    addComponent(lblAttributeCount, GriddedPanel.COL1_LABEL, 1, 0, 2, 1,
                 GridBagConstraints.WEST, GridBagConstraints.NONE);
    addComponent(lblCaseCount, GriddedPanel.COL1_LABEL, 1, 2, 2, 1,
                 GridBagConstraints.WEST, GridBagConstraints.NONE);

    // Spans columns 0 to 4 and rows 2 to 8; the buttons stand beside it in column 5, rows 2 to 7.
    addComponent(spreadTable, GriddedPanel.COL1_CONTROL, 2, 0, 5, 7,
                 GridBagConstraints.WEST, GridBagConstraints.BOTH);

    // The order matters: the index passed to button_actionPerformed is the position in this array
    // (0 categorical, 1 numerical, 2 unique, 3 non-unique, 4 histogram, 5 restore), so reordering
    // it changes what each button does.
    JButton[] buttons = { butCategorical, butNumerical, butUnique, butNonUnique, butHistogram,
                          butRestore };
    String[] keys = { "DATA_USAGE_CATEGORICAL_BUTTON", "DATA_USAGE_NUMERICAL_BUTTON",
                      "DATA_USAGE_UNIQUE_BUTTON", "DATA_USAGE_NON_UNIQUE_BUTTON",
                      "DISCRETIZATION_HISTOGRAM", "DATA_USAGE_RESTORE_BUTTON" };
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].setText(ResourceUtilities.getUILabel(keys[i]));
      buttons[i].setMnemonic(ResourceUtilities.getUIMnemonic(keys[i]));
      // At first only Restore is enabled; the others wait for enableButtons to see a selection.
      buttons[i].setEnabled(buttons[i] == butRestore);
      addComponent(buttons[i], GriddedPanel.COL1_CONTROL, 2 + i, 5, 1, 1,
                   GridBagConstraints.NORTH, GridBagConstraints.NONE);
      // A final copy of the loop index, so the anonymous listener can capture it.
      final int index = i;
      buttons[i].addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            button_actionPerformed(index);
          }
        });
    }
    // The empty label in row 8 of the button column takes the spare height, which keeps the
    // buttons at the top.
    addFilledComponent(lblFiller, GriddedPanel.COL1_LABEL, 8, 5, 1, 1, GridBagConstraints.VERTICAL);
    // the buttons share the width of the widest
    int width = 0;
    for (int i = 0; i < buttons.length; i++)
      width = Math.max(width, buttons[i].getPreferredSize().width);
    // Each button is given the width of the widest and the height of the first.
    ResourceUtilities.setTextBoxSize(buttons, width, buttons[0].getPreferredSize().height);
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
   * Shows the attribute list of the data step, which is read again for another source.
   */
  protected void loadDefaultValues() throws Exception
  {
    DiscretizationLDSDataSource model = m_state.getLDSDataSource();
    // Without a model, the counts and the buttons are left as they were.
    if (model == null)
      return;
    if (model != m_model)
    {
      m_model = model;
      spreadTable.setModels(m_model, m_model.getColumnDataSource(), m_model.getRowDataSource());
      // setSpread runs only for a newly bound model, because each call installs a new selection
      // manager with its own listener.
      setSpread();
    }
    lblAttributeCount.setText(ResourceUtilities.getUILabel("DATA_USAGE_ATTRIBUTE_COUNT",
                                                           new Object[] { m_state.getAttributeCount() }));
    lblCaseCount.setText(ResourceUtilities.getUILabel("DATA_USAGE_CASE_COUNT",
                                                      new Object[] { m_state.getCaseCount() }));
    // The buttons are set from the current selection here, since the listener fires only when the
    // selection changes.
    enableButtons(spreadTable.getSelection());
  }

  protected void setSpread() throws Exception
  {
    // A column stays visible only when its index appears in VISIBLE_COLUMNS; every other column of
    // the model is hidden.
    for (int column = 0; column < m_model.getColumnCount(); column++)
    {
      boolean visible = false;
      for (int i = 0; i < VISIBLE_COLUMNS.length; i++)
        visible |= (VISIBLE_COLUMNS[i] == column);
      spreadTable.setColumnVisible(column, visible);
    }
    // The UNIQUE column is drawn as check boxes.
    spreadTable.getGrid().setColumnPainter(LDSDataSource.UNIQUE, CheckPainter.getPainter());

    Header header = spreadTable.getColumnHeader();
    if (header != null)
    {
      // With the null header selection manager, clicking a column header selects nothing.
      header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
      // not sortable: the statistics of the attributes are kept by row
      header.setCanMoveItems(false);
    }

    GridSelectionManager selectionManager = new GeneralGridSelectionManager(0, 2, 0);
    // The listener is attached before the manager is installed, so no selection change is missed.
    selectionManager.addPropertyChangeListener(new SelectionListener());
    spreadTable.getGrid().setGridSelectionManager(selectionManager);

    Header rowHeader = spreadTable.getRowHeader();
    if (rowHeader != null)
    {
      rowHeader.setCanMoveItems(false);
      rowHeader.setCanResizeItems(false);
      rowHeader.setHeaderSelectionManager(new GeneralHeaderSelectionManager(2));
      // The row header is fixed at 50 pixels and its rows can be neither moved nor resized.
      spreadTable.setRowHeaderWidth(50);
    }
  }

  /**
   * @return the rows selected in the table, or null when none is
   */
  private Range[] getSelectedRanges()
  {
    TwoDSelection selection = spreadTable.getSelection();
    OneDSelection rows = (selection == null) ? null : selection.getRowSelection();
    // Each Range is a run of rows, from its lower limit to its upper limit.
    return (rows == null) ? null : rows.getRanges();
  }

  /**
   * Applies the button's change to the selected attributes; the histogram is of the one
   * selected attribute.
   */
  protected void button_actionPerformed(int button)
  {
    Range[] ranges = getSelectedRanges();
    // Restore acts without a selection and then falls through to the repaint.
    if (button == 5)
    {
      m_state.restoreAttributeToDefault();
    }
    else if (ranges == null)
    {
      // Every other button does nothing when no row is selected.
      return;
    }
    else if (button == 4)
    {
      // Uses the first range's lower row; enableButtons enables Histogram only for a single
      // selected row, so that is the row shown.
      showHistogram(ranges[0].getLowerLimit());
      return;
    }
    else
    {
      switch (button)
      {
        case 0: m_state.setAttributeToCategorical(ranges); break;
        case 1: m_state.setAttributeToNumerical(ranges); break;
        case 2: m_state.setAttributeToUnique(ranges); break;
        // The default case covers index 3, non-unique.
        default: m_state.setAttributeToNonUnique(ranges); break;
      }
    }
    // Repaints so the changed mining types and unique marks are shown; the histogram path returns
    // before this.
    spreadTable.repaint();
  }

  private void showHistogram(int row)
  {
    try
    {
      // The flag is set only around building the dialog, and the finally block clears it even when
      // that fails.
      m_state.setClickfromLDSTable(true);
      m_state.setHistogramNumeric(m_model.isNumeric(row));
      new HistogramDialog(getparentWizardState().getDialog(), getparentWizardState(), m_model,
                          getGraph(getparentWizardState()), m_model.getAttributeName(row));
    }
    catch (Exception ex)
    {
      getparentWizardState().doAbortCancel(ex);
      // The stack trace is printed only in debug mode.
      if (DiscretizeDataSource.isDebug())
        ex.printStackTrace();
    }
    finally
    {
      m_state.setClickfromLDSTable(false);
    }
  }

  /**
   * @return the graph the binning wizard keeps for its histograms
   */
  private static Graph getGraph(WizardState state)
  {
    if (state instanceof DiscretizeState)
      return ((DiscretizeState)state).getGraph();
    if (state instanceof MissingValuesState)
      return ((MissingValuesState)state).getGraph();
    if (state instanceof OutlierDiscretizeState)
      return ((OutlierDiscretizeState)state).getGraph();
    // Any other wizard state gets a new, empty Graph on every call.
    return new Graph();
  }

  /**
   * The buttons acting on a selection need one; the histogram exactly one row.
   */
  private void enableButtons(TwoDSelection selection)
  {
    OneDSelection rows = (selection == null) ? null : selection.getRowSelection();
    Range[] ranges = (rows == null) ? null : rows.getRanges();
    // An empty range array counts as no selection.
    boolean selected = (ranges != null && ranges.length > 0);
    butCategorical.setEnabled(selected);
    butNumerical.setEnabled(selected);
    butUnique.setEnabled(selected);
    butNonUnique.setEnabled(selected);
    // Example: ranges [3..3] enable Histogram, while [3..5], or two separate ranges, disable it.
    butHistogram.setEnabled(selected && ranges.length == 1 &&
                            ranges[0].getLowerLimit() == ranges[0].getUpperLimit());
  }

  private class SelectionListener implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent e)
    {
      // The event's new value is taken to be the selection, cast to TwoDSelection.
      enableButtons((TwoDSelection)e.getNewValue());
    }
  }
}
