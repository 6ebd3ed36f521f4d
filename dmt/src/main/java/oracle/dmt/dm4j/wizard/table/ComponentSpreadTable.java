package oracle.dmt.dm4j.wizard.table;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import oracle.bali.ewt.model.OneDModel;
import oracle.bali.ewt.model.TwoDModel;
import oracle.bali.ewt.table.SpreadTable;

/**
 * Spread table whose column widths can be given as shares of its width, kept when the models are
 * replaced and, with setResize(true), when the table is resized.
 */
public class ComponentSpreadTable extends SpreadTable
{
  private int[] m_columnWidths = null;
  private boolean m_percentage = false;
  private boolean m_resize = false;

  /**
   * @param data the data to show, or null to set the models later
   */
  public ComponentSpreadTable(TwoDModel data)
  {
    super();
    if (data != null)
      setModels(data, null, null);
    // The widths are reapplied on a resize only after setResize(true). Otherwise they are applied
    // only by setModels2 and setColumnWidths.
    addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        if (m_resize)
          applyColumnWidths();
      }
    });
  }

  /**
   * Sets the models and applies the column widths given before.
   */
  public void setModels2(TwoDModel data, OneDModel columnModel, OneDModel rowModel)
  {
    setModels(data, columnModel, rowModel);
    applyColumnWidths();
  }

  /**
   * @param widths the width of each column, in pixels or, when percentage is true, as shares of
   *               the width of the table (for example 15 and 85)
   */
  public void setColumnWidths(int[] widths, boolean percentage)
  {
    m_columnWidths = widths;
    m_percentage = percentage;
    applyColumnWidths();
  }

  /**
   * @param resize true to fit the column widths to the table each time it is resized
   */
  public void setResize(boolean resize)
  {
    m_resize = resize;
  }

  private void applyColumnWidths()
  {
    TwoDModel data = getModel();
    // With no widths or no data, nothing is set. The widths are kept, and the next setModels2 or
    // setColumnWidths applies them.
    if (m_columnWidths == null || data == null)
      return;
    // Before layout the viewport is 0 wide, so the table's own width is tried instead.
    int total = getViewport().getWidth();
    if (total <= 0)
      total = getWidth();
    int sum = 0;
    for (int i = 0; i < m_columnWidths.length; i++)
      sum += m_columnWidths[i];
    // Widths beyond the column count are ignored. Columns beyond the given widths keep their
    // current width.
    for (int i = 0; i < m_columnWidths.length && i < data.getColumnCount(); i++)
    {
      int width = m_columnWidths[i];
      if (m_percentage)
      {
        // With no known width, or shares summing to 0, the column is skipped. This avoids setting
        // it to 0 or dividing by 0.
        if (total <= 0 || sum <= 0)
          continue;
        // Integer share, for example with 15 and 85 and 400 pixels: 400*15/100 = 60 and 400*85/100
        // = 340. Rounding down can leave a few pixels unused.
        width = (total * m_columnWidths[i]) / sum;
      }
      setColumnWidth(i, width);
    }
  }
}
