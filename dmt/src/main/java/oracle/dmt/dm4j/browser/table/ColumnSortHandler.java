/*
 * Sorts a SortableTwoDModel when a column title is clicked and ignores every other header mouse
 * event. It remembers the last sorted column and direction. Clicking a new column sorts it
 * ascending, and clicking the same column again flips the direction. Because the state starts at
 * column 0 ascending, a first click on column 0 sorts it descending.
 */
package oracle.dmt.dm4j.browser.table;

import java.awt.event.MouseEvent;

import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.SortableTwoDModel;

/**
 * Sorts a table by the column whose title is clicked; clicking the same title again reverses
 * the order.
 */
class ColumnSortHandler implements HeaderItemInputHandler
{
  private SortableTwoDModel m_model;
  /**
   * Starts at column 0 ascending, which matches the order AttributeTable sets up before it
   * installs this handler.
   */
  private int     m_sortColumn = 0;
  private boolean m_ascending = true;

  ColumnSortHandler(SortableTwoDModel model)
  {
    m_model = model;
  }

  public void mouseClicked(MouseEvent event, Header header, int index)
  {
    // Ignores clicks outside the model's columns.
    if (index < 0 || index >= m_model.getColumnCount())
      return;
    m_ascending = (index == m_sortColumn) ? !m_ascending : true;
    m_sortColumn = index;
    m_model.sort(index, m_ascending);
  }

  public void mouseEntered(MouseEvent event, Header header, int index)
  {
  }

  public void mouseExited(MouseEvent event, Header header, int index)
  {
  }

  public void mousePressed(MouseEvent event, Header header, int index)
  {
  }

  public void mouseReleased(MouseEvent event, Header header, int index)
  {
  }

  public void mouseDragged(MouseEvent event, Header header, int index)
  {
  }

  public void mouseMoved(MouseEvent event, Header header, int index)
  {
  }
}
