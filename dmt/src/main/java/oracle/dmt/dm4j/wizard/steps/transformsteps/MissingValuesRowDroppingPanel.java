/*
 * Most of the work happens in init. It takes the attribute list from the state and, if that list
 * is the one shown before, records which attribute names were ticked. It then lets the state
 * refresh the list, ticks those names again, and rebuilds the table's headers and column settings
 * only when the list object has changed. Ticks are matched by attribute name rather than by row,
 * so they follow an attribute even if its row moves. processUserInput ends any cell edit that is
 * still open in the grid.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.GridBagConstraints;
import java.util.Vector;

import oracle.bali.ewt.grid.BooleanInputHandler;
import oracle.bali.ewt.grid.CheckPainter;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.table.SpreadTable;
import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.datasources.LDSDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.MissingValuesRowDroppingState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * Row dropping step of the missing values wizard: every attribute with the treatment the settings
 * steps gave it. The user ticks the attributes whose missing values drop the row (the first column
 * of the attribute list, which the state takes over for this); the treatments are copied into the
 * list when the page is shown.
 */
public class MissingValuesRowDroppingPanel extends DM4JStep
{
  /** The column of the attribute list holding the treatment, while this step uses it. */
  private static final int TREATMENT = 14;

  /**
   * The columns setSpread leaves visible, and every other column of the model is hidden; INCLUDE
   * shows the drop-row tick and TREATMENT shows the treatment.
   */
  private static final int[] VISIBLE_COLUMNS =
    { LDSDataSource.INCLUDE, LDSDataSource.NAME, LDSDataSource.MINING_TYPE, LDSDataSource.NULLS,
      TREATMENT };

  MissingValuesRowDroppingState m_state;

  MultiLineLabel mlblStepDescription = new MultiLineLabel();
  SpreadTable    spreadTable = new SpreadTable();
  /**
   * The list the table currently shows; it is null until the first init and is compared by
   * identity to decide whether the table must be rebuilt.
   */
  private DiscretizationLDSDataSource m_model = null;

  public MissingValuesRowDroppingPanel(MissingValuesRowDroppingState state) throws Exception
  {
    super(state);
    m_state = state;
    jbInit();
  }

  /**
   * The description sits in row 0 across five columns, with the table below it filling the rest of
   * the space both ways.
   */
  private void jbInit() throws Exception
  {
    mlblStepDescription.setText(ResourceUtilities.getUILabel("MISSING_VALUES_ROW_DROPPING_STEP_DESCRIPTION"));
    mlblStepDescription.setPreferredRows(2);
    mlblStepDescription.setMinimumRows(2);
    mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
    addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, 0, 0, 5, 1, GridBagConstraints.HORIZONTAL);

    addComponent(spreadTable, GriddedPanel.COL1_CONTROL, 1, 0, 5, 5,
                 GridBagConstraints.WEST, GridBagConstraints.BOTH);
  }

  /**
   * Copies the treatments into the attribute list; the ticks of an earlier visit are kept.
   */
  public void init() throws Exception
  {
    DiscretizationLDSDataSource model = m_state.getLDSDataSource();
    Vector ticked = new Vector();
    // Ticks are read only when the same list object is shown again; on the first visit, or when
    // the state gives a new list, none are carried over.
    if (model == m_model && m_model != null)
    {
      for (int row = 0; row < m_model.getRowCount(); row++)
      {
        if (Boolean.TRUE.equals(m_model.getData(LDSDataSource.INCLUDE, row)))
          ticked.add(m_model.getAttributeName(row));
      }
    }
    // Ticks are taken before refresh and put back after it by attribute name: if A and C were
    // ticked, whichever rows hold A and C afterwards are ticked, and names no longer in the list
    // are dropped.
    m_state.refresh();
    for (int row = 0; row < model.getRowCount(); row++)
    {
      if (ticked.contains(model.getAttributeName(row)))
        model.setData(LDSDataSource.INCLUDE, row, Boolean.TRUE);
    }
    // Headers and column settings are rebuilt only for a new list object; a repeat visit with the
    // same list keeps them and only repaints.
    if (model != m_model)
    {
      m_model = model;
      // Copies every column header of the list, then replaces the INCLUDE and TREATMENT headers
      // with this step's drop-rows and treatment labels.
      ArrayOneDModel columns = new ArrayOneDModel(new Object[m_model.getColumnCount()]);
      for (int column = 0; column < m_model.getColumnCount(); column++)
        columns.setData(column, m_model.getColumnDataSource().getData(column));
      columns.setData(LDSDataSource.INCLUDE, ResourceUtilities.getUILabel("MISSING_VALUES_DROP_ROWS_COLUMN"));
      columns.setData(TREATMENT, ResourceUtilities.getUILabel("MISSING_VALUES_TREATMENT_COLUMN"));
      spreadTable.setModels(m_model, columns, null);
      setSpread();
    }
    spreadTable.repaint();
  }

  public void reinit() throws Exception
  {
    init();
  }

  /**
   * Hides each column not found in VISIBLE_COLUMNS, using a linear scan of that array for every
   * column, then turns INCLUDE into a checkbox column with a boolean input handler.
   */
  protected void setSpread()
  {
    for (int column = 0; column < m_model.getColumnCount(); column++)
    {
      boolean visible = false;
      for (int i = 0; i < VISIBLE_COLUMNS.length; i++)
        visible |= (VISIBLE_COLUMNS[i] == column);
      spreadTable.setColumnVisible(column, visible);
    }
    spreadTable.getGrid().setColumnPainter(LDSDataSource.INCLUDE, CheckPainter.getPainter());
    spreadTable.getGrid().setColumnCellInputHandler(LDSDataSource.INCLUDE,
                                                    BooleanInputHandler.getCellInputHandler());
    Header header = spreadTable.getColumnHeader();
    if (header != null)
    {
      // Clicking the header selects nothing, and the columns cannot be dragged into another order.
      header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
      header.setCanMoveItems(false);
    }
  }

  /**
   * Ends any cell edit still open in the grid when the user's input is processed.
   */
  protected void processUserInput()
  {
    spreadTable.getGrid().stopEditing();
  }
}
