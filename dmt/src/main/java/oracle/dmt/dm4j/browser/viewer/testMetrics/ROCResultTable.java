package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.util.ArrayList;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.share.sort.NumberComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * Table of all points of a ROC curve, one row per ROCData in the order of the list given to
 * init. The rows can be sorted by any column; getSortIndex and getOrgIndex translate between a
 * position in the list and a row on the screen.
 */
public final class ROCResultTable extends Dm4jSpreadTable {
  /**
   * Index of the cost entry, the eighth name in m_columnNames; it has to move with that entry.
   */
  private static final int COST_COLUMN = 7;

  private ROCResultTableModel m_tableModel = null;

  /**
   * The cells of the first column as they were loaded, by position in the list. Every cell is
   * an object of its own, so a row is found again after sorting by the identity of its cell.
   */
  private Object[] m_keys = new Object[0];

  private String[] m_columnNames = {
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_PROB_THRESHOLD"),
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_FALSE_POSITIVE"),
    "False negatives",
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_TRUE_POSITIVE"),
    "True negatives",
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_ACCURACY"),
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_AVG_ACCURACY"),
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CHART_COST")};

  public ROCResultTable() {
    super(null);
    setColumnNames(m_columnNames);
    try {
      displayLoadingStatus();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills the table with the points of the list.
   * @param rocData list of ROCData
   */
  public void init(ArrayList rocData) throws Exception {
    setDataItem(rocData);
    m_tableModel = new ROCResultTableModel();
    m_tableModel.load(rocData);
    int rows = m_tableModel.getRowCount();
    // Built right after load and before the sort handler is attached, so m_keys[r] is the
    // first-column cell of list position r.
    m_keys = new Object[rows];
    for (int r = 0; r < rows; r++)
      m_keys[r] = m_tableModel.getData(0, r);

    setVerticalSeparatorsVisible(true);
    setModels(m_tableModel, getColModel(), null);

    for (int c = 0; c < m_columnNames.length; c++)
      m_tableModel.setColumnComparator(c, NumberComparator.getComparator());

    Header columnHeader = getColumnHeader();
    // The null selection manager keeps header clicks from selecting columns; clicks reach the sort
    // handler instead.
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    columnHeader.setCanMoveItems(false);
    columnHeader.setItemInputHandler(new SortInputHandler(m_tableModel));

    // counts are whole numbers, the rest are shown with their decimals
    DM4JTruncatingNumberFormatPainter countPainter =
      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(true, 0));
    DM4JTruncatingNumberFormatPainter decimalPainter =
      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(true, 10));
    // Columns 1 to 4 are the four count columns of m_columnNames; columns 0, 5, 6 and 7 get the
    // 10-decimal painter.
    for (int c = 0; c < m_columnNames.length; c++)
      getGrid().setColumnPainter(c, (c >= 1 && c <= 4) ? countPainter : decimalPainter);

    setColumnWidths(null, false);
  }

  /**
   * Writes the costs of the points of the list again, after they were computed anew.
   */
  public void refreshCost(ArrayList rocData) {
    if (m_tableModel == null)
      return;
    // Stops at the shorter of the list and the loaded rows. Points whose row is not found (-1) are
    // skipped, and each cost is written to the point's current sorted row.
    for (int i = 0; i < rocData.size() && i < m_keys.length; i++) {
      int row = getSortIndex(i);
      if (row >= 0)
        m_tableModel.setData(COST_COLUMN, row, new Double(((ROCData)rocData.get(i)).getCost()));
    }
    repaint();
  }

  /**
   * @return the row on the screen of the point at a position of the list, or -1
   */
  public int getSortIndex(int orgIndex) {
    if (m_tableModel == null || orgIndex < 0 || orgIndex >= m_keys.length)
      return -1;
    Object key = m_keys[orgIndex];
    // Each lookup scans all rows, so refreshCost over n points makes up to n times n comparisons,
    // for example 1,000,000 for 1,000 points.
    int rows = m_tableModel.getRowCount();
    for (int r = 0; r < rows; r++) {
      // Cells are compared by identity, not by value, so two points with the same threshold or
      // counts still map to their own rows.
      if (m_tableModel.getData(0, r) == key)
        return r;
    }
    return -1;
  }

  /**
   * @return the position in the list of the point shown in a row of the screen, or -1
   */
  public int getOrgIndex(int sortIndex) {
    if (m_tableModel == null || sortIndex < 0 || sortIndex >= m_tableModel.getRowCount())
      return -1;
    Object key = m_tableModel.getData(0, sortIndex);
    for (int i = 0; i < m_keys.length; i++) {
      if (m_keys[i] == key)
        return i;
    }
    return -1;
  }
}
