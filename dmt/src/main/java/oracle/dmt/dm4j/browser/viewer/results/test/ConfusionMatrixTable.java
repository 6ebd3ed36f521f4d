package oracle.dmt.dm4j.browser.viewer.results.test;

import java.util.Collection;

import javax.datamining.data.CategoryMatrix;

import oracle.bali.ewt.header.GeneralHeaderSelectionManager;
import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.ArrayTwoDModel;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTable;

/**
 * Spread table showing a category matrix, such as the cost matrix of a classification model:
 * one row per actual category and one column per predicted category, each cell holding the
 * matrix value for that pair.
 */
public final class ConfusionMatrixTable extends Dm4jSpreadTable
{
  private boolean m_bShowFloats = true;
  private ArrayTwoDModel m_tableModel;

  /**
   * @param matrix the matrix to show
   */
  public ConfusionMatrixTable(CategoryMatrix matrix)
  {
    super(matrix);
  }

  /**
   * Fills the table from the matrix given to the constructor.
   */
  public void load() throws Exception
  {
    CategoryMatrix matrix = (CategoryMatrix)getDataItem();
    if (null == matrix)
      throw new Exception("Cannot load data. Category matrix not supplied");

    Collection categories = matrix.getCategories();
    // Null categories give an empty 0 by 0 table rather than an error.
    Object[] values = (categories == null) ? new Object[0] : categories.toArray();
    int n = values.length;
    // Cells are set column first: setData(col, row, ...).
    m_tableModel = new ArrayTwoDModel(n, n);
    String[] titles = new String[n];
    for (int row = 0; row < n; row++)
    {
      // The same titles serve as row and column headers, because both axes run over the same
      // categories in the same toArray order.
      titles[row] = String.valueOf(values[row]);
      for (int col = 0; col < n; col++)
      {
        double value = matrix.getValue(values[row], values[col]);
        // Without floats, values are rounded with Math.round; for example, 2.5 shows as 3.
        m_tableModel.setData(col, row, m_bShowFloats ? (Object)new Double(value)
                                                      : (Object)new Long(Math.round(value)));
      }
    }
    ArrayOneDModel columnTitles = new ArrayOneDModel(titles);
    ArrayOneDModel rowTitles = new ArrayOneDModel(titles);
    setVerticalSeparatorsVisible(true);
    setModels(m_tableModel, columnTitles, rowTitles);

    Header header = getColumnHeader();
    // Header selection is turned off and columns cannot be moved, so each column index stays
    // matched to its category title.
    header.setHeaderSelectionManager(GeneralHeaderSelectionManager.getNullHeaderSelectionManager());
    header.setCanMoveItems(false);
    if (m_bShowFloats)
    {
      for (int col = 0; col < n; col++)
        getGrid().setColumnPainter(col, new DM4JTruncatingNumberFormatPainter(
                                          DM4JNumericFormat.getInstance(false, 10, 4)));
    }
  }

  /**
   * Whether the values are shown with their fractions; read by the next load.
   */
  public void setShowFloats(boolean show)
  {
    // Only the next call to load reads this; a table already filled keeps its current format.
    m_bShowFloats = show;
  }
}
