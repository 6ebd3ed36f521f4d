package oracle.dmt.dm4j.browser.table;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JViewport;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.model.SortableTwoDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.selection.OneDSelection;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.DM4JResourceUtilities;

/**
 * The spread table of the viewers: it keeps the object whose details it shows (the data item),
 * its column titles, and column widths given in percent of its width, which are applied again
 * whenever the table is resized. While the data loads it shows a loading message.
 */
public class Dm4jSpreadTable extends SpreadTable
{
  private Object         m_dataItem;
  private ArrayOneDModel m_colModel = null;
  private int[]          m_columnWidths = null;
  private boolean        m_isPercentage = false;

  /**
   * @param dataItem the object whose details the table shows, or null
   */
  public Dm4jSpreadTable(Object dataItem)
  {
    super();
    m_dataItem = dataItem;
    // One listener serves both the table and its viewport, so widths are applied again when either
    // changes size.
    ComponentAdapter resized = new ComponentAdapter()
      {
        public void componentResized(ComponentEvent e)
        {
          applyColumnWidths();
        }
      };
    // Percent and even widths depend on the current width, so every resize must apply them again.
    addComponentListener(resized);
    // the view narrows when rows arrive that need the vertical scroll bar
    getViewport().addComponentListener(resized);
  }

  public Object getDataItem()
  {
    return m_dataItem;
  }

  public void setDataItem(Object dataItem)
  {
    m_dataItem = dataItem;
  }

  /**
   * Sets the column titles; the model of the titles is given by getColModel.
   */
  public void setColumnNames(String[] names)
  {
    m_colModel = new ArrayOneDModel(names);
  }

  /**
   * @return the model of the column titles, or null before setColumnNames
   */
  public ArrayOneDModel getColModel()
  {
    return m_colModel;
  }

  /**
   * Shows a single row with the loading message, under the column titles.
   */
  public void displayLoadingStatus() throws Exception
  {
    displayStatus(DM4JResourceUtilities.getUIString("COMMON_LOADING"));
  }

  /**
   * Shows a single row with a message in its first cell, under the column titles.
   */
  protected void displayStatus(String message) throws Exception
  {
    // The status row takes its column count from the titles, so setColumnNames must come first.
    if (null == getColModel())
      throw new Exception("call setColumnNames prior to calling displayLoadingStatus");
    SortableTwoDModel status = new SortableTwoDModel();
    status.addRows(0, 1);
    // One row spanning all title columns. setData takes the column before the row, so the message
    // goes in the first cell.
    status.addColumns(0, getColModel().getItemCount());
    status.setData(0, 0, message);
    setModels(status, getColModel(), null);
    // Separators are hidden so the message reads across the row. Callers that later show real data
    // turn them back on.
    setVerticalSeparatorsVisible(false);
  }

  /**
   * Shows new data; the column widths set before are applied to it.
   */
  public void setModels(TwoDModel data, OneDModel columnModel, OneDModel rowModel)
  {
    // Widths are applied after the models are set because they depend on the new column count.
    super.setModels(data, columnModel, rowModel);
    applyColumnWidths();
  }

  /**
   * Sets the widths of the columns.
   *
   * @param widths the widths in percent of the table width when isPercentage is set, in pixels
   *        otherwise; null spreads the width evenly over the columns. Percentages adding up to
   *        more than 100 are scaled down to 100.
   * @param isPercentage whether the widths are percentages
   */
  public void setColumnWidths(int[] widths, boolean isPercentage) throws Exception
  {
    // The array is cloned, so the caller changing it later does not alter the stored widths.
    m_columnWidths = (widths == null) ? null : widths.clone();
    m_isPercentage = isPercentage;
    applyColumnWidths();
  }

  private void applyColumnWidths()
  {
    // Uses the data model's column count, or the title count when no data is set yet. With
    // neither, nothing is sized.
    int columns = (getModel() == null) ? 0 : getModel().getColumnCount();
    if (columns == 0 && m_colModel != null)
      columns = m_colModel.getItemCount();
    if (columns == 0)
      return;
    JViewport view = getViewport();
    // Uses the viewport's visible width, which excludes a vertical scroll bar. Before layout that
    // width is 0, so the table's own width is used instead.
    int total = (view == null) ? 0 : view.getExtentSize().width;
    if (total <= 0)
      total = getWidth();

    // Pixel widths need no total width, so they apply even before layout. Extra entries are
    // ignored, and columns beyond the array keep their width.
    if (m_columnWidths != null && !m_isPercentage)
    {
      for (int i = 0; i < columns && i < m_columnWidths.length; i++)
        setColumnWidth(i, m_columnWidths[i]);
      return;
    }
    // Even and percent widths need a positive width. Before the first layout nothing is set, and
    // the resize listener applies them later.
    if (total <= 0)
      return;
    if (m_columnWidths == null)
    {
      // Even split with the remainder going to the last column. For example, 503 px over 3 columns
      // gives 167, 167 and 169.
      int each = total / columns;
      for (int i = 0; i < columns; i++)
        setColumnWidth(i, (i == columns - 1) ? total - each * (columns - 1) : each);
      return;
    }
    int sum = 0;
    for (int i = 0; i < m_columnWidths.length && i < columns; i++)
      sum += m_columnWidths[i];
    // Totals above 100 are scaled down. For example, 60 and 60 give a scale of 100/120, so each
    // column gets 50 percent.
    double scale = (sum > 100) ? 100.0 / sum : 1.0;
    int used = 0;
    // Only entries that match a column count. The last column takes the leftover width only when
    // the percentages reach 100; below that, part of the width stays unused.
    int last = Math.min(columns, m_columnWidths.length) - 1;
    for (int i = 0; i <= last; i++)
    {
      // For example, a total of 400 px at 50 percent gives 4.0 * 50 * 1.0 = 200 px. The cast
      // truncates.
      int width = (int)((total / 100.0) * m_columnWidths[i] * scale);
      // the last column takes what is left
      if (i == last && m_columnWidths[i] > 0 && sum >= 100)
        width = Math.max(total - used, 0);
      setColumnWidth(i, width);
      used += width;
    }
  }

  /**
   * @return the indexes (Integer) of the rows of a selection, in ascending order
   */
  public Vector getSelectedIndexes(TwoDSelection selection)
  {
    Vector rows = new Vector();
    // Returns an empty Vector, never null, when there is no selection or no row selection.
    if (selection == null)
      return rows;
    OneDSelection rowSelection = selection.getRowSelection();
    if (rowSelection == null)
      return rows;
    int[] items = rowSelection.getSelectedItems();
    for (int i = 0; i < items.length; i++)
      rows.add(new Integer(items[i]));
    return rows;
  }
}
