package oracle.dmt.dm4j.wizard.table;

import java.awt.event.MouseEvent;

import oracle.bali.ewt.header.Header;
import oracle.bali.ewt.header.HeaderItemInputHandler;
import oracle.bali.ewt.model.SortableTwoDModel;

/**
 * Column header input handler that sorts the table by the column whose header is clicked. A
 * second click on the same column reverses the order.
 */
public class SortInputHandler implements HeaderItemInputHandler
{
  private SortableTwoDModel m_model;
  /**
   * -1 means no column is sorted yet, so the first click on any column sorts it ascending.
   */
  private int m_sortColumn = -1;
  private boolean m_ascending = true;

  public SortInputHandler(SortableTwoDModel model)
  {
    m_model = model;
  }

  /**
   * Sorts by the column: ascending, or the other way round when the table is already sorted by
   * it.
   */
  public void sort(int column)
  {
    // A negative index, or no model, leaves the sort column and the order unchanged.
    if (m_model == null || column < 0)
      return;
    // The order toggles only on a repeated click on the same column. Switching columns always
    // restarts ascending.
    if (column == m_sortColumn)
      m_ascending = !m_ascending;
    else
      m_ascending = true;
    m_sortColumn = column;
    m_model.sort(column, m_ascending);
  }

  public void mouseReleased(MouseEvent event, Header header, int itemIndex)
  {
    // Only the left button sorts. A null event is taken as a left click.
    if (event != null && event.getButton() != MouseEvent.BUTTON1)
      return;
    sort(itemIndex);
    // The header is repainted after the model is sorted. A null header only skips the repaint.
    if (header != null)
      header.repaint();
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

  public void mouseClicked(MouseEvent event, Header header, int index)
  {
  }

  public void mouseDragged(MouseEvent event, Header header, int index)
  {
  }

  public void mouseMoved(MouseEvent event, Header header, int index)
  {
  }
}
