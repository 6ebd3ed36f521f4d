// Stand-in for the UI toolkit's hierarchical cell handler: paints the tree column (indent by depth, expand/collapse marker, then the value with the wrapped painter) and expands or collapses a row when its marker is clicked.
package oracle.bali.ewt.grid.hGrid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import oracle.bali.ewt.grid.CellInputHandler;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.painter.TruncatingTextPainter;

public class HCellHandler implements Painter, CellInputHandler
{
  static final int INDENT = 14;

  private Painter m_painter;

  public HCellHandler(Painter painter)
  {
    m_painter = (painter == null) ? new TruncatingTextPainter() : painter;
  }

  public Painter getPainter()
  {
    return m_painter;
  }

  //------------------------------------------------------------ painting

  public Dimension getPreferredSize(PaintContext context)
  {
    Object data = context.getPaintData();
    if (!(data instanceof HDataObject))
      return m_painter.getPreferredSize(context);
    HDataObject node = (HDataObject)data;
    context.setPaintData(node.getData());
    Dimension size = m_painter.getPreferredSize(context);
    context.setPaintData(data);
    return new Dimension(size.width + (node.getDepth() + 1) * INDENT, size.height);
  }

  public void paint(PaintContext context, Graphics g, int x, int y, int width, int height)
  {
    Object data = context.getPaintData();
    if (!(data instanceof HDataObject))
    {
      m_painter.paint(context, g, x, y, width, height);
      return;
    }
    HDataObject node = (HDataObject)data;
    int indent = node.getDepth() * INDENT;
    if (node.isExpandable())
    {
      int cx = x + indent + INDENT / 2;
      int cy = y + height / 2;
      Polygon marker = new Polygon();
      if (node.isExpanded())
      {
        marker.addPoint(cx - 4, cy - 2);
        marker.addPoint(cx + 4, cy - 2);
        marker.addPoint(cx, cy + 3);
      }
      else
      {
        marker.addPoint(cx - 2, cy - 4);
        marker.addPoint(cx - 2, cy + 4);
        marker.addPoint(cx + 3, cy);
      }
      g.setColor(context.getPaintForeground() != null ? context.getPaintForeground() : Color.black);
      g.fillPolygon(marker);
    }
    context.setPaintData(node.getData());
    m_painter.paint(context, g, x + indent + INDENT, y, Math.max(0, width - indent - INDENT), height);
    context.setPaintData(data);
  }

  //------------------------------------------------------------ input

  /**
   * A click on the marker of an expandable row opens or closes it; nothing is edited.
   */
  public Component startEdit(Grid grid, int column, int row, Object value)
  {
    if (!(value instanceof HDataObject) || !(grid.getModel() instanceof HArrayTwoDModel))
      return null;
    HDataObject node = (HDataObject)value;
    MouseEvent click = grid.getLastMouseEvent();
    if (!node.isExpandable() || click == null)
      return null;
    JTable table = grid.getTable();
    int viewColumn = table.convertColumnIndexToView(column);
    int viewRow = table.convertRowIndexToView(row);
    if (viewColumn < 0 || viewRow < 0)
      return null;
    int left = table.getCellRect(viewRow, viewColumn, false).x + node.getDepth() * INDENT;
    if (click.getX() >= left && click.getX() < left + INDENT)
      toggle(grid, row);
    return null;
  }

  public Object commitEdit(Grid grid, int column, int row)
  {
    return grid.getModel().getData(column, row);
  }

  public void cancelEdit(Grid grid, int column, int row)
  {
  }

  /**
   * Expands a collapsed row or collapses an expanded one (row of the shown model).
   */
  static void toggle(Grid grid, int row)
  {
    HArrayTwoDModel model = (HArrayTwoDModel)grid.getModel();
    HDataObject node = (HDataObject)model.getData(0, row);
    if (node.isExpanded())
      model.collapseRow(row);
    else
      model.expandRow(row);
  }
}
