package oracle.dmt.dm4j.browser.viewer.testMetrics;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;

/**
 * Per-category summary of the confusion matrix of a classification test: the category, its
 * number of cases, the percentage predicted correctly and, when the test has a cost matrix, its
 * cost and share of the total cost. The rows keep the order of the categories, which the full
 * confusion matrix table reads them by, so they are not sorted.
 */
public final class SummarizedConfusionMatrixTable extends Dm4jSpreadTable {
  /**
   * COST_COLUMN and COST_RATIO_COLUMN index into m_columnNames, where the cost and cost share
   * names are the fourth and fifth entries, so reordering the names means changing these too.
   */
  private static final int COST_COLUMN = 3;
  private static final int COST_RATIO_COLUMN = 4;

  private ClassificationTestMetricsViewer m_parent;
  private SummarizedConfusionMatrixTableModel m_tableModel = null;
  private boolean m_bShowCost = false;

  /**
   * The order of these names fixes the column indexes the painters in load and the cost constants
   * rely on.
   */
  private String[] m_columnNames = {
    DM4JResourceUtilities.getUIString("CLASS_TARGET_CLASS"),
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CM_TOTAL"),
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CM_CORRECT"),
    DM4JResourceUtilities.getUIString("CLASS_TESTMETRICS_CM_COST"),
    "Cost (%)"};

  public SummarizedConfusionMatrixTable(ClassificationTestMetricsViewer parent) {
    super(parent);
    m_parent = parent;
    setColumnNames(m_columnNames);
    try {
      // A failure to show the loading status is only printed, so the table is still built.
      displayLoadingStatus();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SummarizedConfusionMatrixTableModel getSummarizedConfusionMatrixTableModel() {
    return m_tableModel;
  }

  /**
   * Reads the summary of the confusion matrix and shows it.
   * @param bShowCost whether the cost columns are shown
   */
  public void load(boolean bShowCost) throws Exception {
    SummarizedConfusionMatrixTableModel model = new SummarizedConfusionMatrixTableModel(m_parent);
    // the model fills one row per category of the matrix into cells that must exist
    int categories = m_parent.getClassificationTestMetrics().getConfusionMatrix().getCategories().size();
    model.addColumns(0, m_columnNames.length);
    model.addRows(0, categories);
    model.load(null);
    // Assigned before showCost runs below, since showCost reads the cost matrix name from this
    // model; before any load the cost columns stay hidden.
    m_tableModel = model;

    setVerticalSeparatorsVisible(true);
    setModels(m_tableModel, getColModel(), null);

    Header columnHeader = getColumnHeader();
    // Header selection is switched off and columns cannot be dragged, so the indexes used for
    // painters and cost columns keep matching what is shown.
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    columnHeader.setCanMoveItems(false);

    // Column 1, the case count, gets no decimals; columns 2 to 4 share one painter with two
    // decimals.
    getGrid().setColumnPainter(1, new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(true, 0)));
    DM4JTruncatingNumberFormatPainter decimalPainter =
      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(true, 2, 0));
    for (int c = 2; c < m_columnNames.length; c++)
      getGrid().setColumnPainter(c, decimalPainter);

    setColumnWidths(null, false);
    showCost(bShowCost);
  }

  /**
   * Shows or hides the cost columns; without a cost matrix they stay hidden.
   */
  public void showCost(boolean bShowCost) {
    m_bShowCost = bShowCost;
    boolean visible = bShowCost && m_tableModel != null && m_tableModel.getCostMatrixName() != null;
    // An exception from either call is ignored.
    try {
      setColumnVisible(COST_COLUMN, visible);
      setColumnVisible(COST_RATIO_COLUMN, visible);
    }
    catch (Exception e) {}
  }
}
