/*
 * Shows a classification test's full confusion matrix in a spread table whose model is built from
 * the summarized confusion matrix model passed in. load builds a fresh model, fills the table,
 * sizes the headers and applies the cost setting, so showColorDiagonal and showCost depend on it
 * having run first. showCost toggles three recall columns and three precision rows, and
 * showColorDiagonal highlights the diagonal outside the last three rows and columns.
 */
package oracle.dmt.dm4j.browser.viewer.testMetrics;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.ListSelectionModel;

import oracle.bali.ewt.graphics.Appearance;
import oracle.bali.ewt.grid.ComplexAppearanceManager;
import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderDataToolTipManager;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.util.ImmInsets;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;

/**
 * Spread table showing the full confusion matrix of a classification test.
 */
public final class ConfusionMatrixTable extends Dm4jSpreadTable {

  /**
   * Last cost visibility applied; it is only updated when showCost succeeds.
   */
  private boolean m_bShowCost = false;
  /**
   * Passed to each new model in load, so setShowFloats takes effect only on the next load.
   */
  private boolean m_bShowFloats = true;
  private ClassificationTestMetricsViewer m_parent;
  private SummarizedConfusionMatrixTableModel m_scmModel;
  private ConfusionMatrixTableModel m_cmTableModel;

  public ConfusionMatrixTable( ClassificationTestMetricsViewer parent, SummarizedConfusionMatrixTableModel scmModel) {
    super( null);
    m_parent = parent;
    m_scmModel = scmModel;
    // Installs single selection for all three modes of the grid's selection manager.
    getGrid().setGridSelectionManager(new GeneralGridSelectionManager(ListSelectionModel.SINGLE_SELECTION,
                                                                    ListSelectionModel.SINGLE_SELECTION,
                                                                    ListSelectionModel.SINGLE_SELECTION));
  }

  /**
   * Builds the table model, fills the table and sizes its headers.
   */
  public void load(boolean bShowCost) throws Exception {
    m_bShowCost = bShowCost;
    setVerticalSeparatorsVisible(true);
    m_cmTableModel = new ConfusionMatrixTableModel(m_parent, m_scmModel);
    m_cmTableModel.setShowFloats(m_bShowFloats);
    m_cmTableModel.load(this);
    Header header;

    // customize column header
    header = getColumnHeader();
    header.setToolTipManager(new ToolTipHeader(getColModel()));
    header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    header.setCanMoveItems(false);
    this.setColumnWidths(null, false);

    // customize row header
    getRowHeader().setToolTipManager(new ToolTipHeader(getColModel()));
    int maxWidth = 0;
    int inset;
    ImmInsets insets = null;
    Painter painter = getRowHeader().getDefaultPainter();
    // Row header width is the widest item's preferred width plus twice its left and right insets;
    // an item 60 wide with insets 3 and 2 gives 60 + 10 = 70.
    for (int i = 0; i < getRowHeader().getItemCount(); i++) {
      inset = 0;
      Dimension size = painter.getPreferredSize(getRowHeader().getItemPaintContext(i));
      insets = getRowHeader().getItemAppearance(i).getInsets();
      inset = 2 * (insets.left + insets.right);
      size.width += inset;
      if (size.width > maxWidth) {
        maxWidth = size.width;
      }
    }
    setRowHeaderWidth(maxWidth);
    // Applies the stored flag once the model exists, so the cost rows and columns start in the
    // requested state.
    showCost(m_bShowCost);
  }

  public void showColorDiagonal() throws Exception {
    Grid grid = getGrid();
    int size = m_cmTableModel.getRowCount();
    int cols = m_cmTableModel.getColumnCount();
    // The diagonal is only defined for a square model, so any other shape is rejected with an
    // exception.
    if (size != cols) {
      throw new Exception("Table is not symmetrical.  Diagonal cannot be displayed");
    }
    //  set the diagonal color.  This is basically to show the actual confusion matrix size
    ComplexAppearanceManager cam = new ComplexAppearanceManager();
    grid.setAppearanceManager(cam);
    // Colours cells (i,i) only for the first cols-3 indices; for a 5 by 5 model that is (0,0) and
    // (1,1).
    for (int i=0; i < cols-3; i++) {
      Appearance cellAppearance = cam.getCellAppearance(i,i);
      cellAppearance.setBackground(new Color(173,178,206));
      cellAppearance.setForeground(Color.black);
      cam.setCellAppearance(i,i,cellAppearance);
    }
    // Casts the parent's component at index 1 to the confusion matrix panel and uses its
    // background for the trailing cells.
    ConfusionMatrixPanel cmPanel = (ConfusionMatrixPanel)m_parent.getComponentAt(1);
    Color color = cmPanel.getBackground();
    // These two loops paint the last three columns across all rows, then the last three rows for
    // the other columns; in the 5 by 5 case, x 3 to 4 for every y, then y 3 to 4 for x 0 to 2.
    for (int y=0; y < cols; y++) {
      for (int x=cols-3; x < cols; x++) {
        Appearance cellAppearance = cam.getCellAppearance(x,y);
        cellAppearance.setBackground(color);
        cam.setCellAppearance(x,y,cellAppearance);
      }
    }
    for (int y=cols-3; y < cols; y++) {
      for (int x=0; x < cols-3; x++) {
        Appearance cellAppearance = cam.getCellAppearance(x,y);
        cellAppearance.setBackground(color);
        cam.setCellAppearance(x,y,cellAppearance);
      }
    }
  }

  public void showCost(boolean bShowCost) {
    // Any exception, such as calling this before load creates the model, is swallowed and
    // m_bShowCost keeps its old value.
    try {
      setColumnVisible(m_cmTableModel.getRecallTotalColIdx(), bShowCost);
      setColumnVisible(m_cmTableModel.getRecallColIdx(), bShowCost);
      setColumnVisible(m_cmTableModel.getRecallCostColIdx(), bShowCost);
      setRowVisible(m_cmTableModel.getPrecisionTotalRowIdx(), bShowCost);
      setRowVisible(m_cmTableModel.getPrecisionRowIdx(), bShowCost);
      setRowVisible(m_cmTableModel.getPrecisionCostRowIdx(), bShowCost);
      m_bShowCost = bShowCost;
    }
    catch(Exception e) {}
  }

  public void setShowFloats(boolean show) {
    m_bShowFloats = show;
  }

  // Customized tool tip
  class ToolTipHeader extends HeaderDataToolTipManager {
    ArrayOneDModel m_tips;

    ToolTipHeader(ArrayOneDModel tips) {
      m_tips = tips;
    }

    /**
     * The tooltip for a header item is the entry at the same index of the model given to the
     * constructor, cast to String.
     */
    public String getItemToolTipValue(Header header, int item) {
      return (String)m_tips.getData(item);
    }
  }
}
