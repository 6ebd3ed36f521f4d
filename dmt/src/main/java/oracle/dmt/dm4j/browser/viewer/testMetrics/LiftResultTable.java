/*
 * Loads the lift table of a classification test and shows it in a grid. The constructor only shows
 * the loading status, and load replaces it with the data. load builds a LiftResultTableModel from
 * the parent viewer and installs it. Every column is then sorted numerically when its header is
 * clicked, columns 0 and 4 are painted as whole numbers, and the rest are painted with four
 * decimals.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.share.sort.NumberComparator;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;
import oracle.dmt.dm4j.wizard.table.SortInputHandler;

/**
 * Table of the lift of a classification test, one row per quantile, read from the lift table of
 * the viewer's test metrics.
 */
public final class LiftResultTable extends Dm4jSpreadTable {
  /**
   * The viewer that load passes to the model, which reads the lift data from it.
   */
  private ClassificationTestMetricsViewer m_parent;
  private LiftResultTableModel m_tableModel = null;

  // in the column order of LiftResultTableModel
  private String[] m_columnNames = {
    DM4JResourceUtilities.getUIString("LIFT_RESULT_QUANTILES"),
    DM4JResourceUtilities.getUIString("LIFT_RESULT_CUM_LIFT_CHART"),
    "Cumulative Gain",
    "Threshold",
    "Quantile Total Count",
    "Quantile Target Count",
    "Cumulative Percentage of Records",
    "Cumulative Target Density",
    DM4JResourceUtilities.getUIString("LIFT_RESULT_CUM_TARGET_CHART"),
    "Cumulative Negative Cases",
    "Quantile Lift",
    "Quantile Target Density"};

  public LiftResultTable(ClassificationTestMetricsViewer parent) {
    super(parent);
    m_parent = parent;
    setColumnNames(m_columnNames);
    try {
      // A failure here is only printed, so the table is still built.
      displayLoadingStatus();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the lift table and shows it.
   */
  public void load() throws Exception {
    // A new model is built on each call, so calling load again replaces the rows instead of adding
    // to them.
    m_tableModel = new LiftResultTableModel();
    m_tableModel.load(m_parent);

    setVerticalSeparatorsVisible(true);
    setModels(m_tableModel, getColModel(), null);

    for (int c = 0; c < m_columnNames.length; c++)
      m_tableModel.setColumnComparator(c, NumberComparator.getComparator());

    Header columnHeader = getColumnHeader();
    columnHeader.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    // Column moves are blocked because the painters below and m_columnNames are matched by
    // position.
    columnHeader.setCanMoveItems(false);
    columnHeader.setItemInputHandler(new SortInputHandler(m_tableModel));

    // quantile numbers and counts are whole numbers
    DM4JTruncatingNumberFormatPainter countPainter =
      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(true, 0));
    DM4JTruncatingNumberFormatPainter decimalPainter =
      new DM4JTruncatingNumberFormatPainter(DM4JNumericFormat.getInstance(true, 4));
    // Painters are chosen by index: column 0 (quantiles) and column 4 (Quantile Total Count) get
    // zero decimals, while column 5 gets four.
    for (int c = 0; c < m_columnNames.length; c++)
      getGrid().setColumnPainter(c, (c == 0 || c == 4) ? countPainter : decimalPainter);

    setColumnWidths(null, false);
  }
}
